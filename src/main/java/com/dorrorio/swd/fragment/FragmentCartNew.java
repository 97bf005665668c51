/*
 * Shows the user's cart grouped by store and lets them either check out the selected items or, in
 * edit mode, delete them. Cart data is fetched on every resume into the static cartMaps (store
 * number to item list), which CartAdapterNew displays. Selection state is the public static mapMap
 * (store index to item index to checked). showTop reads it to total prices, goConfirm to validate,
 * and goConfirmActivity and deleteSelectCart to build orders or delete ids. Store indices are
 * resolved by position in cartMaps' key order, so both maps must describe the same data load.
 */
package com.dorrorio.swd.fragment;

import com.dorrorio.swd.AppConfig;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.goods.ConfirmOrdersNewActivity;
import com.dorrorio.swd.adapter.CartAdapterNew;
import com.dorrorio.swd.bean.Cart;
import com.dorrorio.swd.bean.OrderInfo;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.BeanCopy;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentCartNew extends Fragment implements AdapterView.OnItemClickListener {
    private ImageView mTitleBack;
    private TextView mContentTitle,mTitleRight;
    /**
     * These are static so that the static showTop can write the totals without a fragment
     * instance.
     */
    private static TextView  total,amount;
    private PullToRefreshListView listView;
    private CartAdapterNew adapterNew;
    /**
     * A HashMap keyed by store number. Its iteration order, taken through keySet().toArray(), is
     * what turns a store index from mapMap into a store key.
     */
    private static Map<String,List<Cart>> cartMaps;
    public static Map<Integer, Map<Integer, Boolean>> mapMap;
    public static CheckBox checkAll;
    private Button go_confirm;
    private LinearLayout moneyBox;
    private String imei;
    /**
     * Being static, the edit flag outlives this fragment instance; onResume turns edit mode off
     * again.
     */
    private static boolean isEdit =false;//判断是否进入编辑状态
    private TextView nullTip;
    //获取购物车
    private final String  CART_URL = "Dorrorio/commodity/findAlltrolley.do";
    //删除购物车商品
    private final String  DELETE_URL = "Dorrorio/commodity/batchDeleteGoods.do";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_new, container, false);
        // The device id is passed to the adapter. getDeviceId needs the phone-state permission at
        // runtime.
        imei = (( TelephonyManager ) getActivity().getSystemService(Context.TELEPHONY_SERVICE )).getDeviceId();
        return view;
    }

    /**
     * Views are looked up through getView(), so initView must run after onCreateView has returned
     * the view, and initData must run after initView has filled the fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }
    private void initView(){
        mTitleBack = (ImageView) getView().findViewById(R.id.common_title_left_back);
        mContentTitle = (TextView) getView().findViewById(R.id.common_title_content);
        mTitleRight = (TextView) getView().findViewById(R.id.common_title_right);
        total = (TextView) getView().findViewById(R.id.total);
        amount = (TextView) getView().findViewById(R.id.amount);
        listView = (PullToRefreshListView) getView().findViewById(R.id.cart_listview);
        checkAll = (CheckBox) getView().findViewById(R.id.check_all);
        go_confirm = (Button) getView().findViewById(R.id.go_confirm);
        moneyBox = (LinearLayout) getView().findViewById(R.id.moneyBox);
        nullTip = (TextView) getView().findViewById(R.id.null_tip);
    }
    private void initData(){
        mTitleBack.setVisibility(View.GONE);
        mContentTitle.setText("购物车");
        mTitleRight.setText("编辑");
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit();
            }
        });

        // Replaces the shared selection map, so any selection held from an earlier instance is
        // discarded.
        mapMap = new HashMap<>();

        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllGoods();
            }
        });

        go_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goConfirm();
            }
        });

        // Created once and later cleared and refilled in getCartData, never replaced, because the
        // adapter keeps this same map reference.
        cartMaps = new HashMap<>();

        //listview的适配器
        adapterNew = new CartAdapterNew(getActivity(),cartMaps,imei);
        listView.setAdapter(adapterNew);
        // Records each store checkbox's state by position, then syncs the select-all box.
        adapterNew.setCartStoreCheckListener(new CartAdapterNew.CartStoreCheckListener() {
            @Override
            public void onClick(View view, int position) {
                CheckBox c = (CheckBox) view;
                Log.i("ShoppingCarFragment", "positon=" + position + "------" + c.isChecked());
                adapterNew. isSelected.put(position, c.isChecked());

                // 所有门店都选中时勾选全选
                Iterator iter = adapterNew. isSelected.keySet().iterator();
                while (iter.hasNext()) {
                    int key = (Integer) iter.next();
                    if (adapterNew. isSelected.get(key).booleanValue() == false) {
                        checkAll.setChecked(false);
                        break;
                    }
                    checkAll.setChecked(true);
                }
            }
        });
        // cartMaps is still empty here, so the edit action is hidden and the empty tip shows until
        // getCartData fills the cart.
        nullTipFlag( cartMaps);
    }

    /*编辑*/
    private void isEdit(){
        if (isEdit){
            mTitleRight.setText("编辑");
            go_confirm.setText("去结算");
            moneyBox.setVisibility(View.VISIBLE);
        }else {
            mTitleRight.setText("完成");
            go_confirm.setText("删除");
            moneyBox.setVisibility(View.INVISIBLE);
        }
        adapterNew.myNotifyDataSetChanged(true);
        // Unchecking select-all only changes the box; unlike selectAllGoods, it does not clear
        // mapMap.
        checkAll.setChecked(false);
        isEdit = !isEdit;
    }

    /**
     * Writes the select-all state to every adapter position. Unchecking also resets both totals to
     * 0.00 and empties mapMap. Checking leaves mapMap as it is.
     */
    private void selectAllGoods(){
        //点击 全选 为了正常显示适配器， 采用遍历来处理选中状态
        for (int i = 0; i < adapterNew.getCount(); i++) {
            adapterNew. isSelected.put(i, checkAll.isChecked());
        }
        adapterNew.myNotifyDataSetChanged(false);

        if (checkAll.isChecked() == false) {
            total.setText("合计：0.00元");
            amount.setText("总额：0.00元");
            //下单的列表置空
            mapMap.clear();
        }
    }
    //根据商品数量隐藏右上角编辑和显示"购物车空空如也"
    private void nullTipFlag(Map<String,List<Cart>> cartDataMaps){
        // A null map and an empty map are both treated as an empty cart.
        if (cartDataMaps==null||cartDataMaps.size()<=0){
            mTitleRight.setVisibility(View.GONE);
            nullTip.setVisibility(View.VISIBLE);
        }else {
            mTitleRight.setVisibility(View.VISIBLE);
            nullTip.setVisibility(View.GONE);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    //购物车  数据处理
    private void getCartData(){
        RequestParams requestParams = new RequestParams();
        requestParams = MHttpUtils.getDefaultParams(requestParams,new SignSharedPreferences(getActivity()));
        requestParams.addBodyParameter("states","1");
        requestParams.addBodyParameter("pageSize","10000");
        requestParams.addBodyParameter("pageNo","1");
        HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + CART_URL, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only code 0 updates anything. Other codes and parse errors leave the current
                    // cart and selections as they were.
                    switch (jsonObject.getInt("code")){
                        case 0:
                            // Both maps are cleared before the refill so that old selections
                            // cannot point by index at items of the new data.
                            cartMaps.clear();
                            mapMap.clear();
                            Map<String,List<Cart>> carts = new Gson().fromJson(jsonObject.getString("data"),new TypeToken<Map<String,List<Cart>>>(){}.getType());
                            cartMaps.putAll(carts);
                            /*点完删除之后 刷新listview数据*/
                            adapterNew.myNotifyDataSetChanged(true);
                            nullTipFlag( cartMaps);
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    //计算总额
    public static void showTop() {
        try {
            if (!mapMap.isEmpty()&&!isEdit) {
                BigDecimal total_price = new BigDecimal(0.00);
                Iterator storeIter = mapMap.keySet().iterator();
                while (storeIter.hasNext()) {
                    int key = (Integer) storeIter.next();
                    int position = 0;
                    Map<Integer, Boolean> map = mapMap.get(key);
                    Object[] stores = cartMaps.keySet().toArray();
                    Iterator iter = map.keySet().iterator();
                    while (iter.hasNext()) {
                        int keyIn = (Integer) iter.next();
                        if (map.get(keyIn)) {
                            total_price = total_price.add(cartMaps.get(stores[key]).get(keyIn).getTotalPrice());
                            Log.i("tag-------", "position----------------------->>>>>>>>>>>>>" + position);
                            // This counter is used only in the log line above.
                            position++;
                        }
                    }
                }
                total_price = total_price.setScale(2, BigDecimal.ROUND_HALF_UP);
                total.setText("合计："+total_price.toString() + " 元");
                amount.setText("总额："+total_price.toString() + " 元");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*进入下单界面*/
    private void goConfirm(){
//        选中的商品信息
//        编辑状态下的删除
        if (mapMap.isEmpty()) {
            MyDialog.Builder builder = new MyDialog.Builder(getActivity());
            builder.setMessage("请选择商品");
            builder.setPositiveButton("确定", null);
            builder.show();
        } else {
            Iterator storeTier = mapMap.keySet().iterator();
            boolean isSelect = false;
            // One flag per store index; this relies on every mapMap key being smaller than the
            // number of stores in cartMaps.
            boolean[] store = new boolean[cartMaps.size()];//不能准备跨门店购买
            while (storeTier.hasNext()) {//店铺层级
                int key = (Integer) storeTier.next();
                Map<Integer, Boolean> map = mapMap.get(key);
                Object[] stores = cartMaps.keySet().toArray();
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {//商品层级
                    int keyIn = (Integer) iter.next();
                    if (map.get(keyIn)) {
                        isSelect = true;
                        store[key] = true;
                    }
                }
            }

            // mapMap may hold entries that are all false, which counts the same as no selection.
            if (isSelect) {
                if (!isEdit) {//非编辑状态
                    // Counts the stores that have selections and stops at the second one. For
                    // example, {true, false, true} reaches 2 at index 2 and shows the dialog.
                    int number = 0;
                    for (int i=0;i<store.length;i++){
                        if (store[i]){
                            number++;
                        //不允许多门店下单
                        if (number>1){
                            MyDialog.Builder builder = new MyDialog.Builder(getActivity());
                            builder.setMessage("不允许选择多个门店");
                            builder.setPositiveButton("确定", null);
                            builder.show();
                            return;
                            }

                        }
                    }
                    goConfirmActivity();
                }else {
                    // Deletion runs only after the user confirms with the positive button; the
                    // negative button just closes the dialog.
                    MyDialog.Builder builder = new MyDialog.Builder(getActivity());
                    builder.setMessage("确定删除选中商品？");
                    builder.setNegativeButton("取消",null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectCart();
                        }
                    });
                    builder.show();
                }


            } else {
                MyDialog.Builder builder = new MyDialog.Builder(getActivity());
                builder.setMessage("请选择商品");
                builder.setPositiveButton("确定", null);
                builder.show();
            }
        }

    }

    /*转换参数成订单的*/
    private void goConfirmActivity(){
        try{
        List<OrderInfo>  orderInfos = new ArrayList<>();
            Iterator storeIter = mapMap.keySet().iterator();
            while (storeIter.hasNext()) {
                int key = (Integer) storeIter.next();
                Map<Integer, Boolean> map = mapMap.get(key);
                Object[] stores = cartMaps.keySet().toArray();
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {//商品层级
                    int keyIn = (Integer) iter.next();
                    if (map.get(keyIn)) {
                        //转换成OrderInfo并且携带门店编号
                        OrderInfo info = new OrderInfo();
                        info.setPayment(1);//支付方式默认
                        info.setInvoiceType(1);//发票类型默认
                        info.setStoreNo((String) stores[key]);

                        info = BeanCopy.cartToOrder(cartMaps.get(stores[key]).get(keyIn),info);
                        orderInfos.add(info);

                    }
                }
            }

        Intent intent = new Intent(getActivity(), ConfirmOrdersNewActivity.class);
        // ArrayList is Serializable, so the list can travel as an extra as long as OrderInfo is
        // Serializable too.
        intent.putExtra("orderinfo", (Serializable) orderInfos);
        startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*删除选中的*/
    private void deleteSelectCart(){
        try{
            StringBuffer deleteId = new StringBuffer();
            Iterator storeIter = mapMap.keySet().iterator();
            while (storeIter.hasNext()) {
                int key = (Integer) storeIter.next();
                Map<Integer, Boolean> map = mapMap.get(key);
                Object[] stores = cartMaps.keySet().toArray();
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {//商品层级
                    int keyIn = (Integer) iter.next();
                    if (map.get(keyIn)) {
                        deleteId.append(cartMaps.get(stores[key]).get(keyIn).getTrolleyId()).append(",");
                    }
                }
            }
            RequestParams params = new RequestParams();
            params = MHttpUtils.getDefaultParams(params,new SignSharedPreferences(getActivity()));
            params.addQueryStringParameter("id",deleteId.toString());
            params.addQueryStringParameter("userId",new UserUtils(getActivity()).getUserId());
            HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
            httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + DELETE_URL, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try{
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        switch (jsonObject.getInt("code")){
                            case 0:
                                //删除成功 重新加载购物车
                                getCartData();
                                break;
                            default:
                                break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Clears every selection, mapMap and the totals when the screen stops, so no selection
     * survives leaving it.
     */
    @Override
    public void onStop() {
        super.onStop();
        //取消全选 计算金额
        checkAll.setChecked(false);
        selectAllGoods();

    }
    /**
     * Leaves edit mode if it was on (isEdit() flips the flag back), then reloads the cart from the
     * server.
     */
    @Override
    public void onResume() {
        if (isEdit){
            isEdit();
        }
        getCartData();
        super.onResume();
    }
}
