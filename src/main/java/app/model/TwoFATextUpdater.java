/*
 * Repeating task for the TwoFA screen that sets the balance label to the session's svcBalance and
 * parses the session's fiat balance. It then posts itself on pollHandler again after 1.5 seconds.
 */
package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.TwoFA;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class TwoFATextUpdater implements Runnable {
   public final TwoFA twoFA;

   public TwoFATextUpdater(TwoFA twoFA) {
      this.twoFA = twoFA;
   }

   @Override
   public final void run() {
      // svcBalance goes to the label unformatted.
      this.twoFA.actualBalanceLabel.setText(this.twoFA.session.svcBalance);
      TextView fiatView = (TextView)this.twoFA.findViewById(R.id.fiatBal);
      DecimalFormat fiatFormat = new DecimalFormat("###,###,###,###,###,###.##");
      fiatFormat.setRoundingMode(RoundingMode.CEILING);
      String fiat = this.twoFA.session.fiatBalance;
      String suffix;
      // the last four characters hold the currency suffix
      if (fiat.length() > 4) {
         // For "250.00 USD" the last four characters " USD" are cut, and "250.00" parses to 250.0.
         suffix = fiat.substring(fiat.length() - 4);
      } else {
         suffix = "";
      }

      // Grouping commas are removed first, as on the wallet screen, so "1,903.00 USD" parses.
      double amount = Double.parseDouble(fiat.replace(suffix, "").trim().replace(",", ""));
      // If the parse above throws, this repost is skipped and polling on pollHandler ends.
      this.twoFA.pollHandler.postDelayed(this, 1500L);
   }
}
