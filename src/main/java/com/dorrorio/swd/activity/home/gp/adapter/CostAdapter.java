/*
 * Backs a ListView of fee items. getView reuses row views through a holder kept in each view's
 * tag, and fills a row with the item's name and its price, rounded to two places by Cost, followed
 * by the unit 元.
 */
package com.dorrorio.swd.activity.home.gp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.home.gp.bean.Cost;

import java.util.List;

/**
 * 缴费项目适配器：每行显示项目名称和金额
 */
public class CostAdapter extends BaseAdapter {

	private List<Cost> costs;

	private LayoutInflater inflater;

	public CostAdapter(Context context, List<Cost> costs) {
		inflater = LayoutInflater.from(context);
		this.costs = costs;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView and getItem are not called for it.
		return costs != null ? costs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return costs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		// A row is inflated only when there is none to recycle, and the holder keeps its two text
		// views so later binds skip findViewById.
		if (convertView == null) {
			holder = new Viewholder();
			convertView = inflater.inflate(R.layout.item_cost, null);
			holder.name = (TextView) convertView.findViewById(R.id.cost_name);
			holder.price = (TextView) convertView.findViewById(R.id.cost_price);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		Cost cost = costs.get(position);
		// A null entry leaves the recycled row showing the text it had before.
		if (cost != null) {
			holder.name.setText(cost.getItemName());
			// The price comes back at scale 2, so a price of 5 shows as 5.00元.
			holder.price.setText(cost.getItemPrice().toString() + "元");
		}
		return convertView;
	}

	private class Viewholder {
		TextView name;
		TextView price;
	}
}
