/*
 * Screen for resetting a forgotten password by phone number. initView binds the widgets, and
 * initData wires the title back arrow, the code button and the reset button. getValidateCode posts
 * the phone number to the validation endpoint and, on code 0, disables the button and starts a
 * per-second countdown driven by mHandler and updateGetValidateCodeButtonText. mResetPassword
 * checks the phone, a six-character code and two matching 6-16 character passwords, then sends
 * them with the password AES-encrypted and closes the screen once the user confirms the success
 * dialog. Both requests share the single progress dialog field.
 */
package com.dorrorio.swd.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.AES;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.StringUtils;

import org.json.JSONObject;

/**
 * 功能描述：忘记密码
 */
public class ResetPasswordActivity extends BaseActivity{
	
	private static final String TAG = "ResetPasswordActivity";

	private final int TYPE_VALIDATE_CODE = 2; // 验证码
	private final int TYPE_RESETPASSWORD = 3; // 重设密码
	
	private ImageView mTitleBack;
	private TextView mTitleContent;
	private EditText mPhoneEditText;
	private EditText mValidateCodeEditText;
	private TextView mGetValidateCodeButton;
	private Button mResetPasswordButton;
	private EditText mPasswordEditText;
	private EditText mPasswordEditText2;
	
	/**
	 * Created by the first request that finds it null and kept afterwards; the callbacks dismiss
	 * it but leave the field set.
	 */
	private ProgressDialog dialog;
	
