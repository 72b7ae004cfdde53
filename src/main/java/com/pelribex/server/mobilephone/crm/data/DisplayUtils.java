/*
 * Reads pixel sizes from the context's display metrics.
 */
package com.pelribex.server.mobilephone.crm.data;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/** Screen size and density conversions. */
public class DisplayUtils {

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast: 3 dp at density 1.5 gives 4.5
     * + 0.5 = 5 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
