/*
 * Shows the signed-in user's shopping cart, lets them pick items, and either checks out one item
 * or deletes the picked items. getCartData posts to the cart endpoint and refills the carts list
 * that CartAdapter also holds; row selection lives in the adapter's isSelected map, keyed by index
 * into carts. showTotal sums the selected rows' prices into the bottom bar. The static edited
 * flag, flipped by isEdit, decides whether the bottom button goes to ConfirmOrdersActivity with
 * one OrderInfo or asks to delete. After a successful delete, deleteSelectCart reloads the cart.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.goods.ConfirmOrdersActivity;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.adapter.CartAdapter;
import com.dorrorio.swd.bean.Cart;
import com.dorrorio.swd.bean.OrderInfo;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.BeanCopy;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShoppingCarFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Relative path appended to AppConfig.SERVICE_HOST; getCartData posts to it with userId and
     * states set to 1.
     */
    private final String CART_URL = "Dorrorio/commodity/findAlltrolley.do";
    /**
     * deleteSelectCart posts to this path with the comma-joined trolley ids of the selected rows.
     */
    private final String DELETE_URL = "Dorrorio/commodity/batchDeleteGoods.do";

    /**
     * False means checkout mode and true means delete mode; only isEdit flips it. Being static,
     * one value is shared by every instance of this class and can be read from other classes.
     */
    public static boolean edited = false;
    /**
     * Rebuilt from zero on each showTotal call as the sum of getTotalPrice over the selected
     * carts.
     */
    public static BigDecimal totalPrice;//总金额

    //列表
    private PullToRefreshListView cartListView;
    private ArrayList<Integer> deletePosition;

    //title标题栏
    private ImageView mTitleBack;//标题栏的返回
    private TextView mContentTitle;//标题栏的标题
    private TextView mTitleRight;//标题栏的右边按钮

    //数据源
    private CartAdapter cartAdapter;
    /**
     * The same list object is handed to CartAdapter, so it is refilled in place rather than
     * replaced; isSelected keys are indexes into it.
     */
    private List<Cart> carts;
    /**
     * Rebuilt from scratch on each checkout attempt.
     */
    private List<OrderInfo> orderInfos;

    /**
     * Read in onCreateView and passed to CartAdapter.
     */
    private String imei;
    //无购物车数据时提示
    private RelativeLayout nullHint;

    //底部详情
    private LinearLayout moneyBox;//金额布局
    private CheckBox checkAll;//全选
    private TextView total;//合计
    private TextView amount;//总额
    private Button go_confirm;//去结算

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_shopping_car, container, false);

        // Reading the device id requires the phone-state permission on Android.
        imei = ((TelephonyManager)getActivity().getSystemService( Context.TELEPHONY_SERVICE)).getDeviceId();
        // The static flag outlives the view, so each new view starts again in checkout mode.
        edited = false;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView must come first because initData uses the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        // getView is set here because onActivityCreated runs after onCreateView has returned the
        // view.
        mTitleBack = (ImageView) getView().findViewById(R.id.common_title_left_back);
        mContentTitle = (TextView) getView().findViewById(R.id.common_title_content);
        mTitleRight = (TextView) getView().findViewById(R.id.common_title_right);
        nullHint = (RelativeLayout) getView().findViewById(R.id.car_null_hint);//无数据提示

        cartListView = (PullToRefreshListView) getView().findViewById(R.id.car_listview);
        checkAll = (CheckBox) getView().findViewById(R.id.check_all);
        total = (TextView) getView().findViewById(R.id.total);
        amount = (TextView) getView().findViewById(R.id.amount);
        go_confirm = (Button) getView().findViewById(R.id.go_confirm);
        moneyBox = (LinearLayout) getView().findViewById(R.id.moneyBox);
    }

    private void initData() {
        mTitleBack.setVisibility(View.GONE);//返回键不显示
        mContentTitle.setText("购物车");
        mTitleRight.setText("编辑");
        // Stays hidden until a load finds items; nullHintSwitch then shows it.
        mTitleRight.setVisibility(View.GONE);
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recomputes the total from the current selections, then switches mode. isEdit
                // clears only the check-all box, not isSelected.
                showTotal();
                isEdit();
            }
        });

        carts = new ArrayList<>();
        cartAdapter = new CartAdapter(getActivity(), carts, imei);
        cartAdapter.setCartClickHelper(new CartAdapter.CartClickHelper() {
            @Override
            public void onClick(View v, int position) {
                //监听checkbox选择的改变
                CheckBox c = (CheckBox) v;
                Log.i("ShoppingCarFragment", "positon=" + position + "------" + c.isChecked());
                cartAdapter.isSelected.put(position, c.isChecked());
                //判断是否选择了全选
                for (int key : cartAdapter.isSelected.keySet()) {
                    if (!cartAdapter.isSelected.get(key)) {
                        checkAll.setChecked(false);//只要有一个没有选中，就取消全选
                        break;
                    } else {
                        checkAll.setChecked(true);
                    }
                }
                // In delete mode the money box is invisible, so the total is not refreshed.
                if (!edited) {
                    showTotal();
                }
            }
        });
        cartListView.setAdapter(cartAdapter);
        cartListView.setOnItemClickListener(this);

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

        // onResume also calls getCartData and runs after this, so a new fragment requests the cart
        // twice.
        getCartData();
    }

    private void goConfirm() {
        // Checks first that at least one entry in isSelected is true.
        boolean nowChecked = false;
        try {
            for (int key : cartAdapter.isSelected.keySet()) {
                if (cartAdapter.isSelected.get(key)) {
                    nowChecked = true;
                    break;
                }
            }
            if (!nowChecked) {
                Toast.makeText(getActivity(), "您未选择，请选择", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!edited) {//不是编辑状态，去结算
                orderInfos = new ArrayList<>();
                // Checkout takes exactly one item: a second selected entry shows the dialog and
                // returns before any activity starts.
                int count = 0;//计数器，判断选择条数
                String userId = new UserUtils(getActivity()).getUserId();
                for (int key : cartAdapter.isSelected.keySet()) {
                    if (cartAdapter.isSelected.get(key)) {
                        count += 1;
                        if (count > 1) {
                            showMultiselectDialog();
                            return;
                        }
                        OrderInfo order = new OrderInfo();
                        order.setUserId(userId);
                        // Payment and invoice type are fixed at 1 for every order built here.
                        order.setPayment(1);
                        order.setInvoiceType(1);
                        // Store number comes from the "location" preferences and is an empty
                        // string if never saved.
                        order.setStoreNo(getActivity().getSharedPreferences("location",
                                Context.MODE_PRIVATE).getString("storeNo", ""));
                        // order is replaced by whatever cartToOrder returns for this cart row.
                        order = BeanCopy.cartToOrder(carts.get(key), order);
                        orderInfos.add(order);
                    }
                }
                Intent intent = new Intent(getActivity(), ConfirmOrdersActivity.class);
                // The cast picks the Serializable overload of putExtra; the OrderInfo elements
                // must also be serializable for the intent to be written.
                intent.putExtra("orderinfo", (Serializable) orderInfos);
                startActivity(intent);
            } else {
                MyDialog.Builder builder = new MyDialog.Builder(getActivity());
                builder.setMessage("确定删除该商品？");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectCart();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown when more than one item is selected at checkout.
     */
    private void showMultiselectDialog() {
        MyDialog.Builder builder = new MyDialog.Builder(getActivity());
        builder.setMessage("每次只能结算一件商品");
        builder.setPositiveButton("确定", null);
        builder.show();
    }

    /**
     * 全选和反选
     */
    private void selectAllGoods() {
        // Writes an entry for each row index from 0 to getCount minus 1, overwriting what was
        // there, so afterwards every row matches the check-all box.
        for (int i = 0; i < cartAdapter.getCount(); i++) {
            cartAdapter.isSelected.put(i, checkAll.isChecked());
        }
        // Setting the same adapter again makes the list rebind its rows, so the checkboxes redraw
        // from the updated map.
        cartListView.setAdapter(cartAdapter);
        showTotal();
    }

    /**
     * 统计选中的总金额
     */
    private void showTotal() {
        // Summing in BigDecimal avoids binary float error. For example, 19.99 + 5.005 = 24.995,
        // which rounds HALF_UP to "25.00".
        totalPrice = new BigDecimal(0);
        for (int key : cartAdapter.isSelected.keySet()) {
            if (cartAdapter.isSelected.get(key)) {
                totalPrice = totalPrice.add(carts.get(key).getTotalPrice());
            }
        }
        String ts = totalPrice.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        total.setText("合计：" + ts + " 元");
        amount.setText("总额：" + ts + " 元");
    }


    /**
     * 获取购物车中的商品信息
     */
    private void getCartData() {
        RequestParams params = new RequestParams();
        // MHttpUtils adds default signed parameters taken from SignSharedPreferences before the
        // query fields are added.
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(getActivity()));
        params.addQueryStringParameter("userId", new UserUtils(getActivity()).getUserId());
        params.addQueryStringParameter("states", "1");

        HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + CART_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Only code 0 is handled; any other code leaves the list and views unchanged.
                    switch (json.getInt("code")) {
                        case 0:
                            // clear plus addAll keeps the adapter's list object and only swaps its
                            // contents.
                            carts.clear();
                            carts.addAll(GsonTools.getClasses(json.getString("data"), Cart.class));
                            // Both branches notify the adapter; they differ only in whether the
                            // empty hint or the edit button is shown.
                            if (carts.size() == 0) {
                                nullHintSwitch(true);//没有购物车数据
                                cartAdapter.notifyDataSetChanged();
                            } else {
                                nullHintSwitch(false);
                                cartAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    //控制布局的显示和隐藏
    private void nullHintSwitch(boolean empty) {
        // When the cart is empty the edit button is hidden, so delete mode cannot be entered from
        // the title bar.
        if (empty) {//购物车为空,编辑键隐藏
            nullHint.setVisibility(View.VISIBLE);
            mTitleRight.setVisibility(View.GONE);
        } else {
            nullHint.setVisibility(View.GONE);
            mTitleRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 改变编辑和不编辑的UI
     */
    public void isEdit() {
        // Leaving delete mode restores the checkout labels and money box. Entering it switches the
        // labels to delete and uses INVISIBLE, which keeps the box's layout space.
        if (edited) {
            mTitleRight.setText("编辑");
            go_confirm.setText("去结算");
            moneyBox.setVisibility(View.VISIBLE);
        } else {
            mTitleRight.setText("完成");
            go_confirm.setText("删除");
            moneyBox.setVisibility(View.INVISIBLE);
        }
        cartAdapter.notifyDataSetChanged();
        checkAll.setChecked(false);
        // Flipped after the labels change, so the flag matches what is shown.
        edited = !edited;
    }

    @Override
    public void onResume() {
        // Reloads on every resume, for example on return from ConfirmOrdersActivity, and resets
        // the check-all box and total text. isSelected itself is not cleared here.
        getCartData();
        checkAll.setChecked(false);
        total.setText("合计：0.00 元");
        amount.setText("总额：0.00元");
        super.onResume();
    }

    /**
     * 删除所选商品
     */
    private void deleteSelectCart() {
        // Selected rows with trolley ids 7 and 12 give "7,12,", which is sent as is.
        String deleteId = "";
        for (int key : cartAdapter.isSelected.keySet()) {
            if (cartAdapter.isSelected.get(key)) {
                deleteId += carts.get(key).getTrolleyId() + ",";
            }
        }

        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(getActivity()));
        params.addQueryStringParameter("id", deleteId);
        params.addQueryStringParameter("userId", new UserUtils(getActivity()).getUserId());

        HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + DELETE_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    switch (json.getInt("code")) {
                        case 0:
                            // Reloads from the server. The notify below runs at once, before the
                            // reload returns, so it redraws the current list.
                            getCartData();
                            cartAdapter.notifyDataSetChanged();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
            // position minus 1 maps the clicked row to its index in carts. Integer.valueOf throws
            // on a non-numeric genus id, which falls into the catch below.
            intent.putExtra("goods_id", Integer.valueOf(carts.get(position - 1).
                    getBackCommodityVo().
                    getCommodityInfoPo().
                    getGenusId()));
            // The "path" extra is always the fixed value 1534.
            intent.putExtra("path", 1534);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }
}
