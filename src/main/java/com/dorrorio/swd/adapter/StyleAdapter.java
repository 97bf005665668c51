/*
 * Lists selectable style values as text chips. The chip at the stored selection index is drawn in
 * orange on the selected background, and every other chip is drawn in black on the unselected
 * background.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.Constant;

import java.util.List;

public class StyleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Constant> constants;
	/**
	 * Index of the highlighted row, 0 at the start. It is not checked against the list size, so a
	 * value out of range leaves every row unselected.
	 */
	private int select;

	public StyleAdapter(Context context, List<Constant> constants) {
		this.select = 0;
		this.inflater = LayoutInflater.from(context);
		this.constants = constants;
	}

	@Override
	public int getCount() {
		return constants.size();
	}

	@Override
	public Object getItem(int position) {
		return constants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Each call finds the text view again and sets both the color and the background, so a
		// recycled view does not keep an old highlight.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_style,
					null);
		}
		TextView tvStyleName = (TextView) convertView
				.findViewById(R.id.style_name);
		tvStyleName.setText(constants.get(position).getConstantValue());
		if(position==select){
			tvStyleName.setTextColor(Color.rgb(240, 152, 61));
			tvStyleName.setBackgroundResource(R.drawable.bg_style_select);
		}else {
			tvStyleName.setTextColor(Color.BLACK);
			tvStyleName.setBackgroundResource(R.drawable.bg_style_unselect);
		}
		return convertView;
	}
	
	/**
	 * Only stores the index. The caller must call notifyDataSetChanged to redraw the rows with the
	 * new highlight.
	 */
	public void setSelectPositon(int position){
		this.select=position;
	}
}
