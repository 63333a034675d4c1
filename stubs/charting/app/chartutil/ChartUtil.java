/*
 * Part of the small replacement for the MPAndroidChart library, which no registry here serves.
 */
package app.chartutil;

import android.content.res.Resources;

public final class ChartUtil {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
