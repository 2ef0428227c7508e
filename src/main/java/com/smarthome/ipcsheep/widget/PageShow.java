/*
 * Draws a horizontal row of dot ImageViews as a page indicator, one per page, with the current dot
 * tinted differently and unpadded. setPageCount rebuilds the dots and the imglist array.
 * setPageCurrent, setStyle, setDotDiameter and setDotSpacing then restyle the existing dots in
 * place. Sizes and colours come from XML attributes or defaults and can be changed later by those
 * setters.
 */
package com.smarthome.ipcsheep.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smarthome.ipcsheep.R;

public class PageShow extends LinearLayout{

	/**
	 * Kept across setPageCount calls while still in range.
	 */
	private int mCount = 0;
	private int mCurrent = 0;
	/**
	 * Holds the dots from the last non-empty setPageCount; it is not cleared when the count drops
	 * to 0, so methods check mCount before using it.
	 */
	private ImageView[] imglist = null;
	private int dotDrawable = R.drawable.dot_white;

	private int dotDiameter = 12;
	private int dotSpacing = 8;
	private int colorCurrent = Color.WHITE;
	private int colorDefault = Color.GRAY;

	private Context mContext = null;

	public PageShow(Context context) {
		this(context, null);
	}

	public PageShow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageShow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.mContext = context;

		if(attrs != null){
			TypedArray attri = getContext().obtainStyledAttributes(attrs, R.styleable.PageShow);
			// Indices 0 to 3 follow R.styleable.PageShow: diameter, spacing, current colour,
			// default colour.
			dotDiameter = attri.getDimensionPixelOffset(0, 12);
			dotSpacing = attri.getDimensionPixelOffset(1, 8);
			colorCurrent = attri.getColor(2, Color.WHITE);
			colorDefault = attri.getColor(3, Color.GRAY);
			attri.recycle();
		}

		this.setOrientation(HORIZONTAL);
	}

	public int getPageCount(){
		return this.mCount;
	}

	public void setPageCount(int count){
		// Old dots are removed first; a negative count clamps to 0 and leaves the row empty.
		this.removeAllViews();
		this.mCount = Math.max(0, count);
		if(mCount == 0)
			return;
		// All dots but the first share these params with a left margin, so the row starts flush: 3
		// dots, diameter 12, spacing 8 give 12+20+20 = 52 pixels.
		LayoutParams lpspace = new LayoutParams(dotDiameter, dotDiameter);
		lpspace.setMargins(dotSpacing, 0, 0, 0);
		imglist = new ImageView[mCount];
		for(int i = 0; i < mCount; i++){
			ImageView img = new ImageView(this.mContext);
			img.setImageResource(dotDrawable);
			img.setColorFilter(colorDefault);
			if(i==0){
				img.setLayoutParams(new LayoutParams(dotDiameter, dotDiameter));
			}else
				img.setLayoutParams(lpspace);
			// Padding 1 shrinks inactive dots; with diameter 12 they draw 10 pixels wide while the
			// current dot, at padding 0, draws 12.
			img.setPadding(1, 1, 1, 1);
			imglist[i] = img;
			this.addView(imglist[i]);
		}

		// The previous index resets if it falls off the new row, e.g. current 4 with a new count
		// of 3 becomes 0.
		if(mCurrent >= mCount)
			mCurrent = 0;

		imglist[mCurrent].setColorFilter(colorCurrent);
		imglist[mCurrent].setPadding(0, 0, 0, 0);
	}

	public int getPageCurrent(){
		return mCurrent;
	}

	public void setPageCurrent(int current){
		if(mCount == 0)
			return;
		// Clamps into range: with 5 pages, 9 becomes 4 and -2 becomes 0.
		int temp = Math.min(Math.max(0, current)
				, mCount - 1);
		if(temp != mCurrent){
			imglist[mCurrent].setColorFilter(colorDefault);
			imglist[mCurrent].setPadding(1, 1, 1, 1);
			imglist[temp].setColorFilter(colorCurrent);
			imglist[temp].setPadding(0, 0, 0, 0);

			mCurrent = temp;
		}
	}

	public void setDotDiameter(int diameter){
		if(this.dotDiameter != diameter){
			this.dotDiameter = diameter;
			this.relayout();
		}
	}

	public void setDotSpacing(int spacing){
		if(this.dotSpacing != spacing){
			this.dotSpacing = spacing;
			this.relayout();
		}
	}

	/**
	 * Reapplies size and margin to the existing dots without recreating them.
	 */
	private void relayout(){
		if(this.mCount <= 0)
			return;

		LayoutParams lpspace = new LayoutParams(dotDiameter, dotDiameter);
		lpspace.setMargins(dotSpacing, 0, 0, 0);
		for(int i=0;i<imglist.length;i++){
			if(i==0){
				imglist[i].setLayoutParams(new LayoutParams(dotDiameter, dotDiameter));
			}else
				imglist[i].setLayoutParams(lpspace);
		}
	}

	public void setStyle(int color_select, int color_unselect){
		this.colorCurrent = color_select;
		this.colorDefault = color_unselect;

		if(mCount<=0)
			return;

		// Recolours only; padding set by setPageCurrent is left as is.
		for(int i=0;i<imglist.length;i++){
			if(mCurrent==i)
				imglist[i].setColorFilter(colorCurrent);
			else
				imglist[i].setColorFilter(colorDefault);
		}
	}
}
