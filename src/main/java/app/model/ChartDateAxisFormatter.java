package app.model;

import app.chart.AxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Axis labels for chart values given in seconds since the epoch.
 */
public final class ChartDateAxisFormatter extends AxisValueFormatter {

    public final SimpleDateFormat dateFormat;

    public ChartDateAxisFormatter() {
        this.dateFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
    }

    @Override
    public String format(final float value) {
        // The cast binds before the multiply, so fractions of a second are dropped. For example,
        // 86400.7f becomes 86 400 000 ms.
        final Date dateValue = new Date((long) value * 1_000L);
        return dateFormat.format(dateValue);
    }
}
