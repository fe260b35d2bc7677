/*
 * Reads the full physical display size and converts dp or sp values to pixels. Each static method
 * recomputes its result from the passed Context on every call. getScreenRatio builds on
 * getScreenSize, so when no WindowManager is available the size is 0×0 and the float ratio 0/0 is
 * NaN rather than an exception.
 */
package com.lanvaro.v900.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtil {

    public static Point getScreenSize(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point(0,0);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(size);
        }
        return size;
    }

    public static float getScreenRatio(Context context){
        Point size = getScreenSize(context);
        // Width over height in the current rotation, so 2400×1080 gives about 2.22 and the same
        // screen turned sideways gives about 0.45.
        return (float)size.x / (float)size.y;
    }

    public static float getDpValue(Context context, float dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the font-scaled density, so the user's text-size setting changes the result, unlike
     * getDpValue.
     */
    public static float getSpValue(Context context, float sp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
