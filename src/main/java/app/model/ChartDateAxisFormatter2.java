/*
 * Chart axis formatter that renders a float read as epoch seconds as a two-digit day and English
 * month abbreviation, such as "05 Mar", in the default time zone.
 */
package app.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.chart.AxisValueFormatter;

public final class ChartDateAxisFormatter2 extends AxisValueFormatter {
   public final SimpleDateFormat dateFormat;

   public ChartDateAxisFormatter2() {
      this.dateFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
   }

   // the value is a timestamp in seconds
   @Override
   public final String format(float value) {
      // The cast to long drops any fractional seconds before the value is scaled to milliseconds.
      return this.dateFormat.format(new Date((long)value * 1000L));
   }
}
