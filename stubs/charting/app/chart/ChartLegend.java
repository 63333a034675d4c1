/*
 * Part of the small replacement for the MPAndroidChart library, which no registry here serves.
 */
package app.chart;

import android.graphics.Color;

public class ChartLegend {

    public boolean enabled = true;
    public int textColor = Color.BLACK;
}
