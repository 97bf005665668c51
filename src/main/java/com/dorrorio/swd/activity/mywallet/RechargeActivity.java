/*
 * Tops up the wallet in four steps. The user asks the server to send a validation code to the
 * stored phone, which starts a 60-second countdown on the button. Next step checks that amount and
 * code are filled in and shows a payment-channel dialog. The confirm button posts the recharge
 * request and passes the returned charge data to a payment activity started for result.
 * currentSelectPosition is set by the dialog and read by getChannel and returnUpperLevel. The
 * progress dialog is dismissed by getChannel's callbacks or by onActivityResult.
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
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
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.utils.AssetUtils;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.StringUtils;
import com.dorrorio.swd.utils.UserUtils;

import org.json.JSONObject;

/**
 * 充值
 * 
 */
public class RechargeActivity extends BaseActivity{

	private ImageView mContentBack;
	private TextView mContentTitle;

	private UserUtils userUtils;
	// 手机号提示
	private TextView phoneTip;

	// 输入要充值的金额
	private EditText moneyEditText;
	// 验证码输入框
	private EditText validateCodeEditText;
	// 获取验证码
	private Button getValidateCodeButton;
	private final int TYPE_VALIDATE_CODE = 234;
	private final int TYPE_NEXT_STEP = 235;

	private Button nextStepButton;

	private final String TAG = "RechargeActivity";
	private ProgressDialog dialog;
	/**
	 * Handler message code for one countdown tick; mHandler routes it to
	 * updateGetValidateCodeText.
	 */
	private final int UPDATE_BUTTON_TEXT = 34;
	// 当前选择的支付方式
	private int currentSelectPosition = 0;
	/**
	 * Channel codes sent to the server, in the same order as the dialog labels in
	 * showSelectDialog, so index 2 is the third option. returnUpperLevel treats that index
	 * specially.
	 */
	private String[] Channels = { "alipay", "wx", "upacp" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		userUtils = new UserUtils(this);
		initView();
		initData();
	}

	private void initView() {
		mContentTitle = (TextView) findViewById(R.id.common_title_content);
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		moneyEditText = (EditText) findViewById(R.id.money);
		validateCodeEditText = (EditText) findViewById(R.id.validate_code);
		getValidateCodeButton = (Button) findViewById(R.id.get_validate_code);
		nextStepButton = (Button) findViewById(R.id.next_step);
		phoneTip = (TextView) findViewById(R.id.phone_tip);
	}

