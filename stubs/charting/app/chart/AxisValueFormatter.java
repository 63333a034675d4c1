/*
 * Part of the small replacement for the MPAndroidChart library, which no registry here serves.
 */
package app.chart;

/**
 * Turns an x value into the label drawn under the chart.
 */
public abstract class AxisValueFormatter {

    public abstract String format(float value);
}
