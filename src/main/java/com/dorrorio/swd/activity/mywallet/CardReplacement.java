/*
 * Lets the user pick one of five fixed amounts from a grid, enter a password and submit an
 * exchange order to the server, then opens the record screen when the order succeeds. A grid tap
 * goes through onItemClick to updateViewStatus, which keeps mCurView and mCurPosition pointing at
 * the one highlighted cell. positive is a public handler that takes a View; it reads those two
 * fields, checks the password length and posts the user id, the amount moneyType[mCurPosition],
 * the encrypted password and the phone. onResume empties the password field each time the screen
 * comes back into view.
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.adapter.MoneyGridViewAdatper;
import com.dorrorio.swd.utils.AES;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;
import com.dorrorio.swd.views.NoSlideGridView;

import org.json.JSONObject;

/**
 * My card replacement
 *
 */
public class CardReplacement extends BaseActivity implements AdapterView.OnItemClickListener {

    private final String TAG = CardReplacement.class.getSimpleName();

    private NoSlideGridView moneyGridView;
    private ImageView mTitleBack;
    private TextView mTitleContent;
    private TextView mTitleRight;

    /**
     * Built once in onCreate with AppConfig.TIME_OUT and reused for every submit from this screen.
     */
    private HttpUtils httpUtils;
    /**
     * Blocking progress dialog for one submit; the success, parse-error and failure paths each
     * dismiss it.
     */
    private ProgressDialog dialog;

    //password
    private EditText passwordEditText;

    //money type
    private int[] moneyType = {100, 200, 300, 500, 1000};

    /**
     * set current click view
     */
    private View mCurView;

    /** current position in grid view */
    private int mCurPosition;

    /**
     * The order matters: the layout must be set before initView calls findViewById, and initView
     * must fill the view fields before initData uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_replacement);
        httpUtils = new HttpUtils(AppConfig.TIME_OUT);
        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        moneyGridView = (NoSlideGridView) findViewById(R.id.money_gridview);
        passwordEditText = (EditText) findViewById(R.id.edit_password);
        mTitleRight = (TextView) findViewById(R.id.common_title_right);
        // Loads the tip image from the app's assets into the crt view through xUtils BitmapUtils.
        new BitmapUtils(this).display(findViewById(R.id.crt), "assets/tip_card_r.png");
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleContent.setText(R.string.card_replacement);
        // The adapter gets the same moneyType array, so grid position i shows moneyType[i];
        // positive relies on this to turn mCurPosition into an amount.
        moneyGridViewAdatper = new MoneyGridViewAdatper(this, moneyType);
        moneyGridView.setAdapter(moneyGridViewAdatper);
        passwordEditText.setFocusable(true);
        moneyGridView.setOnItemClickListener(this);
        mTitleRight.setText("记录");
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CardReplacement.this, CardReplacementRecord.class));
            }
        });
    }

    private MoneyGridViewAdatper moneyGridViewAdatper;

    private final String REPLACEMENT_URL = "Dorrorio/exchangeMoney/addExchangeOrder.do";

    /**
     * mCurView is what detects "nothing chosen yet", because mCurPosition defaults to 0 and would
     * look like the first cell.
     */
    public void positive(View view) {
        if (mCurView == null) {
            showToastShort("请选择金额");
        } else {
            String pwd = passwordEditText.getText().toString().trim();
            // The trimmed length must be between 6 and 16 inclusive: a 5-character password is
            // rejected, and 6 or 16 characters pass.
            if (pwd.length() < 6 || pwd.length() > 16) {
                showToastShort(R.string.password_type_err);
            } else {
                // Indeterminate dialog shown before the request is sent; it stays up until a
                // callback dismisses it.
                dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
                RequestParams params = new RequestParams();
                params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
                UserUtils us = new UserUtils(this);
                params.addBodyParameter("userId", us.getUserId());
                // For example, tapping the fourth cell (position 3) sends "500".
                params.addBodyParameter("money", String.valueOf(moneyType[mCurPosition]));
                // The password is sent after passing through AES.encryptECB, not as typed.
                params.addBodyParameter("password", AES.encryptECB(pwd, null));
                params.addBodyParameter("phone", us.getPhone());
                httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/exchangeMoney/addExchangeOrder.do", params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            // Dismissed before the code is read, so the dialog closes for any
                            // code; codes other than 0 and 1 show nothing more.
                            dialog.dismiss();
                            switch (object.getInt("code")) {
                                // Code 0 shows the server's message and opens the record list so
                                // the new order can be seen.
                                case 0:
                                    showToastShort(object.getString("message"));
                                    startActivity(new Intent(CardReplacement.this, CardReplacementRecord.class));
                                    break;
                                case 1:
                                    showToastShort(object.getString("message"));
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastShort("解析错误");
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dialog.dismiss();
                        showToastShort(R.string.network_exception);
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        updateViewStatus(view, position);
    }

    /**
     * Clears the previous cell's highlight and text colour before highlighting the new one, so
     * only one cell ever looks chosen. Tapping the same cell again resets it and highlights it
     * again.
     */
    private void updateViewStatus(View view,int position) {
        if (mCurView != null) {
            mCurView.setSelected(false);
            mCurView.setBackgroundResource(R.drawable.bg_money_type_nm);
            ((TextView) mCurView.findViewById(R.id.money_type)).setTextColor(Color.BLACK);
        }
        view.setSelected(true);
        view.setBackgroundResource(R.drawable.bg_money_type_on);
        ((TextView) view.findViewById(R.id.money_type)).setTextColor(Color.rgb(240, 152, 61));
        mCurView = view;
        mCurPosition = position;
    }

    /**
     * Back on ACTION_DOWN finishes the screen and consumes the event; every other key goes to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the password whenever the screen resumes, for example on return from the record
        // screen.
        passwordEditText.setText("");
    }

}