	private void initData() {
		mContentTitle.setText("充值");
		mContentBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getValidateCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getValidateCode();
			}
		});

		nextStepButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nextStep(TYPE_NEXT_STEP);
			}
		});
		// StringUtils.strReplace masks part of the stored phone number before it is shown in the
		// hint.
		String number = StringUtils.strReplace(userUtils.getPhone(), 3, 7, "*");
		phoneTip.setText("验证码会发送到您的手机号" + number + "上，请注意查收!");
	}

	/**
	 * Only empty strings are rejected; any other amount or code text goes unchanged to the channel
	 * dialog and then to the server.
	 */
	private void nextStep(int type) {
		String money = moneyEditText.getText().toString();
		if ("".equals(money)) {
			showToastShort("金额不能为空");
			return;
		}
		String validateCode = validateCodeEditText.getText().toString();
		if ("".equals(validateCode)) {
			showToastShort("验证码不能为空");
			return;
		}
		showSelectDialog(money, validateCode);

	}

	/**
	 * The progress dialog is created only while the field is null. The request sends userId, type
	 * "4", money, the selected channel code and the validation code. Code 0 dismisses the dialog
	 * and hands the "data" string to launchPayment. Code 1 dismisses it and shows the server
	 * message. Other codes take no action.
	 */
	private void getChannel(String money, String validateCode) {
		if (dialog == null) {
			dialog = ProgressDialog.show(this, "", getString(R.string.loading),
					true);
		}
		RequestParams params = new RequestParams();

		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(
				RechargeActivity.this));
		params.addBodyParameter("userId", userUtils.getUserId());
		params.addBodyParameter("type", "4");
		params.addBodyParameter("money", money);
		params.addBodyParameter("Channel", Channels[currentSelectPosition]);
		params.addBodyParameter("validateCode", validateCode);
		HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
		httpUtils
				.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/wallet/rechargeWallet.do",
						params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject = new JSONObject(
											responseInfo.result);
									switch (jsonObject.getInt("code")) {
									// 充值请求成功
									case 0:
										if (dialog != null)
											dialog.dismiss();
										launchPayment(jsonObject
												.getString("data"));
										break;
									case 1:
										if (dialog != null)
											dialog.dismiss();
										showToastShort(jsonObject
												.getString("message"));
										break;

									default:
										break;
									}
								} catch (Exception e) {
									if (dialog != null)
										dialog.dismiss();
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException e,
									String msg) {
								if (dialog != null)
									dialog.dismiss();
								showToastShort(R.string.network_exception);
							}
						});
	}

	/******************************** 获取验证码 ***************************************/
	private Handler mHandler = new Handler() {
		// Each UPDATE_BUTTON_TEXT message runs one countdown step. That step posts the next
		// message one second later, giving one tick per second.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_BUTTON_TEXT:
				updateGetValidateCodeText();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Seconds left on the resend countdown; it starts at 60 and is set back to 60 when the
	 * countdown ends.
	 */
	private int dTime = 60;

	/**
	 * Trace: the first call, from a successful code request, moves 60 to 59, shows "59秒后重新获取" and
	 * schedules the next tick. When a tick takes 1 to 0, the else branch resets the counter,
	 * restores the label and makes the button clickable again.
	 */
	private void updateGetValidateCodeText() {
		dTime--;
		if (dTime > 0) {
			getValidateCodeButton.setText(dTime + "秒后重新获取");
			mHandler.sendEmptyMessageDelayed(UPDATE_BUTTON_TEXT, 1000);
		} else {
			dTime = 60;
			getValidateCodeButton.setText(R.string.get_validate_code);
			getValidateCodeButton.setClickable(true);
		}
	}

	/**
	 * onStart disables the button so a second request cannot start while one is pending. Code 0
	 * starts the countdown, which keeps the button disabled until it ends. Code 1 or a network
	 * failure re-enables the button at once.
	 */
	public void getValidateCode() {
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(
				RechargeActivity.this));
		params.addBodyParameter("userId", userUtils.getUserId());
		params.addBodyParameter("phone", userUtils.getPhone());
		params.addBodyParameter("type", "4");
		HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				AppConfig.SERVICE_HOST + "Dorrorio/validation/getValidateCode.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						getValidateCodeButton.setClickable(false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							switch (jsonObject.getInt("code")) {
							// 成功生成验证码
							case 0:
								showToastShort(jsonObject.getString("message"));
								updateGetValidateCodeText();
								break;

							case 1:
								showToastShort(jsonObject.getString("message"));
								getValidateCodeButton.setClickable(true);
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						showToastShort(R.string.network_exception);
						getValidateCodeButton.setClickable(true);
					}
				});

	}

	/******************************* Ping++支付 *****************************/
	private void launchPayment(String charge) {
		// Starts this app's own .wxapi.WXPayEntryActivity with the charge data in an extra.
		// Request code 12 must match the check in onActivityResult.
		Intent intent = new Intent();
		String packageName = getPackageName();
		ComponentName componentName = new ComponentName(packageName, packageName
				+ ".wxapi.WXPayEntryActivity");
		intent.setComponent(componentName);
		intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
		startActivityForResult(intent, 12);
	}

	/************************************** 显示选择对话框 ***************************/
	private void showSelectDialog(final String money, final String validateCode) {
		// Resets the selection to 0 to match the preselected first item, even if an earlier dialog
		// chose another one. The confirm button passes the captured amount and code to getChannel.
		// Cancel only closes the dialog.
		currentSelectPosition = 0;
		String[] type = { "支付宝支付", "微信支付", "银联支付" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择支付方式");
		builder.setSingleChoiceItems(type, 0,

		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentSelectPosition = which;

			}
		});
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getChannel(money, validateCode);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Key-down of the back key finishes the activity and consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 支付结果信息返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The progress dialog is dismissed for any result. Only request 12 with RESULT_OK and
		// non-null data is read further.
		super.onActivityResult(requestCode, resultCode, data);
		if (dialog != null)
			dialog.dismiss();
		if (requestCode == 12 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// "success" / "fail" / "cancel" / "invalid"（支付插件未安装）
			String result = data.getExtras().getString("pay_result");
			String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
			String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
			// 显示结果
			returnUpperLevel(result);
		}
	}

	/************************************** 返回上一级 ***************************/
	private void returnUpperLevel(String result) {
		// "success" shows a toast and closes the screen. "fail" and "cancel" only show a toast.
		// "invalid" calls AssetUtils.addUpacpApk when the third channel is selected and otherwise
		// asks the user to install the client. Any other value is ignored.
		if (result.equals("success")) {
			showToastShort("支付成功");
			finish();
		} else if (result.equals("fail")) {
			showToastShort("支付失败");
		} else if (result.equals("cancel")) {
			showToastShort("用户取消支付");
		} else if (result.equals("invalid")) {
			if (currentSelectPosition == 2) {
				AssetUtils.addUpacpApk(this);
			} else {
				showToastShort("请安装客户端");
			}
		}
	}
}
