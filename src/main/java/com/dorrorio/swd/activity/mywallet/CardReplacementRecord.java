/*
 * Fetches the user's exchange records and shows them in a list. initData sets the title and the
 * back button, then calls getExchangeRecord. That method posts the user id and state "1" to the
 * record endpoint. On code 0 it parses the "data" string with GsonTools into Exchange objects and
 * binds a new ExchangeAdapter. No progress dialog is shown while the request runs.
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.adapter.ExchangeAdapter;
import com.dorrorio.swd.bean.Exchange;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * replacement record
 *
 */
public class CardReplacementRecord extends BaseActivity{

    private ImageView mTitleBack;
    private TextView mTitleContent;

    //list view
    private ListView recordListView;

    /**
     * Created only after a successful response, so the list stays empty until data arrives.
     */
    private ExchangeAdapter exchangeAdapter;
    private List<Exchange> exchanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_replacement_record);
        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        recordListView = (ListView) findViewById(R.id.replacement_record_list);
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleContent.setText("置换记录");

        getExchangeRecord();
    }

    /**
     * get exchange record
     */
    private void getExchangeRecord() {
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addQueryStringParameter("userId", new UserUtils(this).getUserId());
        params.addQueryStringParameter("state", "1");
        HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/exchangeMoney/findExchangeRecord.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // A non-zero code leaves the list empty and shows no message.
                    if (json.getInt("code") == 0) {
                        exchanges = GsonTools.getClasses(json.getString("data"), Exchange.class);
                        // If GsonTools returns null, no adapter is bound and the list stays empty.
                        if (exchanges != null) {
                            exchangeAdapter = new ExchangeAdapter(CardReplacementRecord.this, exchanges);
                            recordListView.setAdapter(exchangeAdapter);
                        }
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
