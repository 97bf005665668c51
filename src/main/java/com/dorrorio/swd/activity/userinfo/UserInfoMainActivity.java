/*
 * Shows the signed-in user's profile (name, sex, age, role and portrait) from the local UserUtils
 * store and lets the user change it. Portrait and sex edits go through child activities, and their
 * results come back in onActivityResult. A new portrait is uploaded on a worker thread and
 * reported back through mHandler, which redraws it on the main thread. Age is edited in a dialog
 * and posted to the server, and only a success code writes it to the view and the store. Logging
 * off queues a logout request, then clears the stored credentials and closes the screen.
 */
package com.dorrorio.swd.activity.userinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.MyApplication;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.server.GetUserInfo;
import com.dorrorio.swd.utils.FileUploadUtils;
import com.dorrorio.swd.utils.HeadUtils;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.RotaingImage;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;
import com.dorrorio.swd.views.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class UserInfoMainActivity extends BaseActivity {
	private static final String TAG = "UserInfoMainActivity";
	/**
	 * Holds the most recently created instance of this screen; onCreate assigns it.
	 */
	public static UserInfoMainActivity instance = null;
	/**
	 * Intent extra that SelectPhotoActivity's result is read with to get the chosen image's file
	 * path.
	 */
	private static final String KEY_PHOTO_PATH = "photo_path";
	/**更新头像*/
	private static final int UPDATE_HEAD_ICON = 1;
	/**
	 * 标题内容
	 */
	private TextView mContentText;

	private ImageView mContentBack;

	private RelativeLayout ui_head;

	private TextView age;
	private TextView sex;
	private TextView username;
	private TextView role;
	/**
	 * Display labels for the stored role, which is used as a 1-based index: role 1 picks the first
	 * entry and role 3 picks the last.
	 */
	private static String[] roles = { "教师", "学生", "家长" }; 
	private RelativeLayout ui_configure_recipient;

	private CircleImageView ui_head_icon;
	private BitmapUtils utils;

	private SelectPicPopupWindow picPopupWindow;
	private UserUtils us;
	private HttpUtils httpUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		us = new UserUtils(this);
		httpUtils = new HttpUtils(AppConfig.TIME_OUT);
		instance = this;
		// us must exist before this point and initView must run before initData, because initData
		// reads from us and writes into the views that initView looks up.
		initView();
		initData();
	}

	private void initView() {
		ui_head = (RelativeLayout) findViewById(R.id.ui_head);
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		mContentText = (TextView) findViewById(R.id.common_title_content);
		username = (TextView) findViewById(R.id.username);
		ui_head_icon = (CircleImageView) findViewById(R.id.ui_head_icon);
		sex = (TextView) findViewById(R.id.sex);
		age = (TextView) findViewById(R.id.age);
		role = (TextView) findViewById(R.id.role);
		ui_configure_recipient = (RelativeLayout) findViewById(R.id.ui_configure_recipient);
	}

	private void initData() {
		mContentText.setText(R.string.my_account);
		mContentBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		username.setText(us.getUserName());
		sex.setText(us.getSex());
		// Appending "" turns the int into text; passing the int to setText directly would make the
		// TextView treat it as a string resource id.
		age.setText(us.getAge() + "");
		// A role of 0 or below leaves the label as the layout set it, which also avoids indexing
		// roles at -1.
		if(us.getRole() > 0){
			role.setText(roles[us.getRole() - 1]);
		}
		refreshPortrait();
		ui_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1 makes the photo picker return a result that onActivityResult
				// passes to updateIcon.
				switchActivity(SelectPhotoActivity.class, UPDATE_HEAD_ICON);
			}
		});
		ui_configure_recipient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 0 starts the address list without waiting for a result.
				switchActivity(AddressListActivity.class, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child activity, or one that returns no Intent, is ignored for every request
		// code.
		if(resultCode == Activity.RESULT_OK && data != null){
			switch (requestCode) {
			case UPDATE_HEAD_ICON:
				updateIcon(data.getStringExtra(KEY_PHOTO_PATH));
				break;
			// Code 3 is the request code uiSex uses. The label is re-read from us only when the
			// sex screen reports a change.
			case 3:
				boolean updateSex = data.getBooleanExtra("update_sex_t", false);
				if(updateSex){
					sex.setText(us.getSex());
				}
				break;
			default:
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * 启动 Activity
	 * @param toActivity 启动的 Activity 类
	 * @param requestCode 请求码，如果为 0 则直接启动，不能获取返回值
	 */
	public void switchActivity(Class<?> toActivity, int requestCode){
		// For example, switchActivity(UpdateUserSex.class, 3) goes through startActivityForResult
		// and ends in onActivityResult with code 3, while a code of 0 calls startActivity and no
		// result ever arrives.
		Intent intent = new Intent(this, toActivity);
		if(requestCode == 0){
			startActivity(intent);
		}else{
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 更新头像
	 * @param path
	 */
	private void updateIcon(final String path){
		// The rotate, compress and upload steps block, so they run off the main thread. The
		// outcome goes back through mHandler, because only the main thread may touch the views.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Bitmap bitmap = RotaingImage.rotaing(path);
				// bitmapTois recycles the bitmap, so it must not be used after this call.
				InputStream is = bitmapTois(bitmap);
				FileUploadUtils fu = FileUploadUtils.getInstance(new SignSharedPreferences(UserInfoMainActivity.this));
				String json = fu.doUpload(is, "Dorrorio/user/uploadPortrait.do", new HashMap<String, String>());
				Message msg = new Message();
				try {
					JSONObject jo = new JSONObject(json);
					int code = jo.getInt("code");
					// On code 0 the new portrait address from "data" is saved before the message
					// is sent, so refreshPortrait on the main thread reads the new value. A
					// non-zero code or any parse error shows the failure toast instead.
					if(code == 0){
						msg.what = UPDATE_HEAD_ICON_OK;
						us.setPortrait(jo.getString("data"));
						mHandler.sendMessage(msg);
					}else{
						msg.what = UPDATE_HEAD_ICON_ERROR;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = UPDATE_HEAD_ICON_ERROR;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * These "what" values are compared only inside mHandler, to tell a finished upload from a
	 * failed one.
	 */
	private static final int UPDATE_HEAD_ICON_OK = 291;
	private static final int UPDATE_HEAD_ICON_ERROR = 292;
	/**
	 * Created while the activity object is constructed on the main thread, so the Handler is bound
	 * to the main looper and handleMessage runs where views may be updated.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case UPDATE_HEAD_ICON_OK:
				refreshPortrait();
				break;
			case UPDATE_HEAD_ICON_ERROR:
				showToastShort("更新失败");
				break;
			}
		}
	};
	/**
	 * 切换头像后刷新头像
	 */
	private void refreshPortrait() {
		String portrait = us.getPortrait();
		// A fresh loader is built on every refresh. The default user icon shows both while the
		// image loads and when loading fails.
		BitmapUtils bitmapUtils = new BitmapUtils(this, AppConfig.getDiskCacheDir(this, "cache"));
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.default_user_icon);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.default_user_icon);
		bitmapUtils.display(ui_head_icon, portrait);
		HeadUtils hu = new HeadUtils(this);
		// Stores the portrait address under the user's phone number through HeadUtils, each time
		// the portrait is shown or changed.
		hu.setPortrait(us.getPhone(), portrait);
	}

	/**
	 * 编辑性别
	 *
	 * @param v
	 */
	public void uiSex(View v) {
		switchActivity(UpdateUserSex.class, 3);
	}

	/**
	 * 修改年龄
	 * @param view
	 */
	public void uiAge(View view){
		showDialog();
	}
	/**
	 * 修改年龄
	 */
	private void showDialog() {
		final MyDialog.Builder builder = new MyDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.select_age, null);
		builder.setMContentView(view);
		final EditText editText = (EditText)view.findViewById(R.id.edit_age);
		// The current age is kept as text so that the confirm handler can compare it directly with
		// what was typed.
		final String ageTemp = us.getAge() + "";
		editText.setText(ageTemp);
		editText.setSelection(editText.getText().length());
		
		builder.setNegativeButton("取消", null);
		builder.setTitle("修改年龄");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newAge = editText.getText().toString();
				// An empty field or unchanged text sends nothing. With a stored age of 12,
				// confirming "12" does nothing, while confirming "13" calls updateAge(13).
				if(!"".equals(newAge) && !ageTemp.equals(newAge)){
					updateAge(Integer.valueOf(newAge));
				}
		      }
		});
		
		builder.show();
	}
	
	private void updateAge(final int ageValue){
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		// The server identifies the user by id, and the default params from MHttpUtils carry the
		// signing data from SignSharedPreferences.
		params.addBodyParameter("id", us.getUserId());
		params.addBodyParameter("age", "" + ageValue);
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/user/uploadUser.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject result = new JSONObject(responseInfo.result);
					// Only code 0 updates the label and the stored age. A response that cannot be
					// parsed shows a parse-error toast, and any other code leaves both unchanged.
					if(result.getInt("code") == 0){
						Log.i(TAG, "-------" + responseInfo.result);
						age.setText("" + ageValue);
						us.setAge(ageValue);
						showToastShort("修改成功");
					}
				} catch (Exception e) {
					showToastShort("解析异常");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showToastShort(R.string.network_exception);
			}
		});
	}
	
	/**
	 * 修改密码
	 * @param view
	 */
	public void uiAccount(View view){
		startActivity(new Intent(this, UpdatePassword.class));
	}
	public void logoff(View view){
		// 如果后台服务正在运行 则关闭
		if(AppConfig.isServiceWork(this, "com.dorrorio.swd.server.GetUserInfo")){
			stopService(new Intent(this, GetUserInfo.class));
		}
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
		// The request is only queued here; the local clean-up below runs right away without
		// waiting for the reply.
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/user/logout.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject result = new JSONObject(responseInfo.result);
					if(result.getInt("code") == 0){
						// When the server confirms, the logged-in flag is written false again,
						// AppConfig.logined is cleared and finish is called. By then the activity
						// may already be finishing from the call at the end of logoff.
						SharedPreferences sps = getSharedPreferences("config", MODE_PRIVATE);
						sps.edit().putBoolean("logined", false).commit();
						AppConfig.logined = false;
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showToastShort(R.string.network_exception);
			}
		});
		// Local user data, the saved password, the signing key and the logged-in flag are cleared
		// whatever the server answers.
		us.clean();
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		sp.edit().putString("password", "").commit();
		
		//清理 itoken
		SignSharedPreferences itoken = new SignSharedPreferences(this);
		itoken.saveUserKey("");
		SharedPreferences sps = getSharedPreferences("config", MODE_PRIVATE);
		sps.edit().putBoolean("logined", false).commit();
		//清理应用 token
		MyApplication.swdKey = "";
		// Clears the in-memory app key as well, so that no value kept from this session is reused
		// after log-off.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event of Back is consumed; every other key and action goes to the
		// default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	private InputStream bitmapTois(Bitmap bitmap){    
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. The bitmap is recycled once its
        // bytes are in memory and is returned as a fresh stream for the upload.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);    
        bitmap.recycle();  
        return new ByteArrayInputStream(baos.toByteArray());
    }
}
