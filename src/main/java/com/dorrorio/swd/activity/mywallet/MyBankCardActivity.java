/*
 * Shows the user's bank cards and lets the user add one. initData binds a BankCardAdapter to the
 * mBankCards list once and calls getBankCard, which posts the user id and refills that list in
 * place. The add row starts AddBankCardActivity with request code 2. onActivityResult reloads the
 * list only when that screen returns RESULT_OK with the boolean extra "resf" set to true.
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.adapter.BankCardAdapter;
import com.dorrorio.swd.bean.BankCard;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyBankCardActivity extends BaseActivity{
    private TextView mContentTitle;
    private ImageView mContentBack;
    private RelativeLayout addBankCardButton;
    private ListView bankCardLV;

    //bank card list
    private List<BankCard> mBankCards;
    private BankCardAdapter mAdapter;

    /**
     * Holds the dialog from the most recent getBankCard call; the callbacks dismiss whichever
     * dialog is stored here.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bank_card);
        initView();
        initData();
    }

    private void initView() {
        mContentTitle = (TextView) findViewById(R.id.common_title_content);
        mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
        addBankCardButton = (RelativeLayout) findViewById(R.id.add_bank_card);
        bankCardLV = (ListView) findViewById(R.id.bank_card_list);
    }

    private void initData() {
        mContentTitle.setText("我的银行卡");
        mContentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addBankCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 must match the check in onActivityResult, or a finished add will
                // not trigger a reload.
                startActivityForResult(new Intent(MyBankCardActivity.this, AddBankCardActivity.class), 2);
            }
        });
        mBankCards = new ArrayList<>();
        mAdapter = new BankCardAdapter(this, mBankCards);
        bankCardLV.setAdapter(mAdapter);
        getBankCard();
    }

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

    private void getBankCard() {
        // Each call shows a new blocking dialog until the request finishes.
        dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(MyBankCardActivity.this));
        params.addQueryStringParameter("userId", new UserUtils(this).getUserId());
        HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/bankcard/findBankCard.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Dismissed before the code is checked, so the dialog closes on every parsed
                    // response.
                    dialog.dismiss();
                    // Only code 1 counts as an error; any other code is read as a card list under
                    // "data".
                    if (json.getInt("code") == 1) {
                        showToastShort(json.getString("message"));
                    } else {
                        // Clearing first keeps cards from an earlier load from appearing twice
                        // after a reload.
                        mBankCards.clear();
                        mBankCards.addAll(GsonTools.getClasses(json.getString("data"), BankCard.class));
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // A body that cannot be parsed, or lacks "code", "data" or "message", ends
                    // here with a toast.
                    e.printStackTrace();
                    dialog.dismiss();
                    showToastShort("解析异常");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure closes the dialog and shows the network-error message.
                dialog.dismiss();
                showToastShort(R.string.network_exception);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed: a cancelled add screen, or a result for another request code,
        // skips the reload.
        if(resultCode == RESULT_OK && requestCode == 2) {
            // Defaults to false, so a result without the extra does not reload.
            boolean cardAdded = data.getBooleanExtra("resf", false);
            if (cardAdded) {
                getBankCard();
            }
        }
    }

    /**
     * Only calls the base class; the list reloads through onActivityResult, not on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
