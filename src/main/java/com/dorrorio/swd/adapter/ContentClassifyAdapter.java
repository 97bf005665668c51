/*
 * Backs a view of second-level categories. getView reuses rows through a holder kept in each
 * view's tag, shows the category's image through the BitmapUtils passed in and its name, and sets
 * a click listener that starts GoodsList with the category id under GoodsList.TYPE_INTENT. The
 * context given to the constructor is used both to inflate rows and to start GoodsList.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.home.GoodsList;
import com.dorrorio.swd.bean.SecondClassify;

import java.util.List;

/**
 * 二级分类适配器，点击分类打开该分类的商品列表
 */
public class ContentClassifyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<SecondClassify> classifies;
	private BitmapUtils utils;

	public ContentClassifyAdapter(Context context, List<SecondClassify> classifies, BitmapUtils utils) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.classifies = classifies;
		this.utils = utils;
	}

	@Override
	public int getCount() {
		// The list is read directly, so it must not be null.
		return classifies.size();
	}

	@Override
	public Object getItem(int position) {
		return classifies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_content_classify, null);
			holder.classifyImg = (ImageView) convertView.findViewById(R.id.content_classify_img);
			holder.classifyName = (TextView) convertView.findViewById(R.id.content_classify_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture the entry bound at this position.
		final SecondClassify classify = classifies.get(position);
		if (classify != null) {
			utils.display(holder.classifyImg, classify.getCategoryUrl());
			holder.classifyName.setText(classify.getCategoryName());
			// A new listener is set on each bind and replaces the one from the row's previous
			// position, so a recycled row opens its current category.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GoodsList.class);
					// GoodsList receives the category id under the key TYPE_INTENT.
					intent.putExtra(GoodsList.TYPE_INTENT, classify.getId());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView classifyImg;//分类图片
		TextView classifyName;//分类名称
	}
}
