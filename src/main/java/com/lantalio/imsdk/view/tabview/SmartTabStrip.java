/*
 * Blends two colours channel by channel; alpha is not carried over, since Color.rgb makes the
 * result opaque.
 */
package com.lantalio.imsdk.view.tabview;

import android.graphics.Color;

public class SmartTabStrip {
    /** Mixes color1 by ratio with color2 by 1 - ratio. */
    public static int blendColors(int color1, int color2, float ratio) {
        // E.g. at ratio 0.25, red 200 and 0 give 200*0.25 + 0*0.75 = 50.
        float inverse = 1f - ratio;
        float r = Color.red(color1) * ratio + Color.red(color2) * inverse;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverse;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverse;
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
