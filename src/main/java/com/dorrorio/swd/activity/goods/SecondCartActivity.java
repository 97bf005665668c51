/*
 * Shows the user's shopping cart grouped by store and lets the user either check out items from a
 * single store or delete the selected items. onResume fetches the cart into cartMaps, a map from
 * store key to that store's item list, which CartAdapterNewS displays. Selection lives in the
 * static mapMap, keyed first by a store's position in cartMaps' key order and then by item
 * position. showTop, goConfirm, goConfirmActivity and deleteSelectCart all turn those positions
 * back into Cart objects through cartMaps.keySet().toArray(). The title's right-hand button
 * toggles isEdit, which switches the bottom button between checkout and delete. Several fields are
 * static, so showTop can update the totals without an instance and that state is shared by every
 * instance of the activity.
 */
package com.dorrorio.swd.activity.goods;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.adapter.CartAdapterNewS;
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
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 购物车
 */
public class SecondCartActivity extends BaseActivity {

    /**
     * Handles for the two requests, kept so onDestroy can recycle them.
     */
    private MHttpUtils getCartDataHttpUtils, deleteHttpUtils;
    private final String CART_URL = "Dorrorio/commodity/findAlltrolley.do";
    private final String DELETE_URL = "Dorrorio/commodity/batchDeleteGoods.do";

