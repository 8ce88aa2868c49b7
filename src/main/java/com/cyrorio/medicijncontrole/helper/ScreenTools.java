/*
 * Static helpers for screen geometry: they convert between pixels and density-independent pixels
 * using the display density, read the default display's size in pixels, and scale a size by the
 * screen-size bucket of the current configuration. They keep no state, so each call reads density
 * and configuration from the Context it is given.
 */
package com.cyrorio.medicijncontrole.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class ScreenTools {

	public static int convertToDp(Context context, int pixel) {
		float density = context.getResources().getDisplayMetrics().density;
		// Density is a float, so the division is not integer division; for example 10 px at
		// density 1.5 gives 6.67, which rounds to 7.
		int dp = Math.round(pixel / density);
		return dp;
	}
	
    public static int convertToPixel(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// For example 10 dp at density 1.5 gives 15 px.
		int pixel = Math.round(dp * density);
		return pixel;
	}
    
	public static Point getScreenPixelSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		Log.i("ScreenSize", "x: " + size.x + ", y:" + size.y);
		return size;
	}
    
    public static double getRelativeSize(Context context, int size) {
        // The mask keeps only the screen-size bits of screenLayout and drops the other layout
        // flags before the switch.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        double density = context.getResources().getDisplayMetrics().density;

        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // With size 10 and density 2, the buckets give 16 (small), 20 (normal), 28 (large)
                // and 40 (xlarge).
                return size * 0.8 * density;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return size * density;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return size * 1.4 * density;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return size * 2 * density;
            default:
                // For an undefined bucket the product is truncated to a whole number first, so 3
                // at density 1.5 gives 4.0, not 4.5.
                return (long) (size * density);
        }
    }

    public static long getTextSize(Context context, long size) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        double density = context.getResources().getDisplayMetrics().density;

        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // Small screens get the size unscaled, while every other bucket multiplies by
                // density and truncates, e.g. 14 at density 1.5 gives 21.
                return size;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return (long) (size * density);
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return (long) (size * density);
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return (long) (size * density);
            default:
                return (long) (size * density);
        }
    }
}
