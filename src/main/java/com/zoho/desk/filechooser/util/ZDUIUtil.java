/*
 * Wraps one color int in a ColorStateList whose only state spec is the enabled state, for use as a
 * tint.
 */
package com.zoho.desk.filechooser.util;

import android.content.res.ColorStateList;

public class ZDUIUtil {
    public static ColorStateList getTintColorList(int color) {
        int[][] states = new int[][]{{android.R.attr.state_enabled}};
        int[] colors = new int[]{color};
        return new ColorStateList(states, colors);
    }
}
