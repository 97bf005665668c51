/*
 * Shows one list row per order number. The map given to the constructor groups ResultOrder entries
 * under their order number, and a snapshot of its keys maps each row position to one group. Each
 * row sums the group's total prices, shows the first entry's store name and state, and nests an
 * OrderStoreAdapterNew for the goods. Buttons shown by state open the payment, logistics or detail
 * screens. The key snapshot is rebuilt in the overridden notifyDataSetChanged before the list
 * redraws, and confirmReceipt posts a state change and drops the order from the map when the reply
 * has code 0.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.goods.Pay;
import com.dorrorio.swd.activity.mine.LogisticsDetail;
import com.dorrorio.swd.activity.mine.OrderDetail;
import com.dorrorio.swd.bean.ResultOrder;
import com.dorrorio.swd.utils.AES;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.views.MyListView;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单
 *
 */
public class OrderAdapterNew extends BaseAdapter {

	private LayoutInflater inflater;
	private Context content;
	private List<ResultOrder> orderInfos;
	private BitmapUtils utils;
	/**
	 * Maps each order number to its entries. The adapter reads this map directly, so entries
	 * removed from it leave the list after the next notifyDataSetChanged.
	 */
	private Map<String, List<ResultOrder>> orderMaps;
	/**
	 * Snapshot of the orderMaps keys in the map's own iteration order; row i shows the group under
	 * keys[i]. It stays null until the map first has entries, and getCount is zero until then.
	 */
	private Object[] keys;

	public OrderAdapterNew(Context context,
			Map<String, List<ResultOrder>> orderMaps) {
		this.content = context;
		this.inflater = LayoutInflater.from(context);
		this.orderMaps = orderMaps;
		utils = new BitmapUtils(context, AppConfig.getDiskCacheDir(context,
				"goods"));
		init();
	}

	/**
	 * Refreshes keys from the map. When the map is empty the old snapshot is left as it is, but
	 * getCount then returns zero, so it is not read.
	 */
	private void init() {
		if (!orderMaps.isEmpty()) {
			keys = orderMaps.keySet().toArray();
		}
	}

	/**
	 * Rebuilds keys before the list asks for rows again, so positions match the map after entries
	 * are added or removed.
	 */
	public void notifyDataSetChanged() {
		init();
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return orderMaps.size();
	}

