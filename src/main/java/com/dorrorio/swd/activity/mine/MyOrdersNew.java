/*
 * Shows the signed-in user's orders as a pull-to-refresh list, filtered by a row of state tabs and
 * fetched page by page from the order service. A fresh load (getOrder) runs on every resume, on
 * every tab change and on pull-down; it resets to page 1, clears the shared sorted map and builds
 * a new adapter over it. Pull-up calls loadNextPage, which merges the next page into that same
 * map. The isRefresing flag and the list's refresh indicator are shared by both paths, and each
 * callback clears the flag and ends the indicator when it finishes.
 */
package com.dorrorio.swd.activity.mine;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.dorrorio.swd.adapter.OrderAdapterNew;
import com.dorrorio.swd.bean.ResultOrder;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class MyOrdersNew extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private LinearLayout mButton;
    private ImageView mContentBack;
    private TextView mContentTitle;
    private PullToRefreshListView lv_orders;
    private Button[] mButtons;
    private final int mDefaultPosition = 0;
    /**
     * Index of the selected tab, which is also the state filter sent to the server; 0 sends no
     * "states" parameter, any other index is sent as its decimal string.
     */
    private int mCurrentPosition;
    private OrderAdapterNew adapterNew;
    private HttpUtils utils;
    /**
     * Orders keyed by the map keys in the "data" object of the response; the same instance is
     * handed to the adapter, so clearing or merging here changes what the list draws after
     * notifyDataSetChanged.
     */
    private TreeMap<String, List<ResultOrder>> orderMap;
    private static final String  FINDALLORDERS = "Dorrorio/order/findOrder.do";
    private ProgressDialog dialog;
    /**
     * Guards against starting a second request while one from a pull gesture is still running.
     */
    private boolean isRefresing = false;
    /**
     * Last page merged into orderMap; page size is fixed at 10.
     */
    private int currentPage = 1;
    /**
     * Order count reported by the server's "total" field on the last fresh load; pull-up only
     * fetches more while this exceeds the adapter's count.
     */
    private int amountSize = 0;

    /**
     * Reads the starting tab from the "order_position" extra before the views exist; the first
     * fetch is left to onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_new);
        mCurrentPosition = getIntent().getIntExtra("order_position",mDefaultPosition);
        initView();
        initData();
    }

    private void initView() {
        utils = new HttpUtils(AppConfig.TIME_OUT);
        mContentTitle = (TextView) findViewById(R.id.common_title_content);
        mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
        mButton = (LinearLayout) findViewById(R.id.ly_button);
        // One slot per child of the button row, so the layout decides how many tabs there are and
        // each child must be a Button for the cast below.
        mButtons = new Button[mButton.getChildCount()];
        lv_orders = (PullToRefreshListView) findViewById(R.id.lv_orders);
        // BOTH enables pull-down (fresh load) and pull-up (next page).
        lv_orders.setMode(PullToRefreshBase.Mode.BOTH);
        lv_orders.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
        lv_orders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Starts a fresh load unless one is already running; when busy it just closes the
            // refresh indicator after one second and clears the flag.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(!isRefresing){
                    isRefresing = true;
                    getOrder();
                }else{
                    lv_orders.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lv_orders.onRefreshComplete();
                        }
                    }, 1000);
                    isRefresing = false;
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads one more page only when not busy and the server total exceeds what is
                // shown; otherwise the indicator is closed after one second. Example: total 25
                // with 10 shown loads page 2, while total 10 with 10 shown does nothing.
                if(!isRefresing){
                    isRefresing = true;
                    if(adapterNew != null && amountSize>adapterNew.getCount()){
                        loadNextPage();
                    }else{
                        lv_orders.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lv_orders.onRefreshComplete();
                            }
                        }, 1000);
                        isRefresing = false;

                    }
                }else{
                    lv_orders.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lv_orders.onRefreshComplete();
                        }
                    }, 1000);
                    isRefresing = false;
                }

            }
        });
        // The tag holds the tab index that onClick reads back and compares with mCurrentPosition.
        for (int i=0; i<mButtons.length; i++) {
            mButtons[i] = (Button) mButton.getChildAt(i);
            mButtons[i].setOnClickListener(this);
            mButtons[i].setTag(i);
        }

    }

    /**
     * Requests page currentPage + 1 with the same state filter and page size as getOrder, without
     * showing the progress dialog.
     */
    private void loadNextPage() {
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params,new SignSharedPreferences(MyOrdersNew.this));
        if(mCurrentPosition != 0){
            params.addBodyParameter("states",String.valueOf(mCurrentPosition));
        }
        params.addBodyParameter("pageSize","10");
        params.addBodyParameter("pageNo",String.valueOf(currentPage+1));
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/order/findOrder.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (json.getInt("code") == 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String,List<ResultOrder>>>(){}.getType();
                        Map<String, List<ResultOrder>> map = gson.fromJson(json.getString("data"), type);
                        // putAll merges into the existing sorted map; a key that is already
                        // present has its list replaced rather than duplicated.
                        orderMap.putAll(map);
                        // The page counter only advances when the server answers with code 0, so a
                        // failed page is asked for again on the next pull-up.
                        currentPage++;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    isRefresing = false;
                    // Runs whether or not parsing succeeded, so the flag and indicator are always
                    // reset; adapterNew is expected to exist because pull-up checks it before
                    // calling here.
                    adapterNew.notifyDataSetChanged();
                    lv_orders.onRefreshComplete();
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                isRefresing = false;
                lv_orders.onRefreshComplete();
                MyOrdersNew.this.showToastShort(R.string.network_exception);
            }
        });
    }

    private void initData() {
        mContentTitle.setText(R.string.my_orders);
        mContentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrdersNew.this.finish();
            }
        });
        // keys sorted in descending order
        orderMap = new TreeMap<String, List<ResultOrder>>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Reversed natural string order, so keys are compared character by character: "9"
                // sorts before "10", and "20" before "100".
                return rhs.compareTo(lhs);
            }
        });
        lv_orders.setOnItemClickListener(this);
        // Highlights the tab given by the intent; an index outside the button row would throw
        // here.
        mButtons[mCurrentPosition].setSelected(true);
        mButtons[mCurrentPosition].setTextColor(Color.rgb(240,152,61));
    }

    /**
     * Moves the highlight from the old tab to pos, stores pos as the new filter and reloads from
     * page 1.
     */
    private void setSelected(int pos){
        mButtons[mCurrentPosition].setSelected(false);
        mButtons[mCurrentPosition].setTextColor(Color.rgb(0, 0, 0));
        mButtons[pos].setSelected(true);
        mButtons[pos].setTextColor(Color.rgb(240,152,61));
        mCurrentPosition = pos;
        getOrder();
    }
    /**
     * Fresh load: shows a non-cancelable... progress dialog, fetches page 1 and replaces both the
     * map contents and the adapter on success.
     */
    private void getOrder(){
        dialog = ProgressDialog.show(MyOrdersNew.this,"",MyOrdersNew.this.getString(R.string.loading), true);
        // Resetting here makes any later loadNextPage ask for page 2.
        currentPage = 1;
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params,new SignSharedPreferences(MyOrdersNew.this));
        if(mCurrentPosition != 0){
            params.addBodyParameter("states",String.valueOf(mCurrentPosition));
        }
        params.addBodyParameter("pageSize","10");
        params.addBodyParameter("pageNo",String.valueOf(currentPage));
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/order/findOrder.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (json.getInt("code") == 0) {
                        // total is optional in the response; without it amountSize keeps its
                        // previous value.
                        if(json.has("total")){
                            amountSize = json.getInt("total");
                        }
                        // The map is cleared only after a code-0 reply, so a failed reload leaves
                        // the previous orders on screen.
                        orderMap.clear();
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String,List<ResultOrder>>>(){}.getType();
                        Map<String, List<ResultOrder>> map = gson.fromJson(json.getString("data"), type);

                        orderMap.putAll(map);
                        adapterNew = new OrderAdapterNew(MyOrdersNew.this,orderMap);
                        lv_orders.setAdapter(adapterNew);
                        if(dialog!= null){
                            dialog.dismiss();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    isRefresing = false;
                    // The adapter is still null if the very first load failed, hence the check
                    // before notifying.
                    if(adapterNew != null){
                        adapterNew.notifyDataSetChanged();
                    }
                    lv_orders.onRefreshComplete();
                    if(dialog!= null){
                        dialog.dismiss();
                    }
                }


            }

            // On network failure the dialog, flag and indicator are all reset and a network error
            // toast is shown.
            @Override
            public void onFailure(HttpException e, String s) {
                if(dialog!= null){
                    dialog.dismiss();
                }
                MyOrdersNew.this.showToastShort(R.string.network_exception);
                isRefresing = false;
                lv_orders.onRefreshComplete();
            }
        });
    }
    /**
     * Clicking the tab that is already selected does nothing; any other tab switches and reloads.
     */
    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        if(position!=mCurrentPosition){
            setSelected(position);
        }
    }

    /**
     * Opens the detail screen for the clicked order, passing its key as the "order_id" extra that
     * OrderDetail reads.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("MyOrderNew","position---------"+position);
        try {

            // Keys come out in the map's descending order; position - 1 maps list row 1 to the
            // first key, and a position outside the keys is caught below and shown as a retry
            // toast.
            Object[] objects = orderMap.keySet().toArray();
            Intent intent = new Intent(MyOrdersNew.this,OrderDetail.class);
            intent.putExtra("order_id", (String) objects[position - 1]);
            MyOrdersNew.this.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            showToastShort("稍后再试");
        }

    }

    /**
     * Reloading on every resume keeps the list current after returning from OrderDetail, and also
     * performs the first load after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getOrder();
    }
}
