/*
 * Part of the small replacement for the MPAndroidChart library, which no registry here serves.
 */
package app.chartdata;

import android.graphics.Color;

import java.util.ArrayList;

import app.chartutil.ChartUtil;

/**
 * A labelled line of entries and how it is drawn; the apply and configure methods set the line's
 * width, colour, circles and fill to the app's chart style.
 */
public class ChartLineDataSet {

    public final ArrayList<ChartEntry> entries;
    public final String label;
    public int color = Color.rgb(140, 234, 255);
    public float lineWidth = ChartUtil.dpToPx(1f);
    public float circleRadius = ChartUtil.dpToPx(4f);
    public boolean drawCircles = true;
    public boolean drawCircleHole = true;
    public boolean drawValues = true;
    public boolean drawFilled = false;
    /**
     * Nothing in this stub reads it, as its chart has no touch highlighting, unlike
     * MPAndroidChart.
     */
    public boolean highlightEnabled = true;

    public ChartLineDataSet(ArrayList<ChartEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void applyLineStyle() {
        lineWidth = ChartUtil.dpToPx(2f);
    }

    public void applyCircleStyle() {
        circleRadius = ChartUtil.dpToPx(2f);
    }

    public void applyColor() {
        color = Color.rgb(17, 255, 17);
    }

    public void applyCircleHoleStyle() {
        drawCircleHole = false;
    }

    public void configureFill() {
        drawFilled = true;
    }

    public void configureValues() {
        drawValues = false;
    }
}
