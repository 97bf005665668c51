/*
 * A full-screen guide screen that pages through views from GuideAdapter and marks the current page
 * in a row of dot images. Each page change runs onPageSelected, which hands the page index to
 * setDotStatus. On page index 5 the dot row is hidden and the experience text shows; tapping that
 * text opens LocationActivity and closes the guide.
 */
package com.dorrorio.swd.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.location.LocationActivity;
import com.dorrorio.swd.views.HackyViewPager;

public class GuideMain extends BaseActivity implements ViewPager.OnPageChangeListener {
	private HackyViewPager viewPager;
	private LinearLayout linearLayout;
	private ImageView [] imageView;
	private int currentDot;
	private int dotStatus;
	private TextView experience;
	@Override	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The window is made full screen before the content view is set, so the layout is shown
		// without the status bar.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guide_main);
		// The first page is selected at start, so dot 0 is where setDotStatus first clears the
		// selected image.
		currentDot=0;
		initView();
		initData();
	}
	/**
	 * 初始化view
	 */
	private void initView(){
		viewPager = (HackyViewPager)findViewById(R.id.guide_main);
		linearLayout = (LinearLayout)findViewById(R.id.dots_ll);
		experience= (TextView) findViewById(R.id.experience);
		//将点的数量保存起来
		imageView = new ImageView[linearLayout.getChildCount()];
		for(int i=0;i<imageView.length;i++){
			imageView[i] = (ImageView)linearLayout.getChildAt(i);
		}
		experience.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideMain.this, LocationActivity.class));
				// Finishing here removes the guide from the back stack, so pressing back in
				// LocationActivity does not return to it.
				finish();
			}
		});
	}
	private void initData(){
		GuideAdapter guideAdapter = new GuideAdapter(this);
		viewPager.setAdapter(guideAdapter);//为viewpager设置适配器
		viewPager.addOnPageChangeListener(this);
	}
	//----以下是ViewPager的三个监听方法
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// Only page index 5 swaps the dot row for the experience text; selecting any other page
		// restores the dots and hides the text again.
		switch (position) {
		case 5:
			linearLayout.setVisibility(View.INVISIBLE);
			experience.setVisibility(View.VISIBLE);
			break;

		default:
			linearLayout.setVisibility(View.VISIBLE);
			experience.setVisibility(View.INVISIBLE);
			break;
		}
		setDotStatus(position);
	}
	/**
	 * 更改小圆点图标
	 * @param dotStatus
	 */
	public void setDotStatus(int dotStatus){
		// The dot at currentDot is reset before the new one is marked. For example, moving from
		// page 2 to 3 unmarks dot 2, marks dot 3 and stores 3.
		imageView[currentDot].setImageResource(R.drawable.guide_unselect);//转变成未选中的点
		imageView[dotStatus].setImageResource(R.drawable.guide_select);//转变成选中的点
		currentDot = dotStatus;//更新位置
	}
}
