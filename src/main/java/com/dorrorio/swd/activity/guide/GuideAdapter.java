/*
 * Supplies the guide ViewPager with one page per image id. instantiateItem inflates a page layout,
 * sets its image and adds it to the container, and destroyItem removes the same view.
 * isViewFromObject compares the view with itself because the page view is also the key returned
 * for each position.
 */
package com.dorrorio.swd.activity.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrorio.swd.R;

/**
 * 引导页适配器：六页引导图片，最后一页（第 5 页）由 GuideMain 显示“立即体验”
 */
public class GuideAdapter extends PagerAdapter {

	/**
	 * Pages follow this array's order, and getCount uses its length, so adding an id adds a page.
	 */
	private int[] imageResID = {
			R.mipmap.guide_1,
			R.mipmap.guide_2,
			R.mipmap.guide_3,
			R.mipmap.guide_4,
			R.mipmap.guide_5,
			R.mipmap.guide_6
	};
	private LayoutInflater inflater;

	public GuideAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return imageResID.length;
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
		// Inflated without a parent and attached by addView below, so each page view is added to
		// the container only once.
		View view = inflater.inflate(R.layout.item_guide_page, null, false);
		ImageView guideImg = (ImageView) view.findViewById(R.id.guide_img);
		guideImg.setImageResource(imageResID[position]);
		container.addView(view);
		return view;
	}
}
