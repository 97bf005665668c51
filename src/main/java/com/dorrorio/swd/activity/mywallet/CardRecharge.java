/*
 * Lets the user top up a card from their wallet by first requesting a validation code and then
 * submitting the card number, the code and an amount. getValidateCode posts the user's id and
 * phone with type 7 to the validation endpoint, and disables its button while the request runs. On
 * success it starts a once-per-second countdown, driven by mHandler and dTime, that re-enables the
 * button when it ends. nextStep checks the three fields in order, posts them with the user id to
 * the wallet recharge endpoint and reports the outcome in a toast. The UserUtils instance created
 * in onCreate supplies the user id and phone to both requests.
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import org.json.JSONObject;

public class CardRecharge extends BaseActivity {
    private ImageView mTitleBack;
    private TextView mTitleContent;
    private final String TAG = "CardReplacement";
    private final String RECHARGE_URL = "Dorrorio/cartoon/addCartoonRecordByWallet.do";

    private EditText cardNumberEdit;
    private EditText validateCodeEdit;
    private EditText moneyEdit;
    private Button getValidateCodeButton;

    /**
     * Created in onCreate before the views are set up, and read for the user id and phone each
     * time a request is sent.
     */
    private UserUtils us;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_recharge);

        us = new UserUtils(this);

        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        getValidateCodeButton = (Button) findViewById(R.id.get_validate_code);
        validateCodeEdit = (EditText) findViewById(R.id.validate_code);
        cardNumberEdit = (EditText) findViewById(R.id.card_number);
        moneyEdit = (EditText) findViewById(R.id.money);
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardRecharge.this.finish();
            }
        });
        mTitleContent.setText(R.string.card_recharge);

        getValidateCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValidateCode();
            }
        });
    }

    /**
     * Fields are trimmed and checked in the order card number, code, amount, stopping with a toast
     * at the first empty one; the amount text is sent exactly as entered.
     */
    public void nextStep(View v) {
        final String cardNumber = cardNumberEdit.getText().toString().trim();
        if ("".equals(cardNumber)) {
            showToastShort("一卡通卡号不能为空");
            return;
        }

        final String validateCode = validateCodeEdit.getText().toString().trim();
        if ("".equals(validateCode)) {
            showToastShort("验证码不能为空");
            return;
        }

        final String money = moneyEdit.getText().toString().trim();
        if ("".equals(money)) {
            showToastShort("金额不能为空");
            return;
        } else {
            RequestParams params = new RequestParams();
            params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
            // All four values are sent as form body fields next to the signed defaults from
            // MHttpUtils.
            params.addBodyParameter("userId", us.getUserId());
            params.addBodyParameter("cartoonNo", cardNumber);
            params.addBodyParameter("money", money);
            params.addBodyParameter("validateCode", validateCode);
            HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
            utils.send(HttpRequest.HttpMethod.POST,
                    AppConfig.SERVICE_HOST + "Dorrorio/cartoon/addCartoonRecordByWallet.do", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);
                                // Code 0 reports success and code 1 shows the server's message; in
                                // both cases the form stays open and filled, and any other code
                                // gives no feedback.
                                switch (json.getInt("code")) {
                                    case 0:
                                        showToastShort("充值成功");
                                        break;
                                    case 1:
                                        showToastShort(json.getString("message"));
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        @Override
                        public void onFailure(HttpException e, String s) {
                            showToastShort(R.string.network_exception);
                        }
                    });
        }
    }

    /**
     * Seconds left in the resend countdown; it is 60 when idle and is decremented before it is
     * shown, so the first value displayed is 59.
     */
    private int dTime = 60;
    /**
     * Each message moves the countdown one step; updateGetValidateCodeText is the only place that
     * posts these messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateGetValidateCodeText();
        }
    };

    /**
     * Trace: the first call, after a successful code request, turns 60 into 59 and schedules the
     * next tick in 1000 ms; ticks continue down to 1, and the call that reaches 0 restores 60, the
     * original label and clickability, so the button stays locked for about 59 seconds.
     */
    private void updateGetValidateCodeText() {
        dTime--;
        if(dTime > 0) {
            getValidateCodeButton.setText(dTime + "秒后重新获取");
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }else {
            dTime = 60;
            getValidateCodeButton.setText(R.string.get_validate_code);
            getValidateCodeButton.setClickable(true);
        }
    }

    /**
     * The button is made unclickable in onStart so further taps cannot send a second request; only
     * code 0 starts the countdown, while code 1 or a network failure makes the button clickable
     * again at once.
     */
    public void getValidateCode() {
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addQueryStringParameter("userId", us.getUserId());
        params.addQueryStringParameter("phone", us.getPhone());
        params.addQueryStringParameter("type", "7");
        HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/validation/getValidateCode.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getValidateCodeButton.setClickable(false);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            switch (json.getInt("code")) {
                                case 0:
                                    showToastShort(json.getString("message"));
                                    updateGetValidateCodeText();
                                    break;
                                case 1:
                                    showToastShort(json.getString("message"));
                                    getValidateCodeButton.setClickable(true);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        showToastShort(R.string.network_exception);
                        getValidateCodeButton.setClickable(true);
                    }
                });
    }

    /**
     * 携带 charge 参数启动支付页面，结果在 onActivityResult 中返回
     */
    private void startPayment(String charge) {
        Log.i(TAG, charge);
        Intent intent = new Intent();
        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, 12);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed on its down event and finishes the screen; other keys get the default
        // handling.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            this.finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
