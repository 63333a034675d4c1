/*
 * Part of the small replacement for the MPAndroidChart library, which no registry here serves.
 */
package app.chart;

import android.graphics.Color;

public class ChartYAxis {

    public int textColor = Color.BLACK;
}
