/*
 * Runs a transfer from the signed-in user's wallet to another user's phone wallet, sending a
 * verification code to the signed-in user's own phone first. onCreate builds the UserUtils helper,
 * binds views in initView, then wires listeners in initData. getValidateCode sends the code
 * request and, on success, starts a countdown on the button that updateGetValidateCodeText and
 * mHandler drive once per second through the shared dTime counter. transfer checks each input
 * field in turn, then POSTs the transfer. Both requests share the dialog field, so each callback
 * dismisses whichever progress dialog was last shown.
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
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
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.utils.AES;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.StringUtils;
import com.dorrorio.swd.utils.UserUtils;

import org.json.JSONObject;

/**
 * 转账到手机钱包
 */
public class TransferAccounts extends BaseActivity {
	private final String TAG = "TransferAccounts";
    //标题
    private TextView mContentTitle;
    private ImageView mContentBack;    //返回按钮
	private EditText moneyEditText;
	private EditText validateCodeEditText;
	private EditText toNameEditText;
	private EditText toUserEditText;
	private Button getValidateCodeButton;
	private Button transferAccount;
	private UserUtils us;
	private ProgressDialog dialog;
	private EditText passwordEditText;
	private TextView phoneTip;
	
	//更新获取验证码按钮
	private final int UPDATE_BUTTON_TEXT=0x22;
	/**
	 * Seconds left on the resend countdown; it starts at 60 and is put back to 60 once the
	 * countdown ends, so the next code request counts down from 60 again.
	 */
	private int dTime=60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_accounts);
		// us must exist before initData runs, because initData reads the user's phone number from
		// it for the tip text.
		us=new UserUtils(this);
		initView();
		initData();
	}
	private void initView(){
		mContentTitle = (TextView) findViewById(R.id.common_title_content);
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		moneyEditText=(EditText) findViewById(R.id.money);
		validateCodeEditText=(EditText) findViewById(R.id.validate_code);
		toNameEditText=(EditText) findViewById(R.id.to_name);
		toUserEditText=(EditText) findViewById(R.id.to_user);
		getValidateCodeButton=(Button) findViewById(R.id.get_validate_code);
		transferAccount=(Button) findViewById(R.id.transfer_account);
		passwordEditText=(EditText) findViewById(R.id.password);
		phoneTip=(TextView) findViewById(R.id.phone_tip);
	}
	private void initData(){
		mContentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		mContentTitle.setText(R.string.transfer_accounts);
		// Tip text shows the user's phone number as rewritten by StringUtils.strReplace with
		// positions 3 and 7 and "*".
		String number=StringUtils.strReplace(us.getPhone(), 3, 7, "*");
		phoneTip.setText("验证码会发送到您的手机号"+number+"上，请注意查收！");
		getValidateCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getValidateCode();
			}
		});
		transferAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transfer();				
			}
		});
	}
	/**
	 * Validates the fields in a fixed order: recipient phone, name, amount, code, password. It
	 * stops at the first failure with a toast, so only one error shows at a time, and the request
	 * is sent only when all five pass.
	 */
	private void transfer(){
		String toUserPhone=toUserEditText.getText().toString().trim();
		if(StringUtils.idEmpty(toUserPhone)){
			this.showToastShort(R.string.phone_number_null_tip);
			return;
		}else {
        	// Only the length is checked: any trimmed string of exactly 11 characters passes, and
        	// "1380013800" (10 characters) is rejected.
        	if(toUserPhone.length()!=11){
        		this.showToastShort(R.string.phone_type_err);
        		return;
        	}
        }
		String toName=toNameEditText.getText().toString().trim();
		int toNameLength=toName.length();
		if(toNameLength<=0){
			this.showToastShort("请输入姓名");
			return;
		}
		String money=moneyEditText.getText().toString();
		if("".equals(money)){
			this.showToastShort("金额不能为空");
			return;
		}
		String validateCode=validateCodeEditText.getText().toString();
		if("".equals(validateCode)){
			this.showToastShort("验证码不能为空");
			return;
		}
		String passwd=passwordEditText.getText().toString();
		if("".equals(passwd)){
			this.showToastShort("密码不能为空");
			return;
		}
		RequestParams params = new RequestParams();
        // Shared default parameters and signing data come from MHttpUtils before the transfer
        // fields are added as POST body parameters.
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addBodyParameter("fromUserId",us.getUserId());
        params.addBodyParameter("phone",toUserPhone);
        params.addBodyParameter("name",toName);
        params.addBodyParameter("transferMoney",money);
        // Password is sent as the result of AES.encryptECB rather than as typed.
        params.addBodyParameter("passwd",AES.encryptECB(passwd, null));
        params.addBodyParameter("code", validateCode);
        HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
        // Dialog is kept in a field so the async callbacks below can dismiss it.
        dialog = ProgressDialog.show(TransferAccounts.this, "", getString(R.string.loading), true);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/wallet/transferToWallet.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    int code = json.getInt("code");
                    switch (code) {
                        // Code 0 shows the server's message and closes the screen.
                        case 0:
                        	dialog.dismiss();
                            showToastShort(json.getString("message"));
                            finish();
                            break;
                        // Code 1 shows the server's message but keeps the screen open with the
                        // entered values, so the user can correct them and retry.
                        case 1:
                        	dialog.dismiss();
                            showToastShort(json.getString("message"));
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dialog.dismiss();
                    showToastShort(R.string.network_exception);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            	dialog.dismiss();
                showToastShort(R.string.network_exception);
            }
        });
	}
	/**
	 * Requests a verification code for the signed-in user's own phone (us.getPhone()), not the
	 * recipient's, matching the tip set in initData.
	 */
	private void getValidateCode() {
		RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addQueryStringParameter("userId", us.getUserId());
        params.addQueryStringParameter("phone", us.getPhone());
        params.addQueryStringParameter("type", "8");
        HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
        dialog = ProgressDialog.show(this,
                "", getString(R.string.loading), true);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/validation/getValidateCode.do", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Button is disabled as soon as the request starts, so repeated taps cannot send
                // several code requests; each failure path below turns it back on.
                getValidateCodeButton.setClickable(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    dialog.dismiss();
                    int code = json.getInt("code");
                    switch (code) {
                        case 0:
                            showToastShort(json.getString("message"));
                            // Button stays disabled; the countdown turns it back on when it
                            // finishes.
                            updateGetValidateCodeText();
                            break;
                        case 1:
                            showToastShort(json.getString("message"));
                            getValidateCodeButton.setClickable(true);
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dialog.dismiss();
                    showToastShort(R.string.network_exception);
                    getValidateCodeButton.setClickable(true);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            	dialog.dismiss();
                showToastShort(R.string.network_exception);
                getValidateCodeButton.setClickable(true);
            }
        });
	}
	/**
	 * Each call lowers dTime by one and, while it is above zero, shows the remaining seconds and
	 * schedules the next call in 1000 ms. Starting from 60, the first call shows "59秒后重新获取". The
	 * call that reaches 0 sets dTime back to 60, puts back the original text and re-enables the
	 * button.
	 */
	private void updateGetValidateCodeText(){
		dTime--;
		if(dTime>0){
			getValidateCodeButton.setText(dTime+"秒后重新获取");
			mHandler.sendEmptyMessageDelayed(UPDATE_BUTTON_TEXT, 1000);
		}
		else{
			dTime=60;
			getValidateCodeButton.setText(R.string.get_validate_code);
			getValidateCodeButton.setClickable(true);
		}
	}	
	
	 /**
	  * Created during construction of the activity, so it runs on the main thread's looper, and
	  * updateGetValidateCodeText can safely change the button text from handleMessage.
	  */
	 Handler mHandler = new Handler(){

	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch(msg.what){
	            case UPDATE_BUTTON_TEXT:
	            	updateGetValidateCodeText();
	            	break;
	            }
	        }
	    };
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back key press finishes the activity and returns true, so the superclass's key
			// handling does not also run.
			if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
