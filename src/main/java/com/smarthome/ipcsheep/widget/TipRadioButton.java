/*
 * Radio button that paints a red badge with a number at its top-right when tipCount is positive,
 * and tints its compound drawables from a colour state list. Badge radius, text size, initial
 * count and tint come from XML attributes, and setTipCount triggers a redraw. Clicks can only
 * check the button, never uncheck it. drawableStateChanged reapplies the tint whenever the view's
 * state changes.
 */
package com.smarthome.ipcsheep.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.smarthome.ipcsheep.R;

public class TipRadioButton extends RadioButton {

	/**
	 * Zero or negative hides the badge.
	 */
	private int tipCount;
	private float tipRadius;
	private float tipTextSize;
	private Paint tipRedPaint;
	private Paint tipTextPaint;
	private Rect mRectCache;
	private ColorStateList mTint;

	public TipRadioButton(Context context) {
		this(context, null);
	}

	public TipRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TipRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if(attrs!=null){
			TypedArray attri = getContext().obtainStyledAttributes(attrs, R.styleable.TipRadioButton);
			// Indices 0 to 3 are radius, text size, count and tint; without attributes radius and
			// text size stay 0 and tint stays null.
			this.tipRadius = attri.getDimension(0, 0);
			this.tipTextSize = attri.getDimension(1, 0);
			this.tipCount = attri.getInt(2, 0);
			this.mTint = attri.getColorStateList(3);
			attri.recycle();
		}

		this.tipRedPaint = new Paint();
		tipRedPaint.setColor(Color.RED);
		tipRedPaint.setAntiAlias(true);
		tipRedPaint.setDither(true);
		tipRedPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		this.tipTextPaint = new Paint();
		tipTextPaint.setColor(Color.WHITE);
		tipTextPaint.setTextSize(tipTextSize);

		this.mRectCache = new Rect();

		this.setSoundEffectsEnabled(false);
		// Passing null still installs the overridden check-only click handler.
		this.setOnClickListener(null);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(tipCount <= 0){
			return;
		}
		// Badge centre sits just inside the padding: width 100, right padding 10, radius 8 give cx
		// 82; top padding 4 gives cy 12.
		float cx = this.getWidth()-this.getPaddingRight()-tipRadius;
		float cy = this.getPaddingTop() + tipRadius;
		canvas.drawCircle(cx, cy, tipRadius, tipRedPaint);

		String text = String.format("%d", tipCount);
		// Bounds height centres the text vertically; measureText width centres it horizontally.
		tipTextPaint.getTextBounds(text,0,text.length(),mRectCache);
		final float textWidth = tipTextPaint.measureText(text);
		final float textHeight = mRectCache.height();

		// For text 10 wide and 8 high around centre (82, 12), drawing starts at x 77 with the
		// baseline at 16.
		cx -= textWidth/2.0f;
		cy += textHeight/2.0f;
		canvas.drawText(text, cx, cy, tipTextPaint);
	}

	public int getTipCount(){
		return tipCount;
	}

	public void setTipCount(int count){
		tipCount = count;
		this.invalidate();
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		// the given listener is ignored; a click only checks the button
		OnClickListener onClick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking an already checked button leaves it checked, keeping radio behaviour.
				if(!isChecked())
					setChecked(true);
			}
		};

		super.setOnClickListener(onClick);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// Only a stateful tint changes with state, so only then is it reapplied.
		if (mTint != null && mTint.isStateful()) {
			setColorFilter(mTint);
		}
	}

	/**
	 * Stores the tint; with null the drawables keep whatever filter they had. SRC_ATOP replaces
	 * colour while keeping each drawable's alpha shape.
	 */
	public void setColorFilter(ColorStateList tint){
		mTint = tint;

		if(mTint!=null){
			Drawable[] drawables = this.getCompoundDrawables();
			for(Drawable drawable:drawables){
				if(drawable!=null){
					drawable.setColorFilter(mTint.getColorForState(getDrawableState(), 0)
							, PorterDuff.Mode.SRC_ATOP);
				}
			}
		}
	}
}
