/*
 * Lists the user's orders, filtered by a row of tab buttons whose index doubles as the order state
 * sent to the server. The starting tab comes from the "order_position" extra. getOrder runs on
 * every resume and every tab change, replacing the shared list and refreshing the adapter behind a
 * progress dialog. The adapter asks for a receipt confirmation by sending a message to mHandler,
 * and confirmOrder posts the update and removes that order from the list on success. Tapping a row
 * opens the detail screen of the order's commodity.
 */
package com.dorrorio.swd.activity.mine;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.adapter.OrderAdapter;
import com.dorrorio.swd.bean.ResultOrder;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能:订单管理
 */
public class MyOrders extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView mContentTitle;
	private ImageView mContentBack;
	private LinearLayout mButton;
	/**
	 * Filled from the children of ly_button in layout order, with each button's tag set to its
	 * index.
	 */
	private Button[] mButtons;
	/**
	 * Tab used when the intent carries no "order_position".
	 */
	private final int mDefaultPosition = 0;
	/**
	 * Index of the selected tab. It indexes mButtons directly and is also sent as the state
	 * filter, so it must stay within the array.
	 */
	private int mCurrentPosition;

	private HttpUtils httpUtils;
	private List<ResultOrder> list;
	private OrderAdapter orderAdapter;
	private ListView lv_orders;
	private static final String FINDALLORDERS = "Dorrorio/order/findOrder.do";

	/**
	 * Shared by getOrder and confirmOrder. confirmOrder always shows a new dialog and stores it in
	 * this field.
	 */
	private ProgressDialog dialog;
	// 适配器发来的消息，what 为要确认收货的订单位置
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is used as a list index, so it must match a current position in list.
			confirmOrder(msg.what);
		}
	};

	private void confirmOrder(final int position) {
		RequestParams params = new RequestParams();
		dialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);
		Log.i("My------------111111111", "sjow");
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(
				MyOrders.this));
		// The order number is read when the request is built, and the same index is removed on
		// success.
		params.addBodyParameter("orderNo", list.get(position).getOrderno());
		// Requests state 3 for this order.
		params.addBodyParameter("states", "3");
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/order/updateOrder.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							dialog.dismiss();
							if (json.getInt("code") == 0) {
								showToastShort("确认成功");
								// The order is removed locally, so its row disappears without
								// refetching the tab.
								list.remove(position);
								orderAdapter.notifyDataSetChanged();
							} else {
								showToastLong(json.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToastShort(R.string.network_exception);
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToastShort(R.string.network_exception);
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_orders);
		mCurrentPosition = getIntent().getIntExtra("order_position",
				mDefaultPosition);
		httpUtils = new HttpUtils(AppConfig.TIME_OUT);
		initView();
		initData();
	}

	private void initView() {
		mContentTitle = (TextView) findViewById(R.id.common_title_content);
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);

		mButton = (LinearLayout) findViewById(R.id.ly_button);
		mButtons = new Button[mButton.getChildCount()];
		for (int i = 0; i < mButtons.length; i++) {
			mButtons[i] = (Button) mButton.getChildAt(i);
			mButtons[i].setOnClickListener(this);
			mButtons[i].setTag(i);
		}

		lv_orders = (ListView) findViewById(R.id.lv_orders);
	}

	private void initData() {
		mContentTitle.setText(R.string.my_orders);
		mContentBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		list = new ArrayList<>();
		orderAdapter = new OrderAdapter(MyOrders.this, list, mHandler);
		lv_orders.setAdapter(orderAdapter);
		lv_orders.setOnItemClickListener(this);
		// Highlights the starting tab; an "order_position" beyond the button count would throw
		// here.
		mButtons[mCurrentPosition].setSelected(true);
		mButtons[mCurrentPosition].setTextColor(Color.rgb(240, 152, 61));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void setSelected(int position) {
		// The old tab is reset before the new one is selected. mCurrentPosition is updated before
		// getOrder, so the request uses the new tab.
		mButtons[mCurrentPosition].setSelected(false);
		mButtons[mCurrentPosition].setTextColor(Color.rgb(0, 0, 0));
		mButtons[position].setSelected(true);
		mButtons[position].setTextColor(Color.rgb(240, 152, 61));
		mCurrentPosition = position;
		getOrder();
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		// Tapping the current tab again does nothing, which avoids a duplicate request.
		if (tag != mCurrentPosition) {
			setSelected(tag);
		}
	}

	/*
	 * 获取订单信息
	 */
	private void getOrder() {
		// If a dialog is already showing, for example one left by a confirmation, it is reused
		// instead of stacking a second.
		if (dialog == null || !dialog.isShowing()) {
			dialog = ProgressDialog.show(this, "", getString(R.string.loading),
					true);
		}
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(
				MyOrders.this));
		// Tab 0 sends no states parameter, and other tabs send their index; for example, tab 2
		// sends states=2.
		if (mCurrentPosition != 0) {
			params.addBodyParameter("states", String.valueOf(mCurrentPosition));
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + FINDALLORDERS, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (dialog != null) {
								dialog.dismiss();
							}
							JSONObject json = new JSONObject(
									responseInfo.result);
							// On a non-zero code the old rows stay and no message is shown.
							if (json.getInt("code") == 0) {
								list.clear();
								list.addAll(GsonTools.getClasses(
										json.getString("data"),
										ResultOrder.class));
								orderAdapter.notifyDataSetChanged();
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						showToastShort(R.string.network_exception);
					}
				});
	}

	@Override
	protected void onResume() {
		// Fetching in onResume also covers the first display, since onCreate does not fetch.
		getOrder();
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			// A missing nested object or a bad id is caught below and reported with a retry toast.
			intent.putExtra("goods_id", Integer.valueOf(list.get(position)
					.getBackCommodityVo().getCommodityInfoPo().getGenusId()));
			intent.putExtra("path", 1534);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showToastShort("请稍后重试");
		}
	}

}
