/*
 * Part of the small replacement for the MPAndroidChart library, which no registry here serves.
 */
package app.chart;

import android.graphics.Color;

import app.chartutil.ChartUtil;

/**
 * Text drawn in the chart's bottom right corner, yOffset pixels above the bottom.
 */
public class ChartDescription {

    /**
     * Empty by default here; MPAndroidChart's description starts with the text "Description
     * Label".
     */
    public String text = "";
    public int textColor = Color.BLACK;
    public float textSize = 0f;
    public float yOffset = ChartUtil.dpToPx(5f);

    public void setDefaultTextSize() {
        textSize = ChartUtil.dpToPx(8f);
    }
}
