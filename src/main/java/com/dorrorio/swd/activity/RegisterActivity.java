/*
 * Registers a user with a phone number, an SMS code and a password. getValidateCode and register
 * each check their input, then pass a request to post. post shows a progress dialog, sends the
 * request through MHttpUtils, and turns the JSON reply into a message whose what is the success or
 * failure id given by the caller. mHandler then shows toasts or the success dialog, or drives the
 * code button's countdown, which reposts UPDATE_BUTTON_TEXT once a second. dTime and the button's
 * clickable state are shared by the countdown and the code request.
 */
package com.dorrorio.swd.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.AES;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.StringUtils;

import org.json.JSONObject;

/**
 * 功能描述：注册
 */
public class RegisterActivity extends BaseActivity {

	/** 验证码倒计时 */
	private static final int UPDATE_BUTTON_TEXT = 0x0332;

	private ImageView mTitleBack;
	private TextView mTitleContent;
	private EditText mPhoneEditText;
	private EditText mValidateCodeEditText;
	private TextView mGetValidateCodeButton;
	private EditText mPasswordEditText;
	private Button mRegisterButton;

	/**
	 * A new dialog is created by each post call, and the callbacks dismiss the one held here at
	 * that moment.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		initData();
	}

	private void initView() {
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		mPhoneEditText = (EditText) findViewById(R.id.phone_number);
		mValidateCodeEditText = (EditText) findViewById(R.id.validate_code);
		mGetValidateCodeButton = (TextView) findViewById(R.id.get_validate_code);
		mPasswordEditText = (EditText) findViewById(R.id.password);
		mRegisterButton = (Button) findViewById(R.id.register);
	}

	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContent.setText("注册");

		mGetValidateCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getValidateCode();
			}
		});
		mRegisterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	/**
	 * Seconds left in the countdown. It is decremented before display, so after a successful code
	 * request the button first reads 59, and it is set back to 60 when it reaches 0.
	 */
	private int dTime = 60;

	/**
	 * Called once when the code request succeeds, then once per second by the delayed message.
	 * Starting at 60, the calls show 59 down to 1, and the 60th call hits 0, restores the label
	 * and makes the button clickable again.
	 */
	private void updateGetValidateCodeButtonText() {
		--dTime;
		if (dTime > 0) {
			mGetValidateCodeButton.setText(dTime + "秒后重新获取");
			mHandler.sendEmptyMessageDelayed(UPDATE_BUTTON_TEXT, 1000);
		} else {
			dTime = 60;
			mGetValidateCodeButton.setText(R.string.get_validate_code);
			mGetValidateCodeButton.setClickable(true);
		}
	}

	/**
	 * Created with the activity on the main thread, so the results that post sends here are
	 * handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_BUTTON_TEXT:
				updateGetValidateCodeButtonText();
				break;
			case AppConfig.GET_VALIDATE_CODE_SUCCESS:
				// After the server's message is shown, the countdown starts, and the button stays
				// unclickable from getValidateCode until the countdown ends.
				showToastShort((String) msg.obj);
				updateGetValidateCodeButtonText();
				break;
			case AppConfig.GET_VALIDATE_CODE_FAILED:
				showToastShort((String) msg.obj);
				// The button is enabled again at once because no countdown is running.
				mGetValidateCodeButton.setClickable(true);
				break;
			case AppConfig.REGISTER_SUCCESSED:
				MyDialog.Builder builder = new MyDialog.Builder(RegisterActivity.this);
				builder.setMessage((String) msg.obj);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Pressing the positive button closes the register screen.
						finish();
					}
				});
				builder.show();
				break;
			case AppConfig.REGISTER_FAILED:
				showToastShort((String) msg.obj);
				break;
			default:
				break;
			}
		};
	};

	private void sendMessage(int what, String text) {
		// obtainMessage sets what and obj on a pooled Message, and handleMessage casts obj back to
		// a String.
		Message msg = mHandler.obtainMessage(what, text);
		mHandler.sendMessage(msg);
	}

	/**
	 * 检查手机号，不正确时提示
	 */
	private boolean checkPhone(String phone) {
		// The empty case is checked first, so the length test only sees non-empty input. Only the
		// length is tested, so any 11 characters pass.
		if (StringUtils.idEmpty(phone)) {
			showToastShort(R.string.phone_number_null_tip);
			return false;
		} else if (phone.length() != 11) {
			showToastShort(R.string.phone_type_err);
			return false;
		}
		return true;
	}

	//获取验证码
	private void getValidateCode() {
		String phone = mPhoneEditText.getText().toString();
		if (!checkPhone(phone)) {
			return;
		}
		// 请求期间及倒计时中不能再次获取
		mGetValidateCodeButton.setClickable(false);
		// Starts from the default request parameters built with SignSharedPreferences, then adds
		// phone and type on top.
		RequestParams params = MHttpUtils.getDefaultParams(new RequestParams(),
				new SignSharedPreferences(RegisterActivity.this));
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("type", "1");
		post(AppConfig.PHONE_VALIDATE_URL, params, AppConfig.GET_VALIDATE_CODE_SUCCESS, AppConfig.GET_VALIDATE_CODE_FAILED);
	}

	//注册
	private void register() {
		String phone = mPhoneEditText.getText().toString();
		if (!checkPhone(phone)) {
			return;
		}
		String validateCode = mValidateCodeEditText.getText().toString();
		// Exactly 6 characters are required, so "12345" and "1234567" are both rejected.
		if (validateCode.length() != 6) {
			showToastShort("请输入6位验证码");
			return;
		}
		String password = mPasswordEditText.getText().toString();
		// The length must be 6 to 16 inclusive: 6 and 16 pass, 5 and 17 are rejected.
		if (password.length() < 6 || password.length() > 16) {
			showToastShort("请输入6-16位密码");
			return;
		}

		RequestParams params = MHttpUtils.getDefaultParams(new RequestParams(),
				new SignSharedPreferences(RegisterActivity.this));
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", validateCode);
		// The password goes out as the result of AES.encryptECB, not as typed.
		params.addBodyParameter("passWord", AES.encryptECB(password, null));
		post(AppConfig.REGISTER_URL, params, AppConfig.REGISTER_SUCCESSED, AppConfig.REGISTER_FAILED);
	}

	/**
	 * 发送请求，结果以 successWhat / failedWhat 交给 mHandler
	 */
	private void post(String url, RequestParams params, final int successWhat, final int failedWhat) {
		// An indeterminate progress dialog stays up until either callback dismisses it.
		dialog = ProgressDialog.show(RegisterActivity.this, "",
				getString(R.string.loading), true);
		MHttpUtils.obtain(RegisterActivity.this, url, params,
				new MHttpUtils.MHttpCallBack() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String result) {
						dialog.dismiss();
						try {
							JSONObject json = new JSONObject(result);
							// A code of 0 routes the server's message to successWhat, and any
							// other code routes it to failedWhat. For example,
							// {"code":0,"message":"ok"} goes to successWhat with the text "ok".
							sendMessage(json.getInt("code") == 0 ? successWhat : failedWhat, json.getString("message"));
						} catch (Exception e) {
							// Text that is not JSON, or a reply without the code or message key,
							// ends up here and is reported as a parse failure.
							e.printStackTrace();
							sendMessage(failedWhat, "解析异常");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						// For network failures, a fixed string resource is shown instead of text
						// from the server.
						sendMessage(failedWhat, getString(R.string.network_exception));
					}
				}).send();
	}
}
