/*
 * Shows the user's wallet records in a pull-to-refresh list, keeping only entries whose extract
 * type is 2, and loads them from the server in pages of 10. getRecord reloads the first page and
 * replaces the list; it runs on every resume and on pull-down. loadNextPage appends the next page
 * on pull-up, but only while the server total is larger than what the adapter holds. The records
 * list is shared with RecordAdapter, so both loaders change it and then call notifyDataSetChanged.
 * The isRefresing flag, currentPage and amountSize are the shared state that gates pull gestures
 * and tracks paging.
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.adapter.RecordAdapter;
import com.dorrorio.swd.bean.Record;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 全部记录
 *
 */
public class AllRecord extends BaseActivity {
    private ImageView mContentBack;
    private TextView mContentTitle;
    private PullToRefreshListView record_lv;
    private RecordAdapter adapter;
    /**
     * Backing list given to RecordAdapter; it holds only records with extract type 2, so it can be
     * shorter than the number of records the server has returned.
     */
    private List<Record> records;
    //开关
    private boolean isRefresing = false;
    //当前页
    private int currentPage = 1;
    //数量总数
    private int amountSize = 0;
    /**
     * A single HttpUtils instance, created in onCreate and reused for every page request.
     */
    private HttpUtils utils;
    /**
     * Progress dialog shown in getRecord's onStart and dismissed in its completion callbacks;
     * loadNextPage does not use it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record);
        utils = new HttpUtils(AppConfig.TIME_OUT);
        initView();
        initData();
    }

    private void initView() {
        mContentBack = (ImageView) this.findViewById(R.id.common_title_left_back);
        mContentTitle = (TextView) this.findViewById(R.id.common_title_content);
        record_lv = (PullToRefreshListView) this.findViewById(R.id.record_lv);
    }

    private void initData() {
        /**顶部返回*/
        mContentBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AllRecord.this.finish();
            }
        });
        mContentTitle.setText("全部记录");
        records = new ArrayList<Record>();

        adapter = new RecordAdapter(this, records);
        record_lv.setAdapter(adapter);
        // BOTH allows pull-down (reload from page 1) and pull-up (next page); the label set next
        // applies only to the pull-up footer.
        record_lv.setMode(PullToRefreshBase.Mode.BOTH);
        record_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        record_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<
                ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // If a request is already running, the gesture starts nothing: the spinner is
                // closed after 1000 ms and the flag is cleared at once, so the next pull can start
                // a request.
                if (!isRefresing) {
                    isRefresing = true;
                    getRecord();
                } else {
                    record_lv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            record_lv.onRefreshComplete();
                        }
                    }, 1000);
                    isRefresing = false;
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isRefresing) {
                    isRefresing = true;
                    // More pages are fetched only while the server total is larger than the
                    // adapter count; for example, a total of 25 with 10 rows shown loads page 2,
                    // while a total of 10 with 10 rows just closes the spinner after a second.
                    if (amountSize > adapter.getCount()) {
                        loadNextPage();
                    } else {
                        record_lv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                record_lv.onRefreshComplete();
                            }
                        }, 1000);
                        isRefresing = false;
                    }
                } else {
                    record_lv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            record_lv.onRefreshComplete();
                        }
                    }, 1000);
                    isRefresing = false;
                }
            }
        });


    }

    /**
     * Asks for page currentPage + 1 with 10 records per page; currentPage moves forward only on a
     * code 0 answer, so a rejected or failed request asks for the same page again next time.
     */
    private void loadNextPage() {
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addBodyParameter("pageSize", "10");
        params.addBodyParameter("pageNo", String.valueOf(currentPage + 1));
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/wallet/findRecord.do",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            switch (json.getInt("code")) {
                                case 0:
                                    List<Record> rs = GsonTools.getClasses(json.getString("data"), Record.class);
                                    for (Record r : rs) {
                                        // Only records with extract type 2 are appended; the rest
                                        // of the page is dropped.
                                        if (r.getExtractType() == 2) {
                                            records.add(r);
                                        }
                                    }
                                    currentPage++;
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // After any HTTP response, whatever the parse result, the flag is
                            // cleared, the adapter is refreshed and the spinner is closed, so the
                            // list does not stay in its loading state.
                            isRefresing = false;
                            adapter.notifyDataSetChanged();
                            record_lv.onRefreshComplete();
                        }


                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure clears the flag and closes the spinner without a toast
                        // and without changing currentPage.
                        isRefresing = false;
                        record_lv.onRefreshComplete();
                    }
                });
    }


    private void getRecord() {
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addBodyParameter("pageSize", "10");
        // currentPage is reset to 1 before the request is built, so later next-page calls count on
        // from the first page.
        currentPage = 1;
        params.addBodyParameter("pageNo", String.valueOf(currentPage));
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/wallet/findRecord.do", params,
                new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                dialog = ProgressDialog.show(AllRecord.this, "", getString(R.string.loading), true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            // total is stored only when present; otherwise amountSize keeps the
                            // value from an earlier load, which is 0 on the first one.
                            if (jsonObject.has("total")) {
                                amountSize = jsonObject.getInt("total");
                            }
                            // The list is cleared only after a code 0 answer, so a code 1 answer
                            // keeps the previous records on screen.
                            records.clear();
                            List<Record> rs = GsonTools.getClasses(jsonObject.getString("data"), Record.class);
                            for (Record r : rs) {
                                if (r.getExtractType() == 2) {
                                    records.add(r);
                                }
                            }
                            break;
                        case 1:
                            showToastShort(jsonObject.getString("message"));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isRefresing = false;
                    adapter.notifyDataSetChanged();
                    record_lv.onRefreshComplete();
                    // Dismissing here closes the dialog opened in onStart after any server
                    // response.
                    dialog.dismiss();
                }
            }

            /**
             * 请求失败
             */
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                showToastShort(R.string.network_exception);
                isRefresing = false;
                record_lv.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes to the foreground, including right after onCreate, so
        // the first page is reloaded and the list replaced.
        getRecord();
    }

}
