/*
 * Colors and sizes level bars, loading the color list from a resource array once and caching it in
 * a static field for later calls.
 */
package com.dalnovan.player.visual;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnovan.planktone.R;

public class BarColors {
    private static int[] barColors;

    private static void loadBarColors(Context context) {
        TypedArray ar = context.getResources().obtainTypedArray(R.array.DefaulteqBars);
        barColors = new int[ar.length()];

        for (int i = 0; i < ar.length(); i++) {
            barColors[i] = ar.getColor(i, 0);
        }

        ar.recycle();
    }

    /**
     * Each level maps to index level + 10, so levels must lie in -10..10 and the color array needs
     * at least 21 entries. levels must be at least as long as bars, and each bar's layout params
     * must be LinearLayout.LayoutParams.
     */
    public static void applyBarColors(Context context, int[] levels, View[] bars, float height) {
        if (barColors == null) {
            synchronized (BarColors.class) {
                if (barColors == null) // Check again
                {
                    loadBarColors(context);
                }
            }
        }

        for (int i = 0; i < bars.length; i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bars[i].getLayoutParams();

            int pos = 10 + levels[i];
            bars[i].setBackgroundColor(barColors[pos]);
            // Height is pos over 20 times the given height: level 0 gives pos 10 and half the
            // height, level 10 the full height, and level -10 zero.
            params.height = (int) ((((float) pos) / 20) * height);
            bars[i].setLayoutParams(params);
        }
    }
}
