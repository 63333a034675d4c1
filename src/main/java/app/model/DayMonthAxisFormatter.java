package app.model;

import app.chart.AxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Labels chart axis values, given in epoch seconds, as the day of the month and an English month
 * abbreviation.
 */
public final class DayMonthAxisFormatter extends AxisValueFormatter {

    public final SimpleDateFormat dateFormat;

    public DayMonthAxisFormatter() {
        this.dateFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
    }

    @Override
    public String format(float value) {
        // The value is truncated to whole seconds before being scaled to milliseconds.
        final Date date = new Date((long) value * 1_000L);
        return dateFormat.format(date);
    }
}
