/*
 * Converts dp to pixels by the screen density; 16 dp at density 2.0 is 32 px.
 */
package com.pelvetor.intesishome.utils;

import android.content.Context;

public class Convert {
    public static float dpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
