/*
 * Part of the small replacement for the MPAndroidChart library, which no registry here serves.
 */
package app.chartdata;

public class ChartEntry {

    public final float x;
    public final float y;

    public ChartEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
