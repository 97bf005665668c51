/*
 * Confirmation screen that treats the passed OrderInfo list as one store's order. The first item
 * supplies the store name and store number, the user's name and phone come from UserUtils, and the
 * store address is fetched from the server. The payable total is summed over every item. Both
 * requests are built with MHttpUtils.obtain and kept in fields so onDestroy can recycle them.
 * submitOrders posts the list as JSON, then opens Pay with the returned amount and order number or
 * shows the server message in a MyDialog.
 */
package com.dorrorio.swd.activity.goods;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.userinfo.AddressListActivity;
import com.dorrorio.swd.adapter.ConfirmAdapterNew;
import com.dorrorio.swd.bean.Address;
import com.dorrorio.swd.bean.OrderInfo;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;
import com.dorrorio.swd.views.MyListView;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * 确认订单
 * @File ConfirmOrdersNewActivity.java
 */
public class ConfirmOrdersNewActivity extends BaseActivity {
    
    @SuppressWarnings("unused")
    private static final String TAG = ConfirmOrdersActivity.class
            .getSimpleName();
    /**
     * 返回ImageView
     */
    private ImageView mTitleBack;

    /**
     * 标题TextView
     */
    private TextView mTitleContent;

    /**
     * 订单
     */
    public static final String CONFIRM = "orderinfo";
    /**
     * 标识
     */
    public static final int TYPE = 1;
    /**
     * 意图
     */
    public static final String CONDIR_INTENT = "ConfirmOrdersActivity";

    /**
     * 选择地址意图码
     */
    private final int requestCode = 5;

    /**
     * Must hold at least one item, because initDeatil and getStoreAddress read index 0 and an
     * empty list would throw there.
     */
    private List<OrderInfo> orderInfos;

    private MyListView storeGoodsLV;
    private ConfirmAdapterNew adapterNew;

    /**
     * 提交订单时的加载对话框
     */
    private ProgressDialog dialog;
    private TextView total;
    private TextView pdStore;
    private TextView name;
    private TextView phone;
    private TextView storeAddress;
    private TextView storeName;