    private ImageView mTitleBack;
    private TextView mContentTitle;
    /**
     * Static so that the static showTop can write the totals.
     */
    private static TextView total, amount;
    private TextView mTitleRight;
    private PullToRefreshListView listView;
    public static CheckBox checkAll;
    private Button go_confirm;
    private LinearLayout moneyBox;
    /**
     * True means the bottom button deletes and the totals box is hidden; because it is static it
     * outlives the activity, and onResume resets it.
     */
    private static boolean isEdit = false;
    private TextView nullTip;
    /**
     * Store key to that store's items, cleared and refilled on each successful fetch; the order of
     * its keys defines the store indices used in mapMap.
     */
    private static Map<String, List<Cart>> cartMaps;
    private CartAdapterNewS adapterNew;
    /**
     * Store index to a map of item index to checked state; readers skip false entries, and an
     * empty map means there is nothing to total or submit.
     */
    public static Map<Integer, Map<Integer, Boolean>> mapMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cart_new);
        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mContentTitle = (TextView) findViewById(R.id.common_title_content);
        mTitleRight = (TextView) findViewById(R.id.common_title_right);
        total = (TextView) findViewById(R.id.total);
        amount = (TextView) findViewById(R.id.amount);
        listView = (PullToRefreshListView) findViewById(R.id.cart_listview);
        checkAll = (CheckBox) findViewById(R.id.check_all);
        go_confirm = (Button) findViewById(R.id.go_confirm);
        moneyBox = (LinearLayout) findViewById(R.id.moneyBox);
        nullTip = (TextView) findViewById(R.id.null_tip);
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContentTitle.setText("购物车");
        mTitleRight.setText("编辑");
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit();
            }
        });
        // A fresh map each time the activity is created, replacing whatever the static field held
        // before.
        mapMap = new HashMap<>();
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllGoods();
            }
        });
        /**
         * 去结算/删除按钮
         */
        go_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goConfirm();

            }
        });

        cartMaps = new HashMap<>();
        adapterNew = new CartAdapterNewS(this, cartMaps, imei);
        listView.setAdapter(adapterNew);
        adapterNew.setCartStoreCheckListener(new CartAdapterNewS.CartStoreCheckListener() {
            @Override
            public void onClick(View view, int position) {
                CheckBox cb = (CheckBox) view;
                Log.i("ShoppingCarFragment", "positon=" + position + "------" + cb.isChecked());
                // Records the store row's new state; checkAll ends up true only if every entry in
                // isSelected is true, because the first false entry clears it and stops the scan.
                adapterNew.isSelected.put(position, cb.isChecked());
                for (int index : adapterNew.isSelected.keySet()) {
                    if (!adapterNew.isSelected.get(index)) {
                        //如果其中有一个item未被选择,则checkAll返回false
                        checkAll.setChecked(false);
                        break;
                    }
                    checkAll.setChecked(true);
                }
            }
        });
        // Runs against the still-empty map, so the empty-cart tip shows until the first fetch
        // succeeds.
        nullTipFlag(cartMaps);
    }

    /**
     * 点击编辑按钮,调用增加/删除
     */
    private void isEdit() {
        // Entering edit mode swaps the button to delete and hides the totals, and leaving it
        // restores them; either way checkAll is cleared, and the flag flips last so the branch
        // reads the old mode.
        if (isEdit) {
            mTitleRight.setText("编辑");
            go_confirm.setText("去结算");
            moneyBox.setVisibility(View.VISIBLE);
        } else {
            mTitleRight.setText("完成");
            go_confirm.setText("删除");
            moneyBox.setVisibility(View.INVISIBLE);
        }
        adapterNew.myNotifyDataSetChanged(true);
        checkAll.setChecked(false);
        isEdit = !isEdit;
    }

    /**
     * 点击全选按钮
     */
    private void selectAllGoods() {
        // Every adapter position copies checkAll's new state.
        for (int i = 0; i < adapterNew.getCount(); i++) {
            adapterNew.isSelected.put(i, checkAll.isChecked());
        }
        adapterNew.myNotifyDataSetChanged(false);
        // Unchecking also drops all item selections and zeroes both totals; checking does not fill
        // mapMap here.
        if (!checkAll.isChecked()) {
            total.setText("合计：0.00 元");
            amount.setText("总额：0.00 元");
            mapMap.clear();
        }
    }

    private void nullTipFlag(Map<String, List<Cart>> carts) {
        // A null or empty map hides the edit button and shows the empty tip.
        if (carts != null && carts.size() > 0) {
            mTitleRight.setVisibility(View.VISIBLE);
            nullTip.setVisibility(View.GONE);
        } else {
            mTitleRight.setVisibility(View.GONE);
            nullTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取购物车数据
     */
    private void getCartData() {
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addBodyParameter("userId", new UserUtils(this).getUserId());
        params.addBodyParameter("states", "1");
        getCartDataHttpUtils = MHttpUtils.obtain(this, CART_URL, params, new MHttpUtils.MHttpCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Only code 0 changes anything; other codes and parse errors leave the old
                    // list in place without a message.
                    switch (json.getInt("code")) {
                        case 0:
                            // Old selections are cleared together with the data, since their
                            // indices point into the previous store order.
                            cartMaps.clear();
                            mapMap.clear();
                            Map<String, List<Cart>> carts = new Gson().fromJson(
                                    json.getString("data"),
                                    new TypeToken<Map<String, List<Cart>>>() {
                                    }.getType());
                            // putAll keeps the same map object in the field instead of replacing
                            // it.
                            cartMaps.putAll(carts);
                            adapterNew.myNotifyDataSetChanged(true);
                            nullTipFlag(cartMaps);
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showToastShort(R.string.network_exception);
            }

            @Override
            public void onStart() {
            }
        }).send();
    }

    /**
     * 计算
     */
    public static void showTop() {
        try {
            // Skipped in edit mode and when mapMap is empty, so the labels keep their current
            // text.
            if (!mapMap.isEmpty() && !isEdit) {
                BigDecimal bigDecimal = new BigDecimal(0.00);
                for (int storeIndex : mapMap.keySet()) {
                    int position = 0;
                    Map<Integer, Boolean> booleanMap = mapMap.get(storeIndex);
                    // A store index becomes its key by position in this array, so the indices only
                    // line up while cartMaps stays unchanged.
                    Object[] keys = cartMaps.keySet().toArray();
                    for (int itemIndex : booleanMap.keySet()) {
                        if (booleanMap.get(itemIndex)) {
                            // Adds each checked item's getTotalPrice; false entries add nothing.
                            bigDecimal = bigDecimal.add(cartMaps.get(keys[storeIndex]).get(itemIndex).getTotalPrice());
                            Log.i("tag-------", "position----------------------->>>>>>>>>>>>>" + position);
                            position++;
                        }
                    }
                }
                // Rounded half-up to two places; for example, 12.5 + 3.333 = 15.833 shows as
                // 15.83.
                bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                total.setText("合计：" + bigDecimal.toString() + " 元");
                amount.setText("总额：" + bigDecimal.toString() + " 元");
            }
        } catch (Exception e) {
            // Any failure, such as an index past the end of a list, is only logged and the labels
            // keep their previous text.
            e.printStackTrace();
        }
    }

    /**
     * 点击去结算并做限制,跳转去生成订单界面
     */
    private void goConfirm() {
        // An empty mapMap and a map holding only false entries both end in the same "select goods"
        // dialog.
        if (!mapMap.isEmpty()) {
            boolean isSelect = false;
            // One flag per store position; every storeIndex in mapMap must be below
            // cartMaps.size().
            boolean[] store = new boolean[cartMaps.size()];
            //所有门店状态都是false
            for (int storeIndex : mapMap.keySet()) {
                Map<Integer, Boolean> booleanMap = mapMap.get(storeIndex);
                Object[] keys = cartMaps.keySet().toArray();
                for (int itemIndex : booleanMap.keySet()) {
                    if (booleanMap.get(itemIndex)) {
                        isSelect = true;
                        store[storeIndex] = true;
                    }
                }
            }
            if (!isSelect) {
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setMessage("请选择商品");
                builder.setPositiveButton("确定", null);
                builder.show();
            } else {
                //非编辑模式
                if (!isEdit) {
                    //计算true有几个
                    int number = 0;
                    // Counts stores that have at least one checked item, and the second such store
                    // stops checkout with a dialog; for example, items checked in stores 0 and 2
                    // set store[0] and store[2], number reaches 2 at i = 2, and checkout is
                    // refused.
                    for (int i = 0; i < store.length; i++) {
                        if (store[i]) {
                            if (++number > 1) {
                                MyDialog.Builder builder = new MyDialog.Builder(this);
                                builder.setMessage("不允许选择多个门店");
                                builder.setPositiveButton("确定", null);
                                builder.show();
                                return;
                            }
                        }
                    }
                    // Exactly one store has checked items at this point.
                    goConfirmActivity();
                } else {
                    //编辑模式---删除
                    MyDialog.Builder builder = new MyDialog.Builder(this);
                    builder.setMessage("确定删除选中商品？");
                    builder.setNegativeButton("取消", null);
                    // Deletion runs only after the user confirms.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectCart();
                        }
                    });
                    builder.show();
                }
            }
        } else {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setMessage("请选择商品");
            builder.setPositiveButton("确定", null);
            builder.show();
        }

    }

    private void goConfirmActivity() {
        try {
            List<OrderInfo> list = new ArrayList<>();
            // One OrderInfo per checked item, each given payment 1, invoice type 1 and its store
            // key, then passed through BeanCopy.cartToOrder with its Cart.
            for (int storeIndex : mapMap.keySet()) {
                Map<Integer, Boolean> booleanMap = mapMap.get(storeIndex);
                Object[] keys = cartMaps.keySet().toArray();
                for (int itemIndex : booleanMap.keySet()) {
                    if (booleanMap.get(itemIndex)) {
                        OrderInfo order = new OrderInfo();
                        order.setPayment(1);
                        order.setInvoiceType(1);
                        order.setStoreNo((String) keys[storeIndex]);
                        order = BeanCopy.cartToOrder(cartMaps.get(keys[storeIndex]).get(itemIndex), order);
                        list.add(order);
                    }
                }
            }
            Intent intent = new Intent(this, ConfirmOrdersNewActivity.class);
            // The list travels as a Serializable extra named orderinfo; if anything fails, the
            // error is only logged and no screen opens.
            intent.putExtra("orderinfo", (Serializable) list);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteSelectCart() {
        try {
            // Trolley ids are joined with a comma after each one; ids 11 and 42 give "11,42,".
            StringBuffer deleteId = new StringBuffer();
            for (int storeIndex : mapMap.keySet()) {
                Map<Integer, Boolean> booleanMap = mapMap.get(storeIndex);
                Object[] keys = cartMaps.keySet().toArray();
                for (int itemIndex : booleanMap.keySet()) {
                    if (booleanMap.get(itemIndex)) {
                        deleteId.append(cartMaps.get(keys[storeIndex]).get(itemIndex).getTrolleyId()).append(",");
                    }
                }
            }

            RequestParams params = new RequestParams();
            params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
            params.addBodyParameter("id", deleteId.toString());
            params.addBodyParameter("userId", new UserUtils(this).getUserId());
            deleteHttpUtils = MHttpUtils.obtain(this, DELETE_URL, params, new MHttpUtils.MHttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        switch (json.getInt("code")) {
                            // A successful delete reloads the cart, which also clears mapMap;
                            // other codes do nothing.
                            case 0:
                                getCartData();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    showToastShort(R.string.network_exception);
                }

                @Override
                public void onStart() {

                }
            }).send();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        // Coming back to the screen always leaves edit mode and clears checkAll and the totals
        // before the reload reply arrives; mapMap is cleared only when that reply succeeds.
        if (isEdit) {
            isEdit();
        }
        getCartData();
        checkAll.setChecked(false);
        total.setText("合计：0.00 元");
        amount.setText("总额：0.00 元");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles whichever requests were created.
        if (getCartDataHttpUtils != null) {
            getCartDataHttpUtils.recycle();
            getCartDataHttpUtils = null;
        }
        if (deleteHttpUtils != null) {
            deleteHttpUtils.recycle();
            deleteHttpUtils = null;
        }
    }
}
