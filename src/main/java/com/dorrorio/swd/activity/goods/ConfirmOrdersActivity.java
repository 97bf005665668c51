/*
 * Shows an order-confirmation screen for the OrderInfo list passed in the launching Intent under
 * CONFIRM, lists the items through ConfirmAdapter and displays their summed price. The consignee
 * address can come from a server lookup of the default address or from AddressListActivity through
 * onActivityResult. Both paths store it in mAddress and then call showAddress to refresh the
 * header. submitOrders posts the whole list as JSON and, when the reply code is 0, hands the
 * returned amount and order number to Pay and closes this screen. The progress dialog is created
 * in submitOrders and dismissed in each branch of that request's callbacks.
 */
package com.dorrorio.swd.activity.goods;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.userinfo.AddressListActivity;
import com.dorrorio.swd.adapter.ConfirmAdapter;
import com.dorrorio.swd.bean.Address;
import com.dorrorio.swd.bean.OrderInfo;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

/**
 * 确认订单
 * @File ConfirmOrdersActivity.java
 */
public class ConfirmOrdersActivity extends BaseActivity {
    
    /**
     * Log tag used for the raw server reply printed in submitOrders.
     */
    @SuppressWarnings("unused")
    private static final String TAG=ConfirmOrdersActivity.class.getSimpleName();
    /**
     * 返回ImageView
     */
    private ImageView                       mTitleBack;
    
    /**
     * 标题TextView
     */
    private TextView                        mTitleContent;
    
    /**
     * 订单
     */
    public static final String CONFIRM =    "orderinfo";
    /**
     * 标识
     */
    public static final int TYPE       =    1;
    /**
     * 意图
     */
    public static final String CONDIR_INTENT        =   "ConfirmOrdersActivity";
    
    /**
     * 选择地址意图码
     */
    private final int                       requestCode=5;
    
    /**
     * 收货人
     */
    private TextView                        addressName;
    
    /**
     * 收货地址
     */
    private TextView                        consigneeAddress;
    
    /**
     * Read from the Intent in onCreate and shared by the adapter, the total in initData and the
     * JSON body in submitOrders; it must be non-null, since initData calls size() on it.
     */
    private List<OrderInfo>                 orderInfos;
    
    private double                          total=0;
    private TextView                totalMoney;
    private ListView                        goodsLV;
    private ConfirmAdapter                  adapter;
    
    /**
     * 默认提示
     */
    private TextView            selectAddressTip;
    
    /**
     * 用户地址
     */
    private Address                         mAddress;
    
