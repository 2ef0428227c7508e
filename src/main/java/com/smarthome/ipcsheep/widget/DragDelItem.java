package com.smarthome.ipcsheep.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * List row made of a content view at full width with a menu view just off its right edge.
 * Swiping the row left scrolls the menu into sight. DragDelListView, FuncDelListView and
 * DeviceDelListView drive it: they store the finger's down x in mDownX, call swipe with how far
 * the row should be pulled left, and finish with smoothOpenMenu or smoothCloseMenu.
 */
public class DragDelItem extends LinearLayout {

	/** state value while the menu is closed */
	public static final int STATE_CLOSE = 0;
	/** state value while the menu is open */
	public static final int STATE_OPEN = 1;

	private static final int ANIMATION_DURATION = 250;

	/** x of the last ACTION_DOWN on this row, written by the list views */
	public int mDownX;
	/** 1 while the menu is open (or opening), 0 otherwise */
	public int state = STATE_CLOSE;
	public View mMenuView;

	private View mContentView;
	private Scroller mScroller;

	public DragDelItem(View contentView, View menuView) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenuView = menuView;
		mScroller = new Scroller(getContext());
		setOrientation(HORIZONTAL);
		setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mContentView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mMenuView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Pulls the row dx pixels to the left of its closed position. Values are clamped to 0 (closed)
	 * .. menu width (fully open); the list views pass a negative dx when the finger moves right.
	 */
	public void swipe(int dx) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int max = mMenuView.getWidth();
		if (dx > max) {
			dx = max;
		}
		if (dx < 0) {
			dx = 0;
		}
		scrollTo(dx, 0);
	}

	public void smoothOpenMenu() {
		state = STATE_OPEN;
		smoothScrollTo(mMenuView.getWidth());
	}

	public void smoothCloseMenu() {
		state = STATE_CLOSE;
		smoothScrollTo(0);
	}

	private void smoothScrollTo(int x) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int from = getScrollX();
		mScroller.startScroll(from, 0, x - from, 0, ANIMATION_DURATION);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/**
	 * The content takes the full width given by the list and decides the row height; the menu
	 * keeps its own width and is stretched to that height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		mContentView.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mContentView.layout(0, 0, width, height);
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
	}
}
