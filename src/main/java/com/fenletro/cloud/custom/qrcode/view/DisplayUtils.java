package com.fenletro.cloud.custom.qrcode.view;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen size and unit conversions.
 */
public class DisplayUtils {

	public static Point getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Point screenResolution = new Point();
		wm.getDefaultDisplay().getSize(screenResolution);
		return screenResolution;
	}

	public static int dp2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
