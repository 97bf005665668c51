/*
 * Lists the goods lines of one order's detail, one row per OrderL, showing the picture, unit
 * price, quantity, name and style text. Rows are recycled through a ViewHolder stored as the
 * view's tag.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.OrderL;

import java.util.List;

public class OrderDetailAdapterNew extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<OrderL> orders;
	private BitmapUtils utils;

	public OrderDetailAdapterNew(Context context, List<OrderL> orders) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.orders = orders;
		// Images load through BitmapUtils with a disk cache in the "goods" directory, as the other
		// order adapters here do.
		this.utils = new BitmapUtils(context, AppConfig.getDiskCacheDir(
				context, "goods"));

	}

	public int getCount() {
		return orders.size();
	}

	public Object getItem(int position) {
		return orders.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_order_store_new, null);
			holder.goodsImg = (ImageView) convertView
					.findViewById(R.id.cart_goods_img);
			holder.goodsMoney = (TextView) convertView
					.findViewById(R.id.goods_money);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goodsStyle = (TextView) convertView
					.findViewById(R.id.goods_style);
			holder.goodsNumber = (TextView) convertView
					.findViewById(R.id.goods_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry leaves the row as it was inflated or recycled.
		OrderL orderL = orders.get(position);
		if (orderL != null) {
			// Fields are set in order, so an exception, such as from a null price or style, skips
			// the remaining fields and is only logged. The quantity shows as "x" plus the count,
			// for example "x2".
			try {
				utils.display(holder.goodsImg, orderL.getPictureurl());
				holder.goodsMoney.setText(orderL.getCommodityprice().toString()
						+ " 元");
				holder.goodsNumber.setText("x" + orderL.getAmont());
				holder.goodsName.setText(orderL.getGenusname());
				holder.goodsStyle.setText(orderL.getCommoditystyle().trim());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return convertView;
	}

	private class ViewHolder {
		ImageView goodsImg;
		TextView goodsName;
		TextView goodsMoney;
		TextView goodsNumber;
		TextView goodsStyle;
	}
}
