/*
 * Feeds a looping banner ViewPager. getCount reports Integer.MAX_VALUE, and instantiateItem maps
 * each position onto the URL array with a modulo. Images load through xUtils BitmapUtils with a
 * disk cache in the "cache" directory. A null URL shows the default image directly, and the same
 * default image is shown while loading and when a load fails.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;

/**
 * 首页广告适配器：无限轮播，第 position 页显示 urls[position % urls.length]，
 * 地址为空时显示默认图片
 */
public class AdAdapter extends PagerAdapter {

	private String[] urls;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public AdAdapter(Context context, String[] urls) {
		this.urls = urls;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context, AppConfig.getDiskCacheDir(context, "cache"));
		bitmapUtils.configDefaultLoadingImage(R.mipmap.default_img);
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.default_img);
	}

	@Override
	public int getCount() {
		// A very large count lets the user keep scrolling without reaching an end.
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
		View view = inflater.inflate(R.layout.item_ad_image, null, false);
		ImageView adImg = (ImageView) view.findViewById(R.id.ad_img);
		// With 3 urls, position 7 shows urls[7 % 3], which is urls[1]. An empty array makes the
		// modulo throw ArithmeticException.
		String url = urls[position % urls.length];
		if (url == null) {
			adImg.setImageResource(R.mipmap.default_img);
		} else {
			bitmapUtils.display(adImg, url);
		}
		container.addView(view);
		return view;
	}
}
