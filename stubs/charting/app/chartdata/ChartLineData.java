/*
 * Part of the small replacement for the MPAndroidChart library, which no registry here serves.
 */
package app.chartdata;

import java.util.ArrayList;

public class ChartLineData {

    public final ArrayList<ChartLineDataSet> dataSets;

    public ChartLineData(ArrayList<ChartLineDataSet> dataSets) {
        this.dataSets = dataSets;
    }
}