	/**
	 * Returns the whole list of entries for the order at this position, not a single ResultOrder.
	 */
	public Object getItem(int position) {
		return orderMaps.get(keys[position]);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when no recycled view is given and caches its children in a
		// ViewHolder tag. A recycled row still carries the texts, visibility and listeners of the
		// order it showed last.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_order_new, null);
			holder.buttonOne = (TextView) convertView
					.findViewById(R.id.order_id1);
			holder.buttonTwo = (TextView) convertView
					.findViewById(R.id.order_id2);
			holder.storeName = (TextView) convertView
					.findViewById(R.id.store_name);
			holder.orderStatus = (TextView) convertView
					.findViewById(R.id.order_status);
			holder.totalMoney = (TextView) convertView
					.findViewById(R.id.total_money);
			holder.myListView = (MyListView) convertView
					.findViewById(R.id.order_listview);
			holder.ly_item_order_button = (LinearLayout) convertView
					.findViewById(R.id.ly_item_order_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			List<ResultOrder> orders = orderMaps.get(keys[position]);

			// An empty group leaves the row as it was inflated or recycled, since there is no
			// first entry to read a store name or state from.
			if (orders.size() == 0) {
				return convertView;
			}
			BigDecimal bigDecimal = new BigDecimal(0.0);

			// Sums every entry's total price. For example, 12.5 and 7.25 give 19.75, shown as
			// "19.75", and a sum of 20 is shown as "20.00".
			for (int i = 0; i < orders.size(); i++) {
				bigDecimal = bigDecimal.add(orders.get(i).getTotalPrice());
			}
			// These values are final so the click listeners below capture this row's order number,
			// total and store name.
			final String orderno = (String) keys[position];
			// setScale(2) has no rounding mode, so a sum with more than two nonzero decimals
			// throws, and the catch below ends filling the row at that point.
			final String total = bigDecimal.setScale(2).toString();
			final String storeName = orders.get(0).getStoreName();
			holder.storeName.setText(storeName);
			holder.totalMoney.setText(total + " 元");

			// A new nested adapter is built on every call, so the inner list shows this row's
			// group even on a recycled row.
			OrderStoreAdapterNew adapterNew = new OrderStoreAdapterNew(content,
					orders);
			holder.myListView.setAdapter(adapterNew);

			// Tapping any goods line opens OrderDetail for the whole order, passing the order
			// number as "order_id". The inner click position is not used.
			holder.myListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							try {
								Intent intent = new Intent(content,
										OrderDetail.class);
								intent.putExtra("order_id", orderno);
								content.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			// The first entry's state drives the whole row: 1 awaits payment, 2 awaits receipt, 3
			// is completed, and any other value hides the buttons.
			switch (orders.get(0).getStates()) {

			case 1:
				holder.orderStatus.setText("等待买家付款");
				holder.buttonOne.setVisibility(View.GONE);
				holder.buttonTwo.setText("付款");
				// Resource 0 clears the gray background that a recycled state-2 row may have set
				// on this button.
				holder.buttonTwo.setBackgroundResource(0);
				holder.buttonTwo.setVisibility(View.VISIBLE);
				holder.ly_item_order_button.setVisibility(View.VISIBLE);
				holder.buttonTwo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(content, Pay.class);
						// Pay receives a two-element String array under "order", with the total
						// first and the order number second.
						String[] objects = { total, orderno };
						intent.putExtra("order", objects);
						content.startActivity(intent);
					}
				});
				break;
			case 2:
				holder.orderStatus.setText("待收货");
				holder.buttonOne.setText("查看物流");
				holder.buttonTwo.setText("确认收货");

				holder.buttonTwo.setBackgroundResource(R.drawable.bg_gray_r);
				// 复用的行不留前一订单的付款监听，点击同点击该行
				holder.buttonTwo.setOnClickListener(null);
				holder.buttonTwo.setClickable(false);

				holder.buttonTwo.setVisibility(View.VISIBLE);
				holder.buttonOne.setVisibility(View.VISIBLE);
				holder.ly_item_order_button.setVisibility(View.VISIBLE);

				// The logistics screen opens with this row's order number and store name.
				holder.buttonOne.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(content,
								LogisticsDetail.class);
						intent.putExtra("orderno", orderno);
						intent.putExtra("storeName", storeName);
						content.startActivity(intent);
					}
				});

				break;
			case 3:
				holder.orderStatus.setText("交易成功");
				// Completed orders show only the status text, with no action buttons.
				holder.ly_item_order_button.setVisibility(View.GONE);
				break;
			default:
				holder.ly_item_order_button.setVisibility(View.GONE);
				break;
			}

		} catch (Exception e) {
			// Any failure while filling the row is only logged, and the row is returned as far as
			// it was filled.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 确认收货
	 */
	private void confirmReceipt(String pwd, String orderno, final int position) {
		// Starts from the default signed parameters, then adds the order number, the password
		// encrypted with AES.encryptECB, and target state 3, which getView shows as a completed
		// order.
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params,
				new SignSharedPreferences(content));
		params.addQueryStringParameter("orderNo", orderno);
		params.addQueryStringParameter("passwd", AES.encryptECB(pwd, null));
		params.addQueryStringParameter("states", "3");

		HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);

		// The POST is asynchronous, so position must still point to the same key when the reply
		// arrives. Code 0 removes that key's group and refreshes the list, other codes show the
		// server message as a toast, and transport failures do nothing.
		httpUtils.send(HttpRequest.HttpMethod.POST,
				AppConfig.SERVICE_HOST + "shop/order/updateOrder.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							if (object.getInt("code") == 0) {
								orderMaps.remove(keys[position]);
								notifyDataSetChanged();
							} else {
								Toast.makeText(content,
										object.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}

				});
	}

	/**
	 * Holds the child views of one row, found once at inflation and reused through the row's tag.
	 */
	private class ViewHolder {
		TextView storeName;
		TextView buttonOne;
		TextView buttonTwo;
		TextView orderStatus;
		TextView totalMoney;
		MyListView myListView;
		LinearLayout ly_item_order_button;

	}
}
