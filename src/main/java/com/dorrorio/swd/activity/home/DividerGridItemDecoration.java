/*
 * Draws grid dividers for a RecyclerView using the theme's listDivider drawable. getItemOffsets
 * reserves the drawable's intrinsic width to the right of each item and its intrinsic height below
 * it. onDraw then paints a horizontal bar into the bottom gap and a vertical bar into the right
 * gap of every attached child. The offsets and both draw passes read the same drawable size, so
 * each line fills the space reserved for it.
 */
package com.dorrorio.swd.activity.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格分割线：用主题的 listDivider 在每一项的右边和下边画线
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

	private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
	private Drawable mDivider;

	public DividerGridItemDecoration(Context context) {
		// Reads the listDivider attribute from the context's theme, and recycle returns the
		// TypedArray once the drawable has been taken.
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		mDivider = a.getDrawable(0);
		a.recycle();
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		drawHorizontal(c, parent);
		drawVertical(c, parent);
	}

	/**
	 * 每一项下边的横线
	 */
	private void drawHorizontal(Canvas c, RecyclerView parent) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int left = child.getLeft() - params.leftMargin;
			// Widened by one divider width so the bottom line also covers the corner below the
			// vertical line. For example, a child spanning 0 to 100 with a 2px divider draws from
			// 0 to 102.
			int right = child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + mDivider.getIntrinsicHeight();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	/**
	 * 每一项右边的竖线
	 */
	private void drawVertical(Canvas c, RecyclerView parent) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Spans only the child's own height plus margins, leaving the corner to the horizontal
			// line.
			int top = child.getTop() - params.topMargin;
			int bottom = child.getBottom() + params.bottomMargin;
			int left = child.getRight() + params.rightMargin;
			int right = left + mDivider.getIntrinsicWidth();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Every item gets the same right and bottom space, including items in the last column and
		// the last row.
		outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
	}
}
