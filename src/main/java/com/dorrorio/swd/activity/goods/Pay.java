/*
 * Shows an order's amount, lets the user pick one of four payment channels, and submits the order
 * for payment. onCreate reads a string array from the launching intent, with the amount at index 0
 * and the order number at index 1. The pay button leads through selectPayWay to getCharge, which
 * posts to the server. A reply carrying data is handed to startPayment, which opens a payment
 * activity for a result; that outcome returns through onActivityResult to returnUpperLevel.
 * mCurrent is the shared selection index used by the check boxes, the Channels table and the
 * password prompt, while the progress dialog and the pay button's clickability block repeat
 * submissions during a request.
 */
package com.dorrorio.swd.activity.goods;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.pingplusplus.android.PingppLog;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.AES;
import com.dorrorio.swd.utils.AssetUtils;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.math.BigDecimal;

import org.json.JSONObject;

public class Pay extends BaseActivity implements View.OnClickListener{
    private ImageView mTitleBack;
    private TextView mTitleContent;
    private TextView money;
    /**
     * One clickable row per child of the pay_cb_all layout; each row's tag holds its index, which
     * onClick turns into the selection.
     */
    private LinearLayout[] mButtons;
    /**
     * Parallel to mButtons; only the box at mCurrent is kept checked.
     */
    private CheckBox[] mCheckBoxs;
    private LinearLayout mCheckBoxAll;
    private Button pay;
    private MHttpUtils payHttpUtils;
    /**
     * Index 0 is the amount shown on screen, index 1 is the order number sent as orderNo; initData
     * skips the amount when the array is null.
     */
    private String[] order;
    /**
     * Progress dialog from the latest getCharge; it is dismissed on every reply, before the
     * payment activity starts, and when the screen pauses, stops or resumes.
     */
    private ProgressDialog dialog;

