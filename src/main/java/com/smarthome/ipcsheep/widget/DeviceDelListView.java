/*
 * A list, extending MyListView, whose rows are DragDelItem views that swipe left to reveal a menu.
 * onTouchEvent follows each gesture. On down it picks the touched row and closes any other row's
 * open menu. On move it drags the row by the horizontal distance. On up it opens the menu if the
 * drag passed half the menu width and closes it otherwise. The last touched row is kept in
 * GlobalConfigure.device_view and read back on each down, so that row is shared with any other
 * code using that field.
 */
package com.smarthome.ipcsheep.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.smarthome.ipcsheep.app.GlobalConfigure;

public class DeviceDelListView extends MyListView {
	@SuppressWarnings("unused")
	private Context context;
    /**
     * Coordinates of the last down event, used to measure how far the finger has moved since.
     */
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

    /**
     * Row under the current gesture, set on each down; move and up use it only while moveable is
     * true, and down sets that only for a non-null row.
     */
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
    
	public DeviceDelListView(Context context) {
		super(context);
		init(context);
	}

	public DeviceDelListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DeviceDelListView(Context context, AttributeSet attrs, int defStyle) {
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
                // Starts from the shared row, not the field, and treats a missing row as having no
                // open menu.
                oldView=(DragDelItem) GlobalConfigure.device_view;
                if(oldView==null){closed=true;}
                mDownX = ev.getX();
                mDownY = ev.getY();
                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into a child index, e.g. position 12 with first visible 10
                // gives child 2.
                mTouchPosition=pointToPosition((int) ev.getX(), (int) ev.getY());
                int position = mTouchPosition - getFirstVisiblePosition();
                // getChildAt gives null when the index is out of range, for example when the touch
                // misses every row; that case takes the else branch below.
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
                        // Turning the down into a cancel keeps the list from treating this touch
                        // as a tap on the new row.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    } else {
                        moveable = true;
                        // The row stores the start x, which the move and up steps measure against.
                        mTouchView.mDownX = (int) mDownX;
                    }
                    oldPosition = mTouchPosition;
                    oldView = mTouchView;
                    GlobalConfigure.device_view = oldView;
                } else {
                    if(oldView!=null){
                        oldView.smoothCloseMenu();
                        oldView=null;
                        closed=true;
                    }
                    // Returning false on down means this view gets none of the gesture's later
                    // events.
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // mostly vertical movement is left to the list
                if(Math.abs(mDownX - ev.getX())<Math.abs(mDownY-ev.getY())*dp2px(2));
                else {
                	
                // dp2px(2) scales the vertical distance; at density 2 it is 4, so a move of 10 px
                // across and 3 px down (10 < 12) is left alone, while 20 px across is handled.
                if (moveable) {
                    //swipe the view
                    int dis = (int) (mTouchView.mDownX - ev.getX());
                    // 1: menu open
                    if (mTouchView.state == DragDelItem.STATE_OPEN) {
                        // With the menu already open, the offset starts at the menu width, e.g. a
                        // 30 px drag right on an open 200 px menu gives dis = -30 + 200 = 170.
                        dis += mTouchView.mMenuView.getWidth();
                    }
                    mTouchView.swipe(dis);
                }
                // Once the finger has gone more than 10 px sideways, the list receives a cancel,
                // so it neither scrolls nor clicks.
                if (Math.abs(mDownX - ev.getX()) > 10) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (moveable) {
                    // Opens only if the drag left exceeds half the menu width, e.g. more than 100
                    // px for a 200 px menu.
                    if (mTouchView.mDownX - ev.getX() > mTouchView.mMenuView.getWidth() / 2) {
                        //open
                        if (Math.abs(mDownY - ev.getY()) > 120) {
                            // too much vertical movement: keep the menu closed
                            mTouchView.smoothCloseMenu();
                            closed = true;
                            return super.onTouchEvent(ev);
                        }
                        mTouchView.smoothOpenMenu();
                        closed = false;
                    } else {
                        //close
                        mTouchView.smoothCloseMenu();
                        closed = true;
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    } 
    
    /**
     * Converts density-independent pixels to pixels using the current screen metrics.
     */
    private int dp2px(int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext()
                        .getResources().getDisplayMetrics());
    }
}
