/*
 * Axis value formatter that prints a seconds-based timestamp as day and abbreviated English month,
 * for example "17 Nov", in the device's default time zone.
 */
package app.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.chart.AxisValueFormatter;

public final class ChartDateFormatter extends AxisValueFormatter {
   public final SimpleDateFormat dateFormat;

   public ChartDateFormatter() {
      this.dateFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
   }

   // the value is a timestamp in seconds
   @Override
   public final String format(float value) {
      // The fraction is truncated by the long cast, then multiplied by 1000 to get milliseconds
      // for Date.
      return this.dateFormat.format(new Date((long)value * 1000L));
   }
}