	private MHttpUtils resetPasswordRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reset_password);
		
		SignSharedPreferences mSignSharedPreferences = new SignSharedPreferences(
				ResetPasswordActivity.this);
		String imei = mSignSharedPreferences.getImei();
		initView();
		
		initData();
	}
	
	
	private void initView() {
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		mPhoneEditText = (EditText) findViewById(R.id.phone_number);
		mValidateCodeEditText	=	(EditText) findViewById(R.id.validate_code);	
		mGetValidateCodeButton	= (TextView) findViewById(R.id.get_validate_code);
		mResetPasswordButton	= (Button) findViewById(R.id.reset_password);
		mPasswordEditText	=	(EditText) findViewById(R.id.password);
		mPasswordEditText2	=	(EditText) findViewById(R.id.password2);
	}
	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContent.setText(R.string.common_title_forget_password);
		
		mGetValidateCodeButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				getValidateCode();
			}
		});
		mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mResetPassword();
			}
		});
	}
	
	private boolean isShow = false;
	/**
	 * Seconds left in the resend countdown; it is 60 at rest and is put back to 60 when a
	 * countdown ends, so the next one starts fresh.
	 */
	private int dTime = 60;
	
	/**
	 * Decrements before testing, so a countdown from 60 shows 59 first: 59, 58 ... 1, one step per
	 * second. The tick that reaches 0 restores the label and makes the button clickable again
	 * instead of rescheduling.
	 */
	private void updateGetValidateCodeButtonText() {
		--dTime;
		if(dTime > 0) {
			mGetValidateCodeButton.setText(dTime+"秒后重新获取");
			mHandler.sendEmptyMessageDelayed(0x0332, 1000);
		} else {
			dTime = 60;
			mGetValidateCodeButton.setText(R.string.get_validate_code);
			mGetValidateCodeButton.setClickable(true);
		}
	}
	
	/**
	 * Built at construction on the main thread, so it is bound to the main looper and its ticks
	 * run where the button may be touched; 0x0332 is the only message it handles.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x0332:
				updateGetValidateCodeButtonText();
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// A back press finishes the screen on key down and consumes the event instead of passing
		// it to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	//获取验证码
	public void getValidateCode() {
		String phone	=	mPhoneEditText.getText().toString();
		// Checks stop at the first failure with a toast: an empty phone first, then any length
		// other than 11 characters.
		if (StringUtils.idEmpty(phone)) {
			showToastShort(R.string.phone_number_null_tip);
			return;
		} else if (phone.length() != 11) {
			showToastShort(R.string.phone_type_err);
			return;
		} else {
			RequestParams params = new RequestParams();
			params = MHttpUtils.getDefaultParams(params,
					new SignSharedPreferences(ResetPasswordActivity.this));
			params.addBodyParameter("phone", phone);
			// type is sent as "2", the same value as TYPE_VALIDATE_CODE.
			params.addBodyParameter("type", "2");
			// The progress dialog is created and shown only when none exists yet.
			if (dialog == null) {
				dialog = ProgressDialog.show(ResetPasswordActivity.this, "",
						getString(R.string.loading), true);
			}
			MHttpUtils.obtain(ResetPasswordActivity.this,
					"Dorrorio/validation/getValidateCode.do", params, new MHttpUtils.MHttpCallBack() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(String result) {

							try {
								// A malformed body or a missing code or message key is caught
								// below with no toast; the finally dismisses the dialog either
								// way.
								JSONObject jsonData = new JSONObject(result);
								int code = jsonData.getInt("code");
								// Only code 0 starts the countdown; any other code just shows the
								// server's message and leaves the button usable.
								if (code == 0) {
									// 倒计时中不能再次获取
									mGetValidateCodeButton.setClickable(false);
									// Starts the countdown at once (showing 59); the later ticks
									// come from mHandler.
									updateGetValidateCodeButtonText();
									showToastShort(jsonData.getString("message"));
								} else {
									showToastShort(jsonData.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (dialog != null) {
									dialog.dismiss();
								}
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On a transport failure the countdown is not started, so the button
							// stays clickable for another try.
							if (dialog != null) {
								dialog.dismiss();
							}
							showToastShort(R.string.network_exception);
						}
					}).send();
		}
	}

	//重设密码
	private void mResetPassword() {
		// Same phone checks as getValidateCode, followed by checks on the code and the passwords.
		String phone = mPhoneEditText.getText().toString();
		if (StringUtils.idEmpty(phone)) {
			showToastShort(R.string.phone_number_null_tip);
			return;
		} else if (phone.length() != 11) {
			showToastShort(R.string.phone_type_err);
			return;
		} else {
			String validateCode = mValidateCodeEditText.getText().toString();
			// The code must be exactly 6 characters and the password 6 to 16 inclusive, so 5 or 17
			// characters are rejected.
			if(validateCode.length() != 6){
				showToastShort("请输入6位验证码");
				return;
			}
			String password	=	mPasswordEditText.getText().toString();
			if(password.length()<6 || password.length()>16){
				showToastShort("请输入6-16位密码");
				return;
			}
			
			String password2	=	mPasswordEditText2.getText().toString();
			// The comparison runs after the length check, so the mismatch message only appears for
			// a password of valid length.
			if(!password.equals(password2)){
				showToastShort("两次密码不一致");
				return;
			}
			
			RequestParams params = new RequestParams();
			params = MHttpUtils.getDefaultParams(params,
					new SignSharedPreferences(ResetPasswordActivity.this));
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("code", validateCode);
			
			// The password is encrypted with the AES helper before it goes into the body as
			// passWord; phone and code are sent as entered.
			String aesPassword = AES.encryptECB(password, null);
			params.addBodyParameter("passWord", aesPassword);
			
			if (dialog == null) {
				dialog = ProgressDialog.show(ResetPasswordActivity.this, "",
						getString(R.string.loading), true);
			}
			resetPasswordRequest = MHttpUtils.obtain(ResetPasswordActivity.this,
					"Dorrorio/user/resetPassword.do", params, new MHttpUtils.MHttpCallBack() {

						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								// The progress dialog is dismissed before the result dialog is
								// built, so the two are not on screen together.
								if(dialog != null) dialog.dismiss();
								if (json.getInt("code") == 0) {
									// This builder's local name hides the field only inside this
									// branch; the finally below still refers to the progress
									// dialog field.
									MyDialog.Builder dialog = new MyDialog.Builder(ResetPasswordActivity.this);
									dialog.setMessage(json.getString("message"));
									dialog.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Confirming the success dialog closes the reset
													// screen.
													finish();
												}
											});
									dialog.show();
								} else {
									showToastShort(json.getString("message"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (dialog != null) {
									dialog.dismiss();
								}
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (dialog != null) {
								dialog.dismiss();
							}
							showToastShort(R.string.network_exception);
						}
					}).send();
		}
	}
}