    /**
     * Selected channel index into both mCheckBoxs and Channels; it starts at 0, the only channel
     * that asks for a password.
     */
    private int mCurrent = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_way);
        order = getIntent().getStringArrayExtra("order");
        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        money = (TextView)findViewById(R.id.money);
        mCheckBoxAll = (LinearLayout) findViewById(R.id.pay_cb_all);
        // The array size follows the layout's child count, while indices 0 to 3 are filled below,
        // so the layout needs at least four rows.
        mButtons = new LinearLayout[mCheckBoxAll.getChildCount()];
        for (int i=0;i<mButtons.length;i++){
            mButtons[i] = (LinearLayout) mCheckBoxAll.getChildAt(i);
            // The tag carries the row index back to onClick.
            mButtons[i].setTag(i);
            mButtons[i].setOnClickListener(this);
        }
        mCheckBoxs = new CheckBox[mButtons.length];
        mCheckBoxs[0] = (CheckBox) findViewById(R.id.pay_cb_1);
        // Matches mCurrent's initial value of 0.
        mCheckBoxs[0].setChecked(true);
        mCheckBoxs[1] = (CheckBox) findViewById(R.id.pay_cb_2);
        mCheckBoxs[2] = (CheckBox) findViewById(R.id.pay_cb_3);
        mCheckBoxs[3] = (CheckBox) findViewById(R.id.pay_cb_4);

        pay = (Button)findViewById(R.id.pay);
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleContent.setText("支付");

        if (order != null) {
            // setScale(2) has no rounding mode, so an amount with more than two decimal places
            // throws ArithmeticException; an amount of "12.5" shows as 12.50元.
            BigDecimal bigDecimal = new BigDecimal(order[0]);
            money.setText(bigDecimal.setScale(2).toString() + "元");
        }

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayWay();
            }
        });
    }
    /**
     * 弹出编辑框
     */
    private void selectPayWay() {
        // Channel 0 needs the login password before charging; every other channel calls getCharge
        // with an empty password, which getCharge then leaves out of the request.
        if (mCurrent == 0) {
            final MyDialog.Builder builder = new MyDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_edittext,
                    null);
            final TextView edit = (TextView) view.findViewById(R.id.dialog_pwd);
            edit.setHint("请输入登录密码");
            builder.setMContentView(view);
            builder.setTitle("请输入密码");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String pwd = edit.getText().toString();
                    // An empty entry shows a toast and no request is sent.
                    if (pwd == null || pwd.length() <= 0) {
                        showToastShort("密码不能为空");
                    } else {
                        getCharge(pwd);
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            getCharge("");
        }
    }


    private void getCharge(String pwd) {
        // The indeterminate dialog and the disabled button hold until a reply, a failure or
        // onResume re-enables the button.
        dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        pay.setClickable(false);
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addBodyParameter("userId", new UserUtils(this).getUserId());
        params.addBodyParameter("orderNo", order[1]);
        // Channel 0 sends only its type and no Channel field; for example, mCurrent 2 sends
        // Channel wx and type 5.
        if (mCurrent != 0) {
            params.addBodyParameter("Channel", Channels[mCurrent][0]);
        }
        params.addBodyParameter("type", Channels[mCurrent][1]);
        if (pwd != null && pwd.length() > 0) {
            // The password is only sent after passing through AES.encryptECB.
            params.addBodyParameter("passwd", AES.encryptECB(pwd, null));
        }
        payHttpUtils = MHttpUtils.obtain(this, "Dorrorio/order/orderPay.do", params, new MHttpUtils.MHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Code 0 is success: with a data field, that data is the charge for the
                    // payment activity; without one, the payment is already complete and the
                    // screen closes.
                    switch (json.getInt("code")) {
                        case 0:
                            if (json.has("data")) {
                                startPayment(json.getString("data"));
                            } else {//余额支付
                                dialog.dismiss();
                                showToastShort("支付成功");
                                finish();
                            }
                            break;
                        // Any other code shows the server's message and lets the user retry.
                        default:
                            dialog.dismiss();
                            showToastShort(json.getString("message"));
                            pay.setClickable(true);
                            break;
                    }
                } catch (Exception e) {
                    // A reply that fails to parse is only logged and the UI reset, with no toast.
                    e.printStackTrace();
                    dialog.dismiss();
                    pay.setClickable(true);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                pay.setClickable(true);
                showToastShort(R.string.network_exception);
            }

            @Override
            public void onStart() {
            }
        }).send();

    }

    private void startPayment(String charge) {
        // Turns on the payment library's debug logging.
        PingppLog.DEBUG = true;
        Intent intent = new Intent();
        String packageName = getPackageName();
        // The target activity is resolved inside this app's own package, under its wxapi
        // subpackage.
        ComponentName componentName = new ComponentName(packageName,
                packageName + ".wxapi.WXPayEntryActivity");// 需要重写的Activity名称
        intent.setComponent(componentName);
        // The charge string goes under the extra key the payment library reads.
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        if (dialog != null) {
            dialog.dismiss();
        }
        // Request code 12 is the value onActivityResult matches on.
        startActivityForResult(intent, 12);
    }

    @Override
    public void onClick(View v) {
        // Only the channel rows use this activity as their listener, so the tag is always the
        // Integer set in initView.
        int tag =  (int)v.getTag();
        if (tag!=mCurrent){
            setSelected(tag);
        }
    }

    public void setSelected(int position){
        // Unchecks the old box before checking the new one, so exactly one stays checked.
        mCheckBoxs[mCurrent].setChecked(false);
        mCheckBoxs[position].setChecked(true);
        mCurrent = position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any leftover progress dialog is closed first, whatever the request code.
        if (dialog != null) {
            dialog.dismiss();
        }
        // 支付页面返回处理
        if (requestCode == 12) {
            // A cancelled result or a missing intent shows nothing.
            if (resultCode == RESULT_OK && data!=null) {
                String result = data.getExtras().getString("pay_result");
                /**
                 * 处理返回值 "success" - payment succeed "fail" - payment failed "cancel" -
                 * user canceled "invalid" - payment plugin not installed
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                // Only the pay_result string decides the outcome.
                returnUpperLevel(result);
            }
        }
    }

    private void returnUpperLevel(String result) {
        // Only "success" closes the screen; "fail" and "cancel" show a toast and leave the screen
        // open for another attempt, and any unlisted string does nothing.
        if (result.equals("success")) {
            showToastShort("支付成功");
            finish();
        } else if (result.equals("fail")) {
            showToastShort("支付失败");
        } else if (result.equals("cancel")) {
            showToastShort("用户取消支付");
        } else if (result.equals("invalid")) {
            // For "invalid", channel 3 goes to AssetUtils.addUpacpApk, while the other channels
            // ask the user to install a client.
            if (mCurrent==3){
                //没有控件
                AssetUtils.addUpacpApk(this);
            }else{
                showToastShort("请安装客户端");
            }
        }
    }

    @Override
    protected void onResume() {
        // Returning from the payment activity passes through here, so the pay button is usable
        // again on return.
        if (dialog != null) {
            dialog.dismiss();
        }
        pay.setClickable(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payHttpUtils != null) {
            payHttpUtils.recycle();
            payHttpUtils = null;
        }
    }

    /**
     * Indexed by mCurrent: column 0 is the Channel value and column 1 the type value, so the row
     * order must match the check box rows; as an instance initializer it is set before onCreate
     * runs.
     */
    private String[][] Channels = new String[][]{{"ye", "4"}, {"alipay", "8"}, {"wx", "5"}, {"upacp", "9"}};
}
