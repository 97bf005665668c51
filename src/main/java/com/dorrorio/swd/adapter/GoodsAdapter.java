/*
 * Binds a list of Goods to rows built from item_goods, each showing a picture, a name and an
 * introduction. The list view asks for getCount and getView. getView reuses a recycled row when
 * one is passed in, finds its child views only once, and keeps them in a ViewHolder stored as the
 * row's tag. The adapter holds the caller's list itself, not a copy. Pictures load through a
 * BitmapUtils the caller supplies, so its cache and default images are set up outside this class.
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
import com.dorrorio.swd.bean.Goods;

import java.util.List;

/**
 * 商品列表适配器
 */
public class GoodsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Goods> goodses;
	private BitmapUtils utils;

	public GoodsAdapter(Context context, List<Goods> goodses, BitmapUtils utils) {
		inflater = LayoutInflater.from(context);
		this.goodses = goodses;
		this.utils = utils;
	}

	@Override
	public int getCount() {
		return goodses.size();
	}

	@Override
	public Object getItem(int position) {
		return goodses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an item only while the list is
		// not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its children
		// cached. Otherwise the tag set here earlier gives the children back without new lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_goods, null);
			holder.goodsImg = (ImageView) convertView.findViewById(R.id.goods_img);
			holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
			holder.introduce = (TextView) convertView.findViewById(R.id.goods_introduce);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Goods goods = goodses.get(position);
		// A null entry skips binding, so the row keeps whatever it showed before.
		if (goods != null) {
			// A recycled ImageView is handed the new URL on every bind, so the load always follows
			// the current position.
			utils.display(holder.goodsImg, goods.getGenusUrl());
			holder.goodsName.setText(goods.getGenusName());
			holder.introduce.setText(goods.getIntroduce());
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView goodsImg;//商品图片
		TextView goodsName;//商品名称
		TextView introduce;//商品简介
	}
}