    /**
     * Held between obtain and onDestroy so the request can be recycled there; it stays null until
     * submitOrders runs.
     */
    private MHttpUtils submitHttpUtils;
    /**
     * Created by getStoreAddress during initData and released in onDestroy.
     */
    private MHttpUtils getStroeHttpUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_order_new);
        // Unchecked cast: the extra is assumed to be a serializable List of OrderInfo.
        orderInfos = (List<OrderInfo>) getIntent().getSerializableExtra(CONFIRM);
        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        total = (TextView) findViewById(R.id.total);
        storeName = (TextView) findViewById(R.id.store_name);
        pdStore = (TextView) findViewById(R.id.pd_store);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        storeAddress = (TextView) findViewById(R.id.store_address);
        storeGoodsLV = (MyListView) findViewById(R.id.store_goods_lv);
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleContent.setText("确认订单");
        // The adapter gets the same list object that is later serialized in submitOrders.
        adapterNew = new ConfirmAdapterNew(this, orderInfos);
        storeGoodsLV.setAdapter(adapterNew);
        initDeatil();
        showTotal();
    }

    private void initDeatil() {
        UserUtils userUtils = new UserUtils(this);
        // The store name is written to two views, taken from the first item only.
        storeName.setText(orderInfos.get(0).getStoreName());
        pdStore.setText(orderInfos.get(0).getStoreName());
        // Name and phone start as the logged-in user's values; onActivityResult can later replace
        // them with a picked address.
        name.setText(userUtils.getUserName());
        phone.setText(userUtils.getPhone());
        // The address request is fired during onCreate, so the store address line fills in
        // asynchronously.
        getStoreAddress();
    }

    /**
     * 计算并显示总计
     */
    private void showTotal() {
        // Adds each item's total price; for example 10 and 5.5 sum to 15.5 and show as "实付款 15.50
        // 元".
        BigDecimal bigDecimal = new BigDecimal(0);
        for (int i = 0; i < orderInfos.size(); i++) {
            bigDecimal = bigDecimal.add(orderInfos.get(i).getTotalPrice());
        }
        total.setText("实付款 " + bigDecimal.setScale(2).toString() + " 元");
    }

    private void getStoreAddress() {
        RequestParams params = new RequestParams();
        params = MHttpUtils
                .getDefaultParams(params, new SignSharedPreferences(this));
        // The first item's store number identifies the store, sent as a body parameter.
        params.addBodyParameter("storeNo", orderInfos.get(0).getStoreNo());
        // obtain only builds the request; nothing is sent until send() is called below.
        getStroeHttpUtils = MHttpUtils.obtain(this, "Dorrorio/store/getStoreInfo.do",
                params, new MHttpUtils.MHttpCallBack() {

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("code") == 0) {

                                // data is read as a string and parsed again, which accepts either
                                // a nested object or a JSON-encoded string.
                                JSONObject jsonObject = new JSONObject(json
                                        .getString("data"));

                                // Only code 0 updates the address line; other codes, parse errors
                                // and network failures leave it as laid out.
                                storeAddress.setText("门店地址："
                                        + jsonObject.getString("storeAddress"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
        getStroeHttpUtils.send();
    }

    public void submitOrders(View view) {
        // Reuses a dialog that is already showing, so a repeated tap does not stack a second one,
        // although a second request is still sent.
        if (dialog == null || !dialog.isShowing()) {
            dialog = ProgressDialog.show(this, "", getString(R.string.loading),
                    true);
        }
        RequestParams params = new RequestParams();
        params = MHttpUtils
                .getDefaultParams(params, new SignSharedPreferences(this));
        Gson gson = new Gson();
        // Unlike ConfirmOrdersActivity, the list travels as a body parameter rather than in the
        // query string.
        params.addBodyParameter("orderList", gson.toJson(orderInfos));
        submitHttpUtils = MHttpUtils.obtain(this, "Dorrorio/order/addOrder.do", params, new MHttpUtils.MHttpCallBack() {

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, result);
                try {
                    JSONObject json = new JSONObject(result);
                    // The dialog is closed before the code is checked, so both the Pay branch and
                    // the message branch run without it.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String[] objects = {
                                data.getString("amount"),
                                data.getString("orderNo")
                        };
                        goPay(objects);
                    } else {
                        // A non-zero code shows the server's message in a MyDialog whose OK button
                        // has no listener and only closes it.
                        MyDialog.Builder builder = new MyDialog.Builder(
                                ConfirmOrdersNewActivity.this);
                        builder.setMessage(json.getString("message"));
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure only closes the dialog; no message is shown.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showToastShort(R.string.network_exception);
            }
        });
        submitHttpUtils.send();
    }

    /**
     * Does not dismiss the dialog itself; onSuccess has already done so before calling this.
     */
    private void goPay(String[] params) {
        Intent intent = new Intent(this, Pay.class);
        intent.putExtra("order", params);
        startActivity(intent);
        finish();
    }

    /**
     * 选择地址
     *
     * @param view
     */
    public void selectAddress(View view) {
        Intent requestIntent = new Intent(this, AddressListActivity.class);
        requestIntent.putExtra("AddressListActivity",
                TYPE);
        startActivityForResult(requestIntent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 5 with data is handled.
        if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null) {
            Address address = (Address) data.getSerializableExtra(CONDIR_INTENT);
            // Only the person and phone are copied to the views; the Address object is not kept.
            name.setText(address.getPerson());
            phone.setText(address.getPhone());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request is recycled and its field cleared, and a null field means that request was
        // never created.
        if (getStroeHttpUtils != null) {
            getStroeHttpUtils.recycle();
            getStroeHttpUtils = null;
        }
        if (submitHttpUtils != null) {
            submitHttpUtils.recycle();
            submitHttpUtils = null;
        }
    }
}
