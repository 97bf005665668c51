/*
 * Lets the signed-in user change their password after confirming a verification code sent for
 * their stored phone number. The code button posts a request and, on success, starts a 60-second
 * countdown; mHandler re-posts UPDATE_BUTTON_TEXT every second until the button is enabled again.
 * submit checks the inputs, then posts the code with the encrypted new password. On success it
 * clears the local login state and opens the login screen. The phone number and ssp are created on
 * first use and then shared by both requests.
 */
package com.dorrorio.swd.activity.userinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.dorrorio.swd.activity.LoginActivity;
import com.dorrorio.swd.utils.AES;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePassword extends BaseActivity {
	private EditText newPwdEdit, newPwdEdit2;

	private HttpUtils utils;//连联网通信的类
	
	private ProgressDialog dialog;

	private EditText validateCode;
	private Button getValidateCode;
	private SignSharedPreferences ssp;
	private ImageView mContentBack;
	private TextView mContentText;
	
	/**
	 * Message "what" value that mHandler matches to run one countdown step.
	 */
	private final int UPDATE_BUTTON_TEXT = 0x22;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
			// A single HttpUtils with the configured timeout serves both requests.
			utils = new HttpUtils(AppConfig.TIME_OUT);//实例化
		initView();
		initData();
	}

	private void initView() {
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		mContentText = (TextView) findViewById(R.id.common_title_content);
		validateCode = (EditText)findViewById(R.id.validate_code);
		getValidateCode = (Button)findViewById(R.id.get_validate_code);
		newPwdEdit = (EditText) findViewById(R.id.passwd_1);
		newPwdEdit2 = (EditText) findViewById(R.id.passwd_2);
	}

	private void initData() {
		mContentText.setText("修改密码");
		mContentBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getValidateCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getValidateFunc();
			}
		});
	}

	/**
	 * The button is made unclickable in onStart so repeat taps send nothing while a request is
	 * pending. Code 1 or a network failure re-enables it at once. Code 0 hands control to the
	 * countdown. Any other code, or a parse error, leaves it unclickable.
	 */
	private void getValidateFunc() {
		// Looked up only on the first call and then cached in the field for later calls.
		if (this.phone == null) {
			this.phone = new UserUtils(this).getPhone();
		}
		if (ssp == null) {
			ssp = new SignSharedPreferences(this);
		}
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, ssp);
		params.addBodyParameter("phone", this.phone);
		// Sent as the literal "9", unchanged.
		params.addBodyParameter("type", "9");
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/validation/getValidateCode.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						getValidateCode.setClickable(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							int code = json.getInt("code");
							switch (code) {
							case 0:
								showToastShort(json.getString("message"));
								updateGetValidateCodeText();
								break;
							case 1:
								showToastShort(json.getString("message"));
								getValidateCode.setClickable(true);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToastShort(R.string.network_exception);
						getValidateCode.setClickable(true);
					}
				});
	}
	/**
	 * Seconds left in the countdown, reset to 60 when it ends so the next request starts again
	 * from the top.
	 */
	private int dTime = 60;
	// Counts down once per second, then re-enables the button
	private void updateGetValidateCodeText(){
		// Decrementing first means the call right after success shows 59. Each handler tick lowers
		// it by one, so when the value goes from 1 to 0 the else branch restores the label and
		// clickability.
		dTime--;
		if (dTime > 0) {
			getValidateCode.setText(dTime + "秒后重新获取");
			mHandler.sendEmptyMessageDelayed(UPDATE_BUTTON_TEXT, 1000);
		} else {
			dTime = 60;
			getValidateCode.setText(R.string.get_validate_code);
			getValidateCode.setClickable(true);
		}
	}
	/**
	 * Built on the thread that constructs the activity, so delayed countdown messages run where
	 * the button can be updated.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_BUTTON_TEXT:
				updateGetValidateCodeText();
				break;
			}
		}
	};
	private String phone = null;

	/**
	 * Checks run in order and stop at the first failure. The new password must be 6 to 16
	 * characters inclusive (5 or 17 is rejected), the confirmation must match exactly, and the
	 * code must be exactly 6 characters. Only then is the progress dialog shown.
	 */
	public void submit(View v) {
		String newPwd = newPwdEdit.getText().toString();
		if (newPwd.length() < 6 || newPwd.length() > 16) {
			showToastShort("请输入6-16位新密码");
			return;
		}
		String newPwd2 = newPwdEdit2.getText().toString();
		if (!newPwd2.equals(newPwd)) {
			showToastShort("两次新密码不一致");
			return;
		}
		String code = this.validateCode.getText().toString();
		if(code.length() != 6){
			showToastShort("请输入6位验证码");
			return;
		}

		dialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);

		RequestParams params = new RequestParams();
		if (ssp == null) {
			ssp = new SignSharedPreferences(this);
		}
		params = MHttpUtils.getDefaultParams(params, ssp);
		params.addBodyParameter("code", code);
		// The password goes through AES.encryptECB before sending. Unlike the code request, no
		// phone parameter is added here.
		params.addBodyParameter("password", AES.encryptECB(newPwd, null));

		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/user/changeoPassword.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);

							// Dismissed before the code is checked, so both outcomes close the
							// dialog.
							dialog.dismiss();
							int code = json.getInt("code");
							// A successful change ends the session. It opens the login screen,
							// finishes the user info main screen, cleans stored user data, writes
							// "logined" false to the "config" preferences, clears the static login
							// flag and swdKey, and finally finishes this screen.
							if (code == 0) {
								showToastShort(json.getString("message"));
								startActivity(new Intent(UpdatePassword.this,
										LoginActivity.class));
								UserInfoMainActivity.instance.finish();
								
								new UserUtils(UpdatePassword.this).clean();
								SharedPreferences sps = getSharedPreferences("config", MODE_PRIVATE);
								sps.edit().putBoolean("logined", false).commit();
								
								AppConfig.logined = false;
								
								MyApplication.swdKey = "";
								UpdatePassword.this.finish();
							} else {
								showToastShort(json.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							showToastShort("解析异常");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						showToastShort(R.string.network_exception);
					}

				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			return true;
		}
		// Only a back key press is consumed here by finishing the screen; every other key goes to
		// the base class.
		return super.onKeyDown(keyCode, event);
	}
}
