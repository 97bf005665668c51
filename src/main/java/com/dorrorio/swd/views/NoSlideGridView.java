/*
 * GridView measured with an AT_MOST height of the largest MeasureSpec size, so it grows to show
 * every row.
 */
package com.dorrorio.swd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滑动、显示全部条目的 GridView（嵌套在其它滚动控件中使用）
 */
public class NoSlideGridView extends GridView {

	public NoSlideGridView(Context context) {
		super(context);
	}

	public NoSlideGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the 30 bits a MeasureSpec reserves for size, leaving the
		// mode bits intact.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
