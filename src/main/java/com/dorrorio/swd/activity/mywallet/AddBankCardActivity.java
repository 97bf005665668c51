/*
 * Collects a bank card number and bank name, looks up the bank name on the server once the number
 * is long enough, and submits the card. A text watcher on the number field calls checkBankName,
 * which either fills the name field or unlocks it for manual entry. The add button runs
 * addBankCard, which checks the form locally before posting it. After a successful add,
 * closeAndResultData shows a confirmation dialog, and the handler later returns RESULT_OK to the
 * caller and closes the screen. The isBankNameClean flag is shared between the watcher and the
 * lookup so the name is fetched once each time the number crosses six characters.
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.dorrorio.swd.dialog.AutoCloseDialog;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import org.json.JSONObject;

public class AddBankCardActivity extends BaseActivity {
    /**
     * 顶部标题的返回按钮*
     */
    private ImageView mContentBack;
    /**
     * 顶部的标题*
     */
    private TextView mContentTitle;
    /**
     * 卡号编辑框*
     */
    private EditText mCardNumberEditText;

    /**
     * 银行名称编辑框*
     */
    private EditText mBankNameEditText;
    /**
     * 添加银行卡按钮*
     */
    private Button mAddCardButton;
    /**
     * Confirmation dialog created in closeAndResultData and dismissed by the handler; it stays
     * null until a successful add.
     */
    private AutoCloseDialog dialog;
    /**
     * True once a lookup has been started for the current number and the number still has at least
     * six characters; it stops afterTextChanged from calling the server on every later keystroke.
     */
    private boolean isBankNameClean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_card);
        initView();
        initData();
    }

    private void initView() {
        mContentTitle = (TextView) this.findViewById(R.id.common_title_content);
        mContentBack = (ImageView) this.findViewById(R.id.common_title_left_back);
        mCardNumberEditText = (EditText) this.findViewById(R.id.card_number);
        mAddCardButton = (Button) this.findViewById(R.id.add_bank);
        mBankNameEditText = (EditText) this.findViewById(R.id.bank_name);
    }

    private void initData() {
        mContentTitle.setText("绑定银行卡");
        mContentBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddBankCardActivity.this.finish();
            }
        });
        mAddCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBankCard();
            }
        });
        mCardNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing one character at a time, the sixth character sets the flag and starts a
                // single lookup with those 6 characters; a seventh sees the flag set and does
                // nothing.
                if (s.length() >= 6 && isBankNameClean == false) {
                    isBankNameClean = true;
                    checkBankName();
                }
                // Going back below six, for example deleting from 6 to 5 characters, clears the
                // fetched name, turns off touch focus on the name field and resets the flag, so
                // the next sixth character fetches the name again.
                if (s.length() < 6 && isBankNameClean == true) {
                    isBankNameClean = false;
                    mBankNameEditText.setText("");
                    mBankNameEditText.setFocusableInTouchMode(false);

                }
            }
        });

    }

    /**
     * 检查银行名称
     */
    private void checkBankName() {

        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        // The card number is sent as a query-string parameter on a POST, after the signed default
        // parameters from MHttpUtils.
        params.addQueryStringParameter("bankCard", mCardNumberEditText.getText().toString());
        HttpUtils http = new HttpUtils(AppConfig.TIME_OUT);
        http.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/bankcard/getBankName.do", params,
                new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("AddBankCardActivity", responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Code 0 with a data object fills the name field; code 0 without data and code
                    // 1 both unlock the field for manual entry and show a toast; any other code is
                    // ignored and leaves the field unchanged.
                    switch (json.getInt("code")) {
                        case 0:
                            if (json.has("data")) {
                                JSONObject obj = json.getJSONObject("data");
                                mBankNameEditText.setText(obj.getString("bankName"));
                            } else {
                                mBankNameEditText.setFocusableInTouchMode(true);
                                showToastShort("暂未与该银行合作");
                            }
                            break;
                        case 1:
                            showToastShort(json.getString("message"));
                            mBankNameEditText.setFocusableInTouchMode(true);
                            break;
                    }
                } catch (Exception e) {
                    // A malformed response or a missing key is only logged, and the name field
                    // keeps its previous state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                showToastShort(R.string.network_exception);
            }

        });
    }

    /**
     * 添加银行卡
     */
    private void addBankCard() {
        String bankName = mBankNameEditText.getText().toString();
        String number = mCardNumberEditText.getText().toString();
        // Checks run in order and stop at the first failure: a number shorter than 15 characters
        // is rejected before the bank name is looked at, so a 14-digit number with an empty name
        // reports only the number.
        if (number.length() < 15) {
            showToastShort("请输入正确的银行卡号");
        } else if (bankName.equals("")) {
            showToastShort("请输入所属银行");
        }
        else {

            RequestParams params = new RequestParams();
            params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
            params.addBodyParameter("bankName", bankName);
            params.addBodyParameter("number", number);
            // The user id is read from UserUtils at submit time and sent with the name and number
            // as form body fields.
            params.addBodyParameter("userId", new UserUtils(this).getUserId());
            HttpUtils http = new HttpUtils(AppConfig.TIME_OUT);
            http.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/bankcard/addBankCard.do", params,
                    new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject json = new JSONObject(responseInfo.result);
                        Log.i("AddBankCardActivity", json.toString());
                        switch (json.getInt("code")) {
                            case 0:
                                // Only code 0 ends the screen; code 1 shows the server's message
                                // and leaves the form open for another try.
                                closeAndResultData();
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
     * Runs 2000 ms after a successful add: it dismisses the dialog created just before the message
     * was posted, returns RESULT_OK with the boolean extra resf set to true, and then finishes the
     * activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog.dismiss();
            Intent intent = new Intent();
            intent.putExtra("resf", true);
            AddBankCardActivity.this.setResult(RESULT_OK, intent);
            AddBankCardActivity.this.finish();
        }
    };

    private void closeAndResultData() {
        dialog = new AutoCloseDialog(this);
        dialog.setMessage("添加成功");
        dialog.show();
        // The delay keeps the confirmation visible for two seconds before the handler closes the
        // screen.
        handler.sendEmptyMessageDelayed(0, 2000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed on its down event and finishes the activity; every other key gets the
        // default handling.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && event.getAction() == KeyEvent.ACTION_DOWN) {
            AddBankCardActivity.this.finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
