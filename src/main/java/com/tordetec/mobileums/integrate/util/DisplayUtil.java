/*
 * Converts a size given in sp or dp units to whole pixels using the context's display metrics; the
 * float result is truncated toward zero, not rounded.
 */
package com.tordetec.mobileums.integrate.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtil {
	public static int getPixelToSP(Context ctx, int val){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				val,
				ctx.getResources().getDisplayMetrics());
	}

	public static int getPixelToDP(Context ctx, int val){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				val,
				ctx.getResources().getDisplayMetrics());
	}
}
