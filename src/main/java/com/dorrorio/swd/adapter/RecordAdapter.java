/*
 * Shows wallet records as rows of a remark, a time and an amount, built from item_wallet_record.
 * Rows are recycled, and their three TextViews are cached in a ViewHolder kept in the tag. Each
 * bind reads one Record from the caller's list by position.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.Record;

import java.util.List;

/**
 * 钱包全部记录适配器
 */
public class RecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Record> records;

	public RecordAdapter(Context context, List<Record> records) {
		inflater = LayoutInflater.from(context);
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row needs its views looked up; a recycled row returns them from
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_wallet_record, null);
			holder.remark = (TextView) convertView.findViewById(R.id.record_remark);
			holder.time = (TextView) convertView.findViewById(R.id.record_time);
			holder.money = (TextView) convertView.findViewById(R.id.record_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Record record = records.get(position);
		if (record != null) {
			holder.remark.setText(record.getRemark());
			holder.time.setText(record.getCreatetime());
			// getMoney rounds to two places half-up before the unit is appended. A stored 12.345
			// shows as "12.35 元", and a stored 5 shows as "5.00 元".
			holder.money.setText(record.getMoney().toString() + " 元");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView remark;//说明
		TextView time;//时间
		TextView money;//金额
	}
}
