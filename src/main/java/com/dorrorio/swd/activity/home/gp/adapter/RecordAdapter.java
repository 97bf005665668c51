/*
 * Feeds a ListView with payment records, one row per Record, from a list the caller passes in.
 * getView reuses rows through a holder kept in the view tag. It fills each row with the student's
 * name and number, the creation time, a status text, the negated rounded total and the semester
 * name.
 */
package com.dorrorio.swd.activity.home.gp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.home.gp.bean.Record;

import java.util.List;

public class RecordAdapter extends BaseAdapter{
	
	/**
	 * Held by reference rather than copied, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private List<Record> records;
	
	private LayoutInflater inflater;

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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		// A new row is inflated and its five TextViews are looked up once; a recycled row gets
		// them back from its tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new Viewholder();
			convertView = inflater.inflate(R.layout.item_payment_record, null);
			holder.studentName = (TextView) convertView.findViewById(R.id.student_info);
			holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
			holder.paymentName = (TextView) convertView.findViewById(R.id.payment_name);
			holder.money = (TextView) convertView.findViewById(R.id.payment_money);
			holder.status = (TextView) convertView.findViewById(R.id.payment_status); 
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		Record record = records.get(position);
		if (record != null) {
			holder.studentName.setText("姓名："+record.getStudentInfoPo().getStudentName()
					+"　学籍号："+ record.getStudentInfoPo().getStudentNo());
			holder.createTime.setText(record.getCreateTime());
			// Only states 2 shows the success text; every other value, 0 included, shows the
			// failure text.
			if (record.getStates() == 2) {
				holder.status.setText("支付成功");
			} else {
				holder.status.setText("支付失败");
			}
			// Record.getAllPrice rounds to two places, so an amount of 25.5 shows as -25.50.
			holder.money.setText("-"+record.getAllPrice().toString());
			holder.paymentName.setText(record.getItemsInfo().getSchoolPo().getSemesterName());
		}
		return convertView;
	}
	
	private class Viewholder {
		TextView studentName;
		TextView createTime;
		TextView paymentName;
		TextView money;
		TextView status;
	}
}
