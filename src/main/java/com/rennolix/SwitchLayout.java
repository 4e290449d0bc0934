/*
 * Works as a horizontal pager. Measuring gives every child the layout's own size, and layout lines
 * the children up one width apart. currentPage remembers the chosen page across relayouts. A page
 * change scrolls the whole layout at once, with no animation, and then reports the new index to
 * the registered listener.
 */
package com.rennolix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The guide's paging layout: its pages lie side by side, each as wide as the layout, and a
 * horizontal swipe moves one page, left to the next and right to the previous, never past the ends.
 */
public class SwitchLayout extends ViewGroup {
	/**
	 * The distance in pixels a finger must travel between DOWN and UP before the release counts as
	 * a swipe; shorter moves leave the page as it is.
	 */
	private final int touchSlop;
	private int currentPage = 0;
	private float downX;
	private OnViewChangeListener onViewChangeListener;

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		onViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		// Child i spans i to i+1 widths: with a width of 480, page 2 lies from 960 to 1440.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		// Re-applies the current page after every relayout, so a new width keeps the same page in
		// view.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// A negative dx means the finger moved left, which brings in the next page; a positive
			// dx brings back the previous one.
			if (dx < -touchSlop && currentPage < getChildCount() - 1)
				snapTo(currentPage + 1);
			else if (dx > touchSlop && currentPage > 0)
				snapTo(currentPage - 1);
			break;
		}
		// Returning true for every event, DOWN included, is what keeps the matching UP coming to
		// this view.
		return true;
	}

	private void snapTo(int page) {
		currentPage = page;
		scrollTo(page * getWidth(), 0);
		if (onViewChangeListener != null)
			onViewChangeListener.onViewChange(page);
	}
}
