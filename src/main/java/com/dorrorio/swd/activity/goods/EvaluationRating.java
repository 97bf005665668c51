/*
 * Review screen that lets the user attach up to three photos taken with the camera. takePhoto
 * inserts an empty MediaStore image row and passes its URI as the camera output. photoUri is saved
 * in onSaveInstanceState and restored in onCreate, so the result can still be resolved if the
 * activity was recreated while the camera was open. onActivityResult looks up the file path for
 * that URI, and addThumbnail stores it in picPaths and shows it in picLL, with mCurrentNumber
 * counting the photos.
 */
package com.dorrorio.swd.activity.goods;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;

/**
 * 评价
 *
 * @File EvaluationRating.java
 */
public class EvaluationRating extends BaseActivity {

    /**
     * 返回
     */
    private ImageView mTitleBack;

    /**
     * 标题TextView
     */
    private TextView mTitleContent;

    /**
     * 当前照片数量
     */
    private int mCurrentNumber = 0;

    /**
     * 拍照按钮
     */
    private ImageButton mTakePhoto;

    /**
     * Created in initData and used by addThumbnail to load each photo file into its ImageView.
     */
    private BitmapUtils bitmapUtils;

    /**
     * 图片容器
     */
    private LinearLayout picLL;

    /**
     * 拍照输出URI
     */
    private Uri photoUri;

    /**
     * 待上传图片路径
     */
    private String[] picPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_evaluation);
        // Restored before the views are built so that a camera result arriving after recreation
        // still has its output URI.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        mTakePhoto = (ImageButton) findViewById(R.id.photo_btn);
        picLL = (LinearLayout) findViewById(R.id.pic_evaluation_l);
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleContent.setText("发表评价");
        mTakePhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
        bitmapUtils = new BitmapUtils(this);
    }

    private void takePhoto() {
        // mCurrentNumber only grows in addThumbnail, so stopping at 3 keeps writes inside the
        // three-slot picPaths.
        if (mCurrentNumber == 3) {
            showToastShort("至多选择三张图片");
            return;
        }
        if (AppConfig.getSdCardDir() != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            // An empty row is inserted first so the camera has a MediaStore URI to write into;
            // photoUri is overwritten on each new capture.
            photoUri = EvaluationRating.this.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Request code 1 is the one onActivityResult matches to read the captured photo.
            startActivityForResult(intent, 1);
        } else {
            showToastShort("内存卡不存在");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 拍照时界面可能被回收，保存输出URI
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intents) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Queries only the DATA column, which holds the file path behind photoUri.
            Cursor cursor = managedQuery(photoUri, projection, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The first row is assumed to belong to the inserted image.
                cursor.moveToFirst();
                String photoPath = cursor.getString(columnIndex);
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close();
                }
                addThumbnail(photoPath);
            }
        }
        super.onActivityResult(requestCode, resultCode, intents);
    }

    /**
     * 添加照片小图标
     *
     * @param photoPath
     */
    private void addThumbnail(String photoPath) {
        // picPaths is allocated on the first photo, with room for three; later photos fill indexes
        // 1 and 2.
        if (mCurrentNumber == 0) {
            picPaths = new String[3];
        }
        picPaths[mCurrentNumber] = photoPath;
        ImageView iv = new ImageView(EvaluationRating.this);
        // A weight of 1.0 makes the thumbnails share the row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        iv.setLayoutParams(params);
        bitmapUtils.display(iv, photoPath);
        picLL.addView(iv);
        // Incremented after storing, so the count is also the next free index in picPaths.
        mCurrentNumber++;
        picLL.setVisibility(View.VISIBLE);
    }
}
