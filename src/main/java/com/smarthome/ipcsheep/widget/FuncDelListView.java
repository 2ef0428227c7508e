/*
 * The same swipe-to-reveal-menu handling as the other delete lists here, on a plain ListView, with
 * no check on row contents. The last touched row is kept in GlobalConfigure.func_view and read
 * back on each down, so it is shared with any other code using that field.
 */
package com.smarthome.ipcsheep.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

import com.smarthome.ipcsheep.app.GlobalConfigure;

public class FuncDelListView extends ListView {
	private Context context;
	private float mDownX;
	private float mDownY;
	/**
	 * whether moving the view
	 */
	private boolean moveable = false;
	/**
	 * menuView is closed
	 */
	private boolean closed = true;

	private DragDelItem mTouchView;

	/**
	 * mTouchView's click position
	 */
	private int mTouchPosition;
	/**
	 * last mTouchView's click position
	 */
	private int oldPosition = -1;
	/**
	 * last mTouchView
	 */
	private DragDelItem oldView;

	public FuncDelListView(Context context) {
		super(context);
		init(context);
	}

	public FuncDelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FuncDelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Restores the shared row; if there is none, no menu counts as open.
			oldView = (DragDelItem) GlobalConfigure.func_view;
			if (oldView == null) {
				closed = true;
			}
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Adapter position minus first visible position gives the child index; a miss gives a
			// null row.
			int position = mTouchPosition - getFirstVisiblePosition();
			mTouchView = (DragDelItem) getChildAt(position);
			if (mTouchView != null) {
				// another item's menu is open: close it and cancel this touch
				if (oldPosition != mTouchPosition && !closed) {
					moveable = false;
					if (oldView != null) {
						oldView.smoothCloseMenu();
						oldView = null;
						closed = true;
					}
					// Cancelling the down keeps a touch that closes another row's menu from also
					// tapping this one.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				} else {
					moveable = true;
					mTouchView.mDownX = (int) mDownX;
				}
				oldPosition = mTouchPosition;
				oldView = mTouchView;
				// Publishes this row so the next down, in this list or elsewhere, can close its
				// menu.
				GlobalConfigure.func_view = oldView;
			} else {
				if (oldView != null) {
					oldView.smoothCloseMenu();
					oldView = null;
					closed = true;
				}
				// Returning false on down stops the rest of the gesture from reaching this view.
				return false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// mostly vertical movement is left to the list
			if (Math.abs(mDownX - ev.getX()) < Math.abs(mDownY - ev.getY()) * dp2px(2));
			else {
				// At density 2, a move of 10 px across and 3 px down (10 < 3 × 4) is left to the
				// list.
				if (moveable) {
					// swipe the view
					int dis = (int) (mTouchView.mDownX - ev.getX());
					// 1: menu open
					if (mTouchView.state == DragDelItem.STATE_OPEN) {
						// An open menu adds its width, e.g. a 30 px drag right on a 200 px menu
						// gives 170.
						dis += mTouchView.mMenuView.getWidth();
					}
					mTouchView.swipe(dis);
				}
				if (Math.abs(mDownX - ev.getX()) > 10) {
					// More than 10 px sideways cancels the list's own handling.
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (moveable) {
				// Opens only past half the menu width, e.g. more than 100 px for 200 px.
				if (mTouchView.mDownX - ev.getX() > mTouchView.mMenuView
						.getWidth() / 2) {
					// open
					if (Math.abs(mDownY - ev.getY()) > 120) {
						mTouchView.smoothCloseMenu();
						closed = true;
						return super.onTouchEvent(ev);
					}
					mTouchView.smoothOpenMenu();
					closed = false;
				} else {
					// close
					mTouchView.smoothCloseMenu();
					closed = true;
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Converts density-independent pixels to pixels for this screen.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext()
                        .getResources().getDisplayMetrics());
	}
}
