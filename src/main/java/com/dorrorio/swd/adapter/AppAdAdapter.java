/*
 * Feeds a looping ViewPager with the app's built-in ad images. getCount reports Integer.MAX_VALUE,
 * and instantiateItem picks an image by position modulo the array length, so the three images
 * repeat in order.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrorio.swd.R;

/**
 * 首页应用广告适配器：无限轮播应用自带的广告图片
 */
public class AppAdAdapter extends PagerAdapter {

	private int[] imageResID = {
			R.mipmap.app_ad_1,
			R.mipmap.app_ad_2,
			R.mipmap.app_ad_3
	};
	private LayoutInflater inflater;

	public AppAdAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_app_ad, null, false);
		ImageView appAdImg = (ImageView) view.findViewById(R.id.app_ad_img);
		// For example, position 4 gives 4 % 3 = 1, which is the second image.
		appAdImg.setImageResource(imageResID[position % imageResID.length]);
		container.addView(view);
		return view;
	}
}
