package com.altemex.athena.phone.util;

import android.content.Context;

/**
 * Screen units.
 */
public class ScreenUtils {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 px, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
