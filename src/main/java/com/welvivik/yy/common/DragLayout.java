/*
 * A ViewDragHelper drags the main child sideways between 0 and range, which is 60% of the width.
 * Every position change, whether dragged or set directly, goes through dispatchDrag. That method
 * records mainLeft, reports progress, and fires onOpen or onClose when either end is reached. On
 * release, the fling direction decides between opening and closing, or, with no fling, the half
 * the view is in.
 */
package com.welvivik.yy.common;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Slide-out menu: the first child is the menu, the second the main content, which is dragged to
 * the right to show the menu. The listener gets the progress from 0 (closed) to 1 (open).
 */
public class DragLayout extends FrameLayout {
	private ViewDragHelper dragHelper;
	private View mainView;
	/**
	 * Set on each size change. It is 0 before the first one, and dispatchDrag reports nothing
	 * while it is 0.
	 */
	private int range;
	/**
	 * Current left edge of the main view; isOpen and onLayout both read it.
	 */
	private int mainLeft;
	/**
	 * Remembers the last end reached, so onOpen and onClose fire once per arrival and not on every
	 * frame.
	 */
	private boolean opened;
	private OnDragStatusChangeListener listener;

	public interface OnDragStatusChangeListener {
		void onOpen();
		void onClose();
		void onDraging(float percent);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == mainView;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Keeps the drag within the menu width, e.g. with range 600 a left of 700 becomes
				// 600 and a left of -20 becomes 0.
				return Math.max(0, Math.min(left, range));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				dispatchDrag(left);
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A leftward fling closes even past halfway. With no velocity, e.g. range 600, a
				// left of 301 opens and 300 closes.
				if (xvel > 0 || xvel == 0 && mainLeft > range / 2) {
					open(true);
				} else {
					close(true);
				}
			}
		});
	}

	public void setDragStatusListener(OnDragStatusChangeListener listener) {
		this.listener = listener;
	}

	public boolean isOpen() {
		return mainLeft > 0;
	}

	public void open(boolean animate) {
		slideTo(range, animate);
	}

	public void close(boolean animate) {
		slideTo(0, animate);
	}

	private void slideTo(int left, boolean animate) {
		if (animate) {
			// smoothSlideViewTo returns true while motion remains, and settle then advances it
			// each frame.
			if (dragHelper.smoothSlideViewTo(mainView, left, 0)) {
				ViewCompat.postOnAnimation(this, settle);
			}
		} else {
			// offsetLeftAndRight moves by a relative amount, so it shifts by the difference from
			// the current left.
			mainView.offsetLeftAndRight(left - mainView.getLeft());
			dispatchDrag(left);
		}
	}

	private void dispatchDrag(int left) {
		mainLeft = left;
		if (listener == null || range == 0) {
			return;
		}
		// E.g. a left of 300 with a range of 600 reports 0.5.
		float percent = left / (float) range;
		listener.onDraging(percent);
		if (percent == 1 && !opened) {
			opened = true;
			listener.onOpen();
		} else if (percent == 0 && opened) {
			opened = false;
			listener.onClose();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mainView = getChildAt(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// E.g. a width of 1000 gives a range of 600.
		range = (int) (w * 0.6f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A new layout keeps the content where it was dragged to.
		mainView.offsetLeftAndRight(mainLeft);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		return true;
	}

	private Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (dragHelper.continueSettling(true)) {
				ViewCompat.postOnAnimation(DragLayout.this, this);
			}
		}
	};
}
