/*
 * Fills rows with the contents of one topic category, each row an image and a name from
 * item_special_content. getView reuses a recycled row when given one, and caches its ImageView and
 * TextView in a ViewHolder kept in the tag. The image is loaded from the content's URL through a
 * BitmapUtils supplied by the caller. The adapter holds the caller's list directly, so it shows
 * the list's current contents on the next refresh.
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
import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.CategoryContent;

import java.util.List;

/**
 * 专题分类右侧内容适配器
 */
public class SpeciaContentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CategoryContent> contents;
	private BitmapUtils utils;

	public SpeciaContentAdapter(Context context, List<CategoryContent> contents, BitmapUtils utils) {
		inflater = LayoutInflater.from(context);
		this.contents = contents;
		this.utils = utils;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and cache the children only when there is no recycled row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_special_content, null);
			holder.contentImg = (ImageView) convertView.findViewById(R.id.special_content_img);
			holder.contentName = (TextView) convertView.findViewById(R.id.special_content_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryContent content = contents.get(position);
		// A null entry skips both the image load and the name, so the row keeps its previous
		// contents.
		if (content != null) {
			// The URL is passed on every bind, so a reused ImageView switches to this row's
			// picture.
			utils.display(holder.contentImg, content.getCategoryUrl());
			holder.contentName.setText(content.getCategoryName());
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView contentImg;//图片
		TextView contentName;//名称
	}
}
