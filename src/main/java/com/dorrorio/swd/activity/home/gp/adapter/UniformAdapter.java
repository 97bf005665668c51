/*
 * Pages through uniform pictures in a ViewPager, one page per Uniform. Each page shows the
 * uniform's name and its image, loaded by URL through xUtils BitmapUtils. Pages are inflated anew
 * in instantiateItem and removed in destroyItem, so no page views are reused.
 */
package com.dorrorio.swd.activity.home.gp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.home.gp.bean.Uniform;

import java.util.List;

public class UniformAdapter extends PagerAdapter{
	
	private List<Uniform> uniforms;
	
	private LayoutInflater inflater;
	
	private Context context;
	
	private BitmapUtils bitmapUtils;

	public UniformAdapter(Context context, List<Uniform> uniforms) {
		this.context = context;
		this.uniforms = uniforms;
		inflater = LayoutInflater.from(context);
		// Images are cached under the directory that AppConfig.getDiskCacheDir gives for the name
		// uniform.
		bitmapUtils = new BitmapUtils(context, AppConfig.getDiskCacheDir(context, "uniform"));
	}

	@Override
	public int getCount() {
		return uniforms.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.vp_uniform_img, null, false);
		ImageView uniformImg = (ImageView)view.findViewById(R.id.uniform_img);
		TextView uniformText = (TextView)view.findViewById(R.id.uniform_text);
		uniformText.setText(uniforms.get(position).getUniformsName());
		bitmapUtils.display(uniformImg, uniforms.get(position).getUniformsUrl());
		// The page must be added to the container here, because ViewPager only receives the
		// returned key.
		container.addView(view);
		return view;
	}
}
