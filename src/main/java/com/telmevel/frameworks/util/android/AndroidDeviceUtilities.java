package com.telmevel.frameworks.util.android;

import android.content.Context;
import android.util.DisplayMetrics;

public class AndroidDeviceUtilities {

	/**
	 * @return The display's width and height in pixels, scaled by the two factors
	 */
	public static int[] getDisplayDimensions(Context context, double widthFactor, double heightFactor) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The cast truncates toward zero: a 1080-pixel width with factor 0.333 gives 359, not 360.
		return new int[] { (int) (metrics.widthPixels * widthFactor), (int) (metrics.heightPixels * heightFactor) };
	}
}
