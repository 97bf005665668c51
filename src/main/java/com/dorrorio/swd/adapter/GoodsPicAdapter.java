/*
 * Shows one picture per page in a pager, taking its pictures from a list of URLs. instantiateItem
 * inflates a page, adds it to the container and returns that same view as the page key. This is
 * why isViewFromObject compares by identity and destroyItem removes the object it is given. Images
 * load through this adapter's own BitmapUtils, which caches on disk under a "goods" directory and
 * shows default_img when a load fails.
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

import java.util.List;

/**
 * 商品详情图片适配器，每页一张商品图片
 */
public class GoodsPicAdapter extends PagerAdapter {

	private List<String> pictures;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public GoodsPicAdapter(Context context, List<String> pictures) {
		this.pictures = pictures;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context, AppConfig.getDiskCacheDir(context, "goods"));
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.default_img);
	}

	@Override
	public int getCount() {
		return pictures.size();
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
		// Pages are not recycled. Each call inflates a fresh view, and destroyItem drops it again.
		View view = inflater.inflate(R.layout.item_goods_pic, null, false);
		ImageView goodsPic = (ImageView) view.findViewById(R.id.goods_pic);
		bitmapUtils.display(goodsPic, pictures.get(position));
		container.addView(view);
		return view;
	}
}
