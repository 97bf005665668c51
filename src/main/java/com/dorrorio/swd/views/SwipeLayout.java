/*
 * Lets a row be dragged left to uncover a back view, with ViewDragHelper moving the dragged child
 * and the other child following by the same offset. The children are fixed in onFinishInflate,
 * with index 0 as the back view and 1 as the front, and their sizes are taken in onSizeChanged.
 * After each move, the status is derived from the front view's left edge and reported to the
 * listener. On release the row settles open or closed, and onLayout reapplies an open state so
 * that relayout does not snap it shut.
 */
package com.dorrorio.swd.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑条目：向左滑动显示后面的操作按钮。
 * 需要两个子 View：第一个是后面的操作按钮布局（宽度为可滑开的距离），第二个是前面的内容布局。
 */
public class SwipeLayout extends FrameLayout {

	private enum Status {
		CLOSE, OPEN, DRAGING
	}

	private View mBackLayout;
	private View mFrontLayout;
	private int mWidth;
	private int mHeight;
	/**
	 * Equals the back view's width; the front view's left edge ranges from 0 when closed to
	 * -mRange when open.
	 */
	private int mRange;
	private Status mStatus = Status.CLOSE;
	private ViewDragHelper mDragHelper;
	private OnSwipeLayoutListener mSwipeLayoutListener;
	private float mDownX;
	private float mDownY;

	public interface OnSwipeLayoutListener {
		void onClose(SwipeLayout mSwipeLayout);

		void onOpen(SwipeLayout mSwipeLayout);

		void onDraging(SwipeLayout mSwipeLayout);

		void onStartClose(SwipeLayout mSwipeLayout);

		void onStartOpen(SwipeLayout mSwipeLayout);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, mCallback);
	}

	public void setSwipeLayoutListener(OnSwipeLayoutListener swipeLayoutListener) {
		this.mSwipeLayoutListener = swipeLayoutListener;
	}

	private ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Either child may be captured, because onViewPositionChanged moves the other one
			// along with it.
			return true;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return mRange;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the front view within [-mRange, 0] and the back view within [mWidth - mRange,
			// mWidth], so the two stay adjacent. Example: width 300 and range 120 give front
			// -120..0 and back 180..300.
			if (child == mFrontLayout) {
				if (left > 0) {
					return 0;
				} else if (left < -mRange) {
					return -mRange;
				}
			} else if (child == mBackLayout) {
				if (left > mWidth) {
					return mWidth;
				} else if (left < mWidth - mRange) {
					return mWidth - mRange;
				}
			}
			return left;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// 前后两个布局一起移动
			if (changedView == mFrontLayout) {
				mBackLayout.offsetLeftAndRight(dx);
			} else if (changedView == mBackLayout) {
				mFrontLayout.offsetLeftAndRight(dx);
			}
			// Also runs for each frame of a settle animation, so the status and listener follow
			// the animated position.
			dispatchSwipeEvent();
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// With no fling, the row opens only once it is dragged past half the range. With range
			// 120, a front left edge of -70 (< -60) opens and -50 closes. Any leftward fling
			// opens; a rightward fling or a short drag closes.
			if (xvel == 0 && mFrontLayout.getLeft() < -mRange / 2.0f) {
				open();
			} else if (xvel < 0) {
				open();
			} else {
				close(true);
			}
		}
	};

	/**
	 * 根据前面布局的位置更新状态并通知监听
	 */
	private void dispatchSwipeEvent() {
		Status preStatus = mStatus;
		mStatus = updateStatus();
		if (mSwipeLayoutListener == null) {
			return;
		}
		mSwipeLayoutListener.onDraging(this);
		// onDraging fires on every move. Only a change of status adds onClose or onOpen on
		// reaching an end, or onStartOpen or onStartClose on leaving an end. A jump straight from
		// closed to open reports only onOpen.
		if (preStatus != mStatus) {
			if (mStatus == Status.CLOSE) {
				mSwipeLayoutListener.onClose(this);
			} else if (mStatus == Status.OPEN) {
				mSwipeLayoutListener.onOpen(this);
			} else if (preStatus == Status.CLOSE) {
				mSwipeLayoutListener.onStartOpen(this);
			} else if (preStatus == Status.OPEN) {
				mSwipeLayoutListener.onStartClose(this);
			}
		}
	}

	private Status updateStatus() {
		int left = mFrontLayout.getLeft();
		if (left == 0) {
			return Status.CLOSE;
		} else if (left == -mRange) {
			return Status.OPEN;
		}
		return Status.DRAGING;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Advances a slide started by smoothSlideViewTo and keeps requesting frames until it
		// finishes.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向滑动时不让父控件（ListView）拦截事件
			float dx = Math.abs(event.getRawX() - mDownX);
			float dy = Math.abs(event.getRawY() - mDownY);
			// Raw screen coordinates are used so the moving row does not skew the distance. The
			// parent is blocked only when horizontal travel both exceeds vertical travel and
			// passes the touch slop.
			if (dx > dy && dx > mDragHelper.getTouchSlop()) {
				requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		mDragHelper.processTouchEvent(event);
		// Returning true, including for ACTION_DOWN, keeps the rest of the gesture coming to this
		// view and its drag helper.
		return true;
	}

	/**
	 * 平滑打开
	 */
	private void open() {
		if (mDragHelper.smoothSlideViewTo(mFrontLayout, -mRange, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * 关闭
	 * @param isSmooth 是否平滑移动
	 */
	public void close(boolean isSmooth) {
		if (isSmooth) {
			if (mDragHelper.smoothSlideViewTo(mFrontLayout, 0, 0)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			// An instant close fires no drag callback, so the views are laid out closed and the
			// status is dispatched by hand.
			layoutContent(false);
			dispatchSwipeEvent();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// FrameLayout puts both children at the left edge, so they are laid out again: at -mRange
		// when open, and closed otherwise, which includes the dragging state.
		layoutContent(mStatus == Status.OPEN);
	}

	/**
	 * 按打开或关闭的状态摆放前后两个布局
	 */
	private void layoutContent(boolean isOpen) {
		int frontLeft = isOpen ? -mRange : 0;
		mFrontLayout.layout(frontLeft, 0, frontLeft + mWidth, mHeight);
		// The back view always sits right after the front view's right edge.
		int backLeft = frontLeft + mWidth;
		mBackLayout.layout(backLeft, 0, backLeft + mRange, mHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The front child's measured size is used rather than w and h; the back child's width sets
		// how far the row can slide.
		mWidth = mFrontLayout.getMeasuredWidth();
		mHeight = mFrontLayout.getMeasuredHeight();
		mRange = mBackLayout.getMeasuredWidth();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Layout order matters: the first child is the back view and the second is the front.
		mBackLayout = getChildAt(0);
		mFrontLayout = getChildAt(1);
	}
}
