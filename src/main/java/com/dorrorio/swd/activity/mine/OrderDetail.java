/*
 * Shows one order's details: it posts the order number from the "order_id" extra to the order info
 * service, parses the "data" array into OrderL items and fills the screen from them. The first
 * item supplies the shared fields (logistics state, store, order number, creation time, consume
 * code and its QR image), while the whole list feeds the item list, whose rows open the goods
 * detail screen. The request helper is kept in a field so onDestroy can recycle it.
 */
package com.dorrorio.swd.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.adapter.OrderDetailAdapterNew;
import com.dorrorio.swd.bean.OrderL;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.QRImageUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.views.MyListView;

import java.util.List;

import org.json.JSONObject;

public class OrderDetail extends BaseActivity{
    private ImageView mTitleBack;
    private ImageView qrData;
    private TextView mTitleContent;
    private MyListView myListView;
    private TextView logisticsStatus;
    private TextView storeAddress;
    private TextView orderNo;
    private TextView orderCreateTime;
    private TextView qrValidate;
    private List<OrderL> orderL;
    /**
     * Extra key under which the caller passes the order number; it matches the key MyOrdersNew
     * writes.
     */
    public static final String TYPE_INTENT = "order_id";
    private String orderno;
    /**
     * Request helper created in getOrderInfo and released in onDestroy.
     */
    private MHttpUtils getOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        orderno = getIntent().getStringExtra(TYPE_INTENT);
        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        qrData = (ImageView) findViewById(R.id.qr_validate_data);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        logisticsStatus = (TextView) findViewById(R.id.logistics_status);
        storeAddress = (TextView) findViewById(R.id.store_address);
        orderNo = (TextView) findViewById(R.id.order_number);
        orderCreateTime = (TextView) findViewById(R.id.create_time);
        qrValidate = (TextView) findViewById(R.id.validate_code);
        myListView = (MyListView) findViewById(R.id.order_detail);

    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              OrderDetail.this.finish();
            }
        });

        mTitleContent.setText("订单详情");
        getOrderInfo();
    }

    private void getOrderInfo(){
        // The request is sent only when the extra is not the empty string; otherwise the screen
        // keeps its layout defaults.
        if(!"".equals(orderno)){
            RequestParams params = new RequestParams();
            params = MHttpUtils.getDefaultParams(params,new SignSharedPreferences(this));
            params.addBodyParameter("orderNo",orderno);
            // obtain builds the request with the signed default parameters plus orderNo, and
            // nothing is sent until send() is called below.
            getOrderInfo = MHttpUtils.obtain(this, "Dorrorio/order/findOrderInfo.do", params, new MHttpUtils.MHttpCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A non-zero code shows the server's "message" text; a parse error or an
                        // empty list reaching showOrderInfo shows a generic retry toast instead.
                        if (json.getInt("code") == 0) {
                            orderL = GsonTools.getClasses(json.getString("data"), OrderL.class);
                            showOrderInfo();
                        } else {
                            OrderDetail.this.showToastShort(json.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        OrderDetail.this.showToastShort("请稍后重试");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    OrderDetail.this.showToastShort(R.string.network_exception);
                }
            });
            getOrderInfo.send();

        }
    }

    /**
     * Requires at least one item in orderL, since every header field reads element 0.
     */
    private void showOrderInfo(){
        // States 0 to 7 map to messages from unpaid through completed; any other value leaves the
        // status text as set in the layout.
        switch (orderL.get(0).getLogisticState()){
            case 0:
                logisticsStatus.setText("您还未付款.");
                break;
            case 1:
                logisticsStatus.setText("您的订单已付款，等待检货");
                break;
            case 2:
                logisticsStatus.setText("您的订单已拣货，等待打包");
                break;
            case 3:
                logisticsStatus.setText("您的订单已打包，等待出货");
                break;
            case 4:
                logisticsStatus.setText("您的订单已出货，等待配送");
                break;
            case 5:
                logisticsStatus.setText("您的订单已配送，等待送达");
                break;
            case 6:
                logisticsStatus.setText("您的订单已送达，等待领取");
                break;
            case 7:
                logisticsStatus.setText("您的订单已完成");
                break;
        }
        OrderDetailAdapterNew adapterNew = new OrderDetailAdapterNew(this,orderL);
        myListView.setAdapter(adapterNew);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    Intent intent = new Intent(OrderDetail.this, GoodsDetailActivity.class);
                    // getGenusId is parsed into an Integer for the "goods_id" extra; a value that
                    // cannot be parsed is caught and shown as a retry toast.
                    intent.putExtra("goods_id",Integer.valueOf(orderL.get(position).getGenusId()));
                    intent.putExtra("path",1534);
                    startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    OrderDetail.this.showToastShort("请稍后重试");
                }

            }
        });
        // Store address and store name are joined with no separator after the address label.
        storeAddress.setText("门店地址："+orderL.get(0).getStoreaddress()+orderL.get(0).getStorename());
        BitmapUtils utils = new BitmapUtils(this, AppConfig.getDiskCacheDir(this, "goods"));
        utils.configDefaultLoadFailedImage(R.mipmap.default_img);
        utils.configDefaultLoadingImage(R.mipmap.default_img);
        orderNo.setText(orderL.get(0).getOrderno());
        orderCreateTime.setText(orderL.get(0).getCreatetime());
        qrValidate.setText(orderL.get(0).getConsumeno());
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
        // The QR image encodes the order's consume number, with the app icon bitmap handed to
        // QRImageUtils along with it.
        QRImageUtils qeutils = new QRImageUtils(orderL.get(0).getConsumeno(),bitmap);
        qrData.setImageBitmap(qeutils.createQRImage());

    }
    /**
     * Releases the request helper if one was created, so a pending response is not tied to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(getOrderInfo != null){
            getOrderInfo.recycle();
            getOrderInfo = null;
        }
    }

}
