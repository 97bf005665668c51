/*
 * Lists first-level categories by name and highlights one selected position with orange text and a
 * visible side line. The selection is the only state, held in selectedPosition and starting at 0.
 * setSelectedPosition only stores the index, so the caller must also refresh the list, for example
 * with notifyDataSetChanged, before the highlight moves.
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
import com.dorrorio.swd.bean.Category;

import java.util.List;

/**
 * 专题分类左侧分类适配器，选中项为橙色文字并显示侧边线
 */
public class SpecialFirstAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Category> categories;
	private int selectedPosition = 0;

	public SpecialFirstAdapter(Context context, List<Category> categories) {
		inflater = LayoutInflater.from(context);
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no ViewHolder here, so the two children are looked up again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_special_first, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.special_first_name);
		View line = convertView.findViewById(R.id.special_first_line);
		name.setText(categories.get(position).getCategoryName());
		// Both branches set the colour and the visibility, because a recycled row may still carry
		// the highlight from another position.
		if (position == selectedPosition) {
			name.setTextColor(Color.rgb(240, 152, 61));
			line.setVisibility(View.VISIBLE);
		} else {
			name.setTextColor(Color.BLACK);
			line.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
}
