/*
 * Shows the goods entries of one order, one row per ResultOrder: the first picture, the price, the
 * quantity, the commodity name and a style line built from the entry's constants. OrderAdapterNew
 * creates one of these for the nested list in each order row.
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
import com.dorrorio.swd.bean.Constant;
import com.dorrorio.swd.bean.ResultOrder;

import java.util.List;

public class OrderStoreAdapterNew extends BaseAdapter {

	private LayoutInflater inflater;
	private Context content;
	private List<ResultOrder> orderInfos;
	private BitmapUtils utils;

	public OrderStoreAdapterNew(Context context, List<ResultOrder> orderInfos) {
		this.content = context;
		this.inflater = LayoutInflater.from(context);
		// The list is held by reference, and its size drives getCount.
		this.orderInfos = orderInfos;
		this.utils = new BitmapUtils(context, AppConfig.getDiskCacheDir(
				context, "goods"));

	}

	public int getCount() {
		return orderInfos.size();
	}

	public Object getItem(int position) {
		return orderInfos.get(position);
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
		ResultOrder order = orderInfos.get(position);
		// A null entry leaves the row as it was inflated or recycled.
		if (order != null) {
			try {
				List<String> pictures = order.getBackCommodityVo().getPictures();
				// Only the first picture is used, and a null or empty picture list passes null to
				// display.
				utils.display(holder.goodsImg, pictures != null && pictures.size() != 0 ? pictures.get(0) : null);
				holder.goodsMoney.setText(order.getBackCommodityVo().getPrice()
						+ " 元");
				holder.goodsNumber.setText("x" + order.getAmont());
				holder.goodsName.setText(order.getBackCommodityVo().getCommodityInfoPo().getCommodityName());
				// style text: "name:value " for each constant
				Constant[] constants = order.getConstantPos();
				// For example, constants color/red and size/L give "color:red size:L ", keeping
				// the trailing space. A null array throws before setText, so the catch only logs
				// it and the style view keeps its previous text.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < constants.length; i++) {
					sb.append(constants[i].getConstantName()).append(":")
							.append(constants[i].getConstantValue()).append(" ");
				}
				holder.goodsStyle.setText(sb.toString());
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
