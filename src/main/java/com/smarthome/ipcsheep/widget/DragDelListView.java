/*
 * The same swipe-to-reveal-menu handling as the other delete lists here, on a plain ListView. It
 * keeps the last touched row in GlobalConfigure.myhome_view. Before any swipe, down checks the
 * touched item and gives no menu to rows whose AreaInfo reports getaiAreaIsDelete() of 0.
 */
package com.smarthome.ipcsheep.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

import com.smarthome.ipcsheep.app.GlobalConfigure;
import com.smarthome.ipcsheep.entity.AreaInfo;

public class DragDelListView extends ListView {
	@SuppressWarnings("unused")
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

	public DragDelListView(Context context) {
		super(context);
		init(context);
	}

	public DragDelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragDelListView(Context context, AttributeSet attrs, int defStyle) {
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
			// Reads back the shared row; without one, no menu counts as open.
			oldView = (DragDelItem) GlobalConfigure.myhome_view;
			if (oldView == null) {
				closed = true;
			}
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Converts the adapter position to a child index; a miss turns mTouchView null.
			int position = mTouchPosition - getFirstVisiblePosition();
			mTouchView = (DragDelItem) getChildAt(position);
			// isDelete starts at -2, so a position with no item falls through to the normal swipe
			// branch.
			AreaInfo areaInfo;int isDelete=-2;
			// Reads the item at the adapter position; the cast expects every item in this list's
			// adapter to be an AreaInfo.
			areaInfo = (AreaInfo) getItemAtPosition(mTouchPosition);
			if(areaInfo!=null)
				isDelete=areaInfo.getaiAreaIsDelete();
			// areas that cannot be deleted get no swipe menu
			if(isDelete==0){
				moveable = false;
				if (oldView != null) {
					oldView.smoothCloseMenu();
					oldView = null;
					closed = true;
				}
				// The touch goes to the list as a normal press, so the row can still be tapped,
				// just not swiped.
				return super.onTouchEvent(ev);
			}else{				
				if (mTouchView != null) {
					// another item's menu is open: close it and cancel this touch
					if (oldPosition != mTouchPosition && !closed) {
						moveable = false;
						if (oldView != null) {
							oldView.smoothCloseMenu();
							oldView = null;
							closed = true;
						}
						// Cancelling the down keeps the list from treating it as a tap on the new
						// row.
						ev.setAction(MotionEvent.ACTION_CANCEL);
					} else {
						moveable = true;
						// The start x is saved on the row for the move and up steps.
						mTouchView.mDownX = (int) mDownX;
					}
					oldPosition = mTouchPosition;
					oldView = mTouchView;
					GlobalConfigure.myhome_view = oldView;
				} else {
					if (oldView != null) {
						oldView.smoothCloseMenu();
						oldView = null;
						closed = true;
					}
					// Returning false on down stops the rest of this gesture from reaching this
					// view.
					return false;
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:

			// mostly vertical movement is left to the list
			if (Math.abs(mDownX - ev.getX()) < Math.abs(mDownY - ev.getY())
					* dp2px(2))
				;
			else {

				// At density 2, dp2px(2) is 4: moving 10 px across and 3 px down (10 < 12) is
				// skipped.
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

				// More than 10 px sideways cancels the list's own scroll or click.
				if (Math.abs(mDownX - ev.getX()) > 10) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (moveable) {
				// Opens past half the menu width, e.g. more than 100 px for a 200 px menu.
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
	 * Density-independent pixels to screen pixels.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}
}
