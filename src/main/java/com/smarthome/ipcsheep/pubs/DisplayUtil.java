package com.smarthome.ipcsheep.pubs;

import android.content.Context;

public class DisplayUtil {

	/**
	 * Converts a pixel value to dp for the context's screen density, rounded to the nearest int.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
