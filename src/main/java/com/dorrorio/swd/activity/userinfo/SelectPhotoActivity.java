/*
 * Lets the user get an image from the camera or the gallery and returns its file path to the
 * caller. takePhoto creates a cache file and gives the camera a FileProvider URI for it. pickPhoto
 * opens the gallery, and onActivityResult copies the picked content into a cache file. In both
 * cases the result intent carries the absolute path under photo_path and the screen finishes,
 * while a cancelled or failed pick leaves it open.
 */
package com.dorrorio.swd.activity.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择头像：拍照或从相册选取，返回图片路径（photo_path）
 */
public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Name of the result extra under which the caller reads the path.
	 */
	private static final String KEY_PHOTO_PATH = "photo_path";
	/** 拍照 */
	private static final int TAKE_PHOTO = 1;
	/** 从相册选取 */
	private static final int PICK_PHOTO = 2;

	private TextView mTakePhotoButton;
	private TextView mPickPhotoButton;
	private TextView mCancelButton;

	/** 拍照保存的文件 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		mTakePhotoButton = (TextView) findViewById(R.id.take_photo);
		mPickPhotoButton = (TextView) findViewById(R.id.pick_photo);
		mCancelButton = (TextView) findViewById(R.id.cancel);
		mTakePhotoButton.setOnClickListener(this);
		mPickPhotoButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo:
			takePhoto();
			break;
		case R.id.pick_photo:
			pickPhoto();
			break;
		// Any other click, including the cancel button, closes the screen without setting a
		// result.
		default:
			finish();
			break;
		}
	}

	/**
	 * 拍照，照片保存到缓存目录的文件中
	 */
	private void takePhoto() {
		// The millisecond timestamp in the name keeps repeated photos from overwriting each other.
		photoFile = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		// The authority is the package name plus ".fileprovider" and must match a provider
		// declared for the app. Write permission is granted so the camera app can fill the file.
		Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	/**
	 * 从相册选取
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or failure from either the camera or the gallery returns here, and the screen
		// stays open.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = null;
		switch (requestCode) {
		case TAKE_PHOTO:
			// Uses the file chosen in takePhoto, which the camera writes to, so no data is read
			// from the result intent.
			path = photoFile.getAbsolutePath();
			break;
		case PICK_PHOTO:
			if (data != null && data.getData() != null) {
				path = copyToFile(data.getData());
			}
			break;
		}
		if (path != null) {
			Intent intent = new Intent();
			intent.putExtra(KEY_PHOTO_PATH, path);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 把选取的图片复制到缓存目录，返回文件路径，失败时返回 null
	 */
	private String copyToFile(Uri uri) {
		// Named the same way as in takePhoto, so the caller always gets a plain file path rather
		// than a content URI.
		File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			// Any open, read or write error shows a toast and returns null, so onActivityResult
			// sets no result.
			e.printStackTrace();
			showToastShort("读取图片失败");
			return null;
		}
	}
}
