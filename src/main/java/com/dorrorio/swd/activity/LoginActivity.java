/*
 * Runs phone-and-password login. On creation it clears the stored and in-memory session key. login
 * then validates the input, posts the phone and encrypted password, and on a code 0 or 2 reply
 * looks for an swdKey cookie in the sending client's cookie store. Only when that cookie is found
 * are the key, user profile, credentials and logged-in flag saved, the user-info service started
 * if it is not running, and the screen closed; otherwise the progress dialog is dismissed with a
 * failure toast. The phone field also swaps the head icon as the number is typed.
 */
package com.dorrorio.swd.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dorrorio.swd.bean.User;
import com.dorrorio.swd.server.GetUserInfo;
import com.dorrorio.swd.utils.AES;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.HeadUtils;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.StringUtils;
import com.dorrorio.swd.utils.UserUtils;
import com.dorrorio.swd.views.CircleImageView;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	private String TAG = "LoginActivity";

	private final static String LOGIN_URL="Dorrorio/user/remLogin.do";
	
	private TextView mContentTitle;
	private EditText et_phone, et_password;
	private Button mLoginButton;
	private TextView mRegisterButton;
	private TextView forget_pwd;
	private ImageView  mTitleBack;
	private CircleImageView userHeadIcon;
	private HeadUtils headUtils;
	
	public static LoginActivity instance;
	private final static int LOGIN_SUCCESS = 16;
	private final static int LOGIN_FALIED = 17;

	private BitmapUtils utils;
	private ProgressDialog dialog;


	
	/**
	 * Opens cls on top of this activity and finishes this one only when isFinish is true; both
	 * callers pass false, so the login screen stays underneath.
	 */
	private void switchActivity(Class<?> cls, boolean isFinish) {
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
		if (isFinish){
			finish();
		}	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instance = this;
		// Clearing the key here is what lets the response handler detect a missing swdKey cookie
		// by checking for the empty string.
		MyApplication.swdKey="";
		new SignSharedPreferences(this).saveUserKey("");
		initView();
		initData();
	}

	private void initView() {
		mContentTitle = (TextView) findViewById(R.id.common_title_content);
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		et_phone = (EditText) findViewById(R.id.phone_number);
		et_password = (EditText) findViewById(R.id.password);
		mLoginButton = (Button) findViewById(R.id.login);
		userHeadIcon = (CircleImageView) findViewById(R.id.user_head_icon);
		forget_pwd = (TextView) findViewById(R.id.forget_pwd);
		mRegisterButton = (TextView) findViewById(R.id.register);
	}

	private void initData() {
		headUtils = new HeadUtils(this);
		// Images are cached under the disk cache directory plus "/cache", and the login icon is
		// shown both while loading and on failure.
		utils = new BitmapUtils(this, AppConfig.getDiskCacheDir(this, "cache"));
		// 设置图片加载失败
		utils.configDefaultLoadFailedImage(R.mipmap.login_icon);
		// 默认加载图片
		utils.configDefaultLoadingImage(R.mipmap.login_icon);

		// 返回按钮点击事件
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mContentTitle.setText(R.string.login);
		
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		mRegisterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchActivity(RegisterActivity.class, false);
			}
		});
		forget_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchActivity(ResetPasswordActivity.class, false);
			}
		});

		//文本框监听
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// At exactly 11 characters the number is treated as complete, and any portrait
				// HeadUtils has stored for it is shown; a missing or empty portrait leaves the
				// icon as it was. Any other length resets the icon to the assets login_icon.png
				// image.
				if (s.length() == 11) {
					String portrait= headUtils.getPortrait(s.toString());
					if (portrait != null && portrait.length() > 0) {
						utils.display(userHeadIcon, portrait);
					}

				} else {
					utils.display(userHeadIcon, "assets/login_icon.png");
				}
			}
		});
    }

	/**
	 * 登陆操作
	 */
	private void login(){
		final String phone = et_phone.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		// Checks run in order and stop at the first failure: an empty phone, then a phone that is
		// not exactly 11 characters, then a password outside 6 to 16 characters. So a 5-character
		// password is rejected and a 16-character one is accepted.
		if(StringUtils.idEmpty(phone)){
			 showToastShort(R.string.phone_number_null_tip);
			 
		}else if(phone.length()!=11){
			 showToastShort(R.string.phone_type_err);
			 
		}else if(password.length()<6||password.length()>16){
			showToastShort(R.string.password_type_err);
		}else{
			dialog=ProgressDialog.show(this, "", getString(R.string.loading), true);
			RequestParams params=new RequestParams();
			params=MHttpUtils.getDefaultParams(params,new SignSharedPreferences(this));
			params.addBodyParameter("phone", phone);
			// The password goes through AES.encryptECB before it is sent, while the plain typed
			// value is what gets stored locally after a successful login.
			params.addBodyParameter("passwd",AES.encryptECB(password,null));
			// This local HttpUtils hides the BitmapUtils field of the same name. The cookies are
			// read back from this same client, so the request must be sent with it.
			final HttpUtils utils=new HttpUtils(AppConfig.TIME_OUT);
			utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST+LOGIN_URL, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject json;
					try {
						json = new JSONObject(responseInfo.result);
						// Both code 0 and code 2 go on to the cookie check; any other code shows
						// the server's message.
						if (json.getInt("code") == 0 || json.getInt("code") == 2) {
							User user = GsonTools.getClass(json.getString("data"), User.class);
							DefaultHttpClient dhc=(DefaultHttpClient)utils.getHttpClient();
							CookieStore cookieStore = dhc.getCookieStore();
							List<Cookie> cookies = cookieStore.getCookies();
							for (int i = 0, cookies_size = cookies.size(); i < cookies_size; i++) {
								// The first cookie named swdKey ends the search, and all of the
								// saving below happens only inside this match.
								if ("swdKey".equals(cookies.get(i).getName())) {
									MyApplication.swdKey = cookies.get(i).getValue();
									//保存Key
									new SignSharedPreferences(LoginActivity.this).saveUserKey(MyApplication.swdKey);
					
									//保存返回的用户信息到本地
									new UserUtils(LoginActivity.this).saveUserInfo(user);
									
									// 保存账号密码
									SharedPreferences userInfoSp=getSharedPreferences("userInfo", MODE_PRIVATE);
									userInfoSp.edit().putString("user", phone).putString("password",password).commit();
									
									AppConfig.logined = true;
									SharedPreferences sps = LoginActivity.this.getSharedPreferences(AppConfig.SP_NAME, Context.MODE_PRIVATE);
									sps.edit().putBoolean("logined", true).commit();
									headUtils.setPortrait(user.getPhone(), user.getPortrait());
									//是否开启服务，获取自己的信息
									if(!AppConfig.isServiceWork(LoginActivity.this, "com.dorrorio.swd.server.GetUserInfo")){
										startService(new Intent(LoginActivity.this,GetUserInfo.class));
										
									}
									dialog.dismiss();
									showToastShort("登录成功");
									finish();
									break;
								}
							}
							// 未返回Key，登录未成功
							if ("".equals(MyApplication.swdKey)) {
								dialog.dismiss();
								showToastShort("登录失败");
							}
						}else{
							dialog.dismiss();
							showToastShort(json.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						dialog.dismiss();
						showToastShort("解析异常");
					}
				}

				@Override
				public void onFailure(HttpException exception, String msg) {
					dialog.dismiss();
					showToastShort(R.string.network_exception);
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
