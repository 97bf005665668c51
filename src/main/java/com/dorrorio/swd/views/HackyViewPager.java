/*
 * ViewPager whose touch handlers catch IllegalArgumentException thrown by the base class, print
 * it, and report the event as neither intercepted nor handled instead of letting the exception
 * propagate.
 */
package com.dorrorio.swd.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 忽略触摸事件中 IllegalArgumentException（pointerIndex out of range）的 ViewPager
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false drops only this event; later events of the gesture still reach the
			// base class.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