    /**
     * 提交订单时的加载对话框
     */
    private ProgressDialog                  dialog;
    private String                          storeNameStr;//商铺名
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // The list must be read before initView and initData run, because initData builds the
        // adapter and the total from it, and the views must be bound before initData sets their
        // listeners and text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_orders);
        // Unchecked cast: the extra is assumed to hold a serializable List of OrderInfo.
        orderInfos=(List<OrderInfo>) getIntent().getSerializableExtra(CONFIRM);
        initView();
        initData();
    }
    
    private void initView()
    {
        mTitleBack=(ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent=(TextView) findViewById(R.id.common_title_content);
        addressName=(TextView) findViewById(R.id.address_name);
        consigneeAddress=(TextView) findViewById(R.id.consignee_address);
        selectAddressTip=(TextView) findViewById(R.id.select_address_tip);
        goodsLV=(ListView) findViewById(R.id.goods_lv);
        totalMoney=(TextView) findViewById(R.id.total_money);
    }
    
    private void initData()
    {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick( View v )
            {
                finish();
            }
        });
        mTitleContent.setText("确认订单");
        adapter=new ConfirmAdapter(this, orderInfos);
        // The adapter forwards clicks on a row's button with both the position and the item
        // position, and onItemClick decides what to open.
        adapter.setOnOrderClickHelper(new ConfirmAdapter.OnOrderClickHelper() {
            
            @Override
            public void onClick( View v, int position, int itemPosition )
            {
                onItemClick(v, position, itemPosition);
            }
            
        });
        goodsLV.setAdapter(adapter);
        // Sums each item's getTotalPrice, then rounds half-up to two decimals; for example 12.345
        // plus 0.5 gives 12.845, shown as "12.85 元", and an empty list shows "0.00 元".
        BigDecimal bg=new BigDecimal(0.0);
        for ( int i=0; i<orderInfos.size(); i++ )
        {
            bg=bg.add(orderInfos.get(i).getTotalPrice());
        }
        totalMoney.setText(bg.setScale(2, BigDecimal.ROUND_HALF_UP).toString()+" 元");
    }
    
    /**
     * 获取默认收货地址
     */
    private void getDefaultAddress()
    {
        // Builds the common parameters from MHttpUtils.getDefaultParams first, then adds the user
        // id and defaultAddress=1 to ask for the default address only.
        RequestParams params=new RequestParams();
        params=MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addQueryStringParameter("userId", new UserUtils(this).getUserId());
        params.addQueryStringParameter("defaultAddress", "1");
        HttpUtils utils=new HttpUtils(AppConfig.TIME_OUT);
        utils.send(
                HttpRequest.HttpMethod.POST,
                AppConfig.SERVICE_HOST + "Dorrorio/ConsigneeAddress/findConsigneeAddress.do",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json=new JSONObject(responseInfo.result);
                            // Only code 0 replaces mAddress; any other code or a parse error keeps
                            // the previous value.
                            if(json.getInt("code")==0){
                                mAddress=GsonTools.getClass(json.getString("data"), Address.class);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after success, error code and parse failure alike, so the header
                        // always reflects whatever mAddress now holds.
                        showAddress();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On network failure the header is still refreshed, which shows the
                        // select-address tip if no address is held.
                        showAddress();
                    }
                }
        );
    }
    
    /**
     * 显示地址信息
     */
    private void showAddress()
    {
        // With no address, the tip is shown and the name and address views keep their current
        // text.
        if( mAddress!=null )
        {
            selectAddressTip.setVisibility(View.GONE);
            addressName.setText(mAddress.getPerson());
            // Carets are removed from the stored address before display, so "A^B" shows as "AB".
            consigneeAddress.setText(mAddress.getConsigneeAddress().replaceAll("\\^", ""));
        }else{
            selectAddressTip.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 列表项右侧按钮点击事件
     * @param v
     * @param position
     * @param itemPosition
     */
    private void onItemClick( View v,int position,int itemPosition )
    {
				// Only position TYPE (1) opens DispatchingWay, with TYPE as request code.
				// onActivityResult only reacts to request code 5, so that screen's result is not
				// read; other positions do nothing.
				switch (position) {
				case TYPE:
					//配货方式
					Intent dispatchingWayInent=new Intent(this,DispatchingWay.class);
					startActivityForResult(dispatchingWayInent, TYPE);
					break;

				default:
					break;
				}
    }
    
    public void submitOrders( View view )
    {
        // Indeterminate, non-cancelable dialog shown until the request's callbacks finish.
        dialog=ProgressDialog.show(this, "", getString(R.string.loading), true);
        RequestParams params=new RequestParams();
        params=MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        Gson gson=new Gson();
        // The full item list is serialized with Gson and sent as a query-string parameter.
        params.addQueryStringParameter("orderList", gson.toJson(orderInfos));
        HttpUtils utils=new HttpUtils(AppConfig.TIME_OUT);
        utils.send(
                HttpRequest.HttpMethod.POST,
                AppConfig.SERVICE_HOST + "Dorrorio/order/addOrder.do",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i(TAG, responseInfo.result);
                        try {
                            JSONObject json=new JSONObject(responseInfo.result);
                            if(json.getInt("code")==0){
                                JSONObject data=json.getJSONObject("data");
                                // Amount and order number are passed on as a two-element String
                                // array, in that order.
                                String[] objects={data.getString("amount"),data.getString("orderNo")};
                                goPay(objects);
                            }else{
                                dialog.dismiss();
                                // A non-zero code shows the server's message and keeps the user on
                                // this screen so the order can be resubmitted.
                                showToastShort(json.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure closes the dialog and shows a generic network error
                        // instead of a server message.
                        dialog.dismiss();
                        showToastShort(R.string.network_exception);
                    }
                }
        );
    }
    
    private void goPay( String[] params )
    {
        Intent intent=new Intent(this, Pay.class);
        intent.putExtra("order", params);
        // The dialog is dismissed before this activity finishes, so it is not left attached to a
        // closed window.
        dialog.dismiss();
        startActivity(intent);
        finish();
    }
    
    /**
     * 选择地址
     * @param view
     */
    public void selectAddress( View view )
    {
        Intent requestIntent=new Intent(this, AddressListActivity.class);
        // Passes TYPE under the key "AddressListActivity"; request code 5 is what onActivityResult
        // matches to read the chosen address.
        requestIntent.putExtra("AddressListActivity", TYPE);
        startActivityForResult(requestIntent, requestCode);
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // A cancelled pick, a result for any other request code or a null Intent leaves mAddress
        // unchanged.
        if(resultCode==RESULT_OK && requestCode==this.requestCode && data!=null){
            // The chosen address comes back under CONDIR_INTENT and replaces any address loaded
            // from the server.
            mAddress=(Address) data.getSerializableExtra(CONDIR_INTENT);
            showAddress();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
