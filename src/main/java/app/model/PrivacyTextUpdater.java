/*
 * Repeating task for the Privacy screen that copies svcBalance into the balance text and parses
 * the fiat balance string. It then reschedules itself on the screen's handler every 1.5 seconds.
 */
package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.Privacy;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class PrivacyTextUpdater implements Runnable {
   public final Privacy privacy;

   public PrivacyTextUpdater(Privacy privacy) {
      this.privacy = privacy;
   }

   @Override
   public final void run() {
      // The raw svcBalance string is shown as is, without reformatting.
      this.privacy.balanceActualText.setText(this.privacy.balanceHelper.svcBalance);
      TextView fiatView = (TextView)this.privacy.findViewById(R.id.fiatBal);
      DecimalFormat fiatFormat = new DecimalFormat("###,###,###,###,###,###.##");
      fiatFormat.setRoundingMode(RoundingMode.CEILING);
      String fiat = this.privacy.balanceHelper.fiatBalance;
      String suffix;
      // the last four characters hold the currency suffix
      if (fiat.length() > 4) {
         // With "1,000.00 EUR", the substring " EUR" is removed, leaving "1,000.00" to trim and
         // strip of commas.
         suffix = fiat.substring(fiat.length() - 4);
      } else {
         suffix = "";
      }

      // Grouping commas are removed first, as on the wallet screen, so "1,000.00 EUR" parses.
      double amount = Double.parseDouble(fiat.replace(suffix, "").trim().replace(",", ""));
      // This runs only if the parse succeeded; a NumberFormatException above ends the repeating
      // cycle.
      this.privacy.handler.postDelayed(this, 1500L);
   }
}
