/*
 * Periodic task for the Referral screen: it sets the balance view from the poller's svcBalance,
 * parses the poller's fiat balance, and posts itself again on the screen's handler after 1500 ms.
 */
package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.Referral;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class ReferralTextUpdater implements Runnable {
   public final Referral referral;

   public ReferralTextUpdater(Referral referral) {
      this.referral = referral;
   }

   @Override
   public final void run() {
      // balancePoller's svcBalance is written verbatim; no number formatting is applied to it.
      this.referral.balanceActualView.setText(this.referral.balancePoller.svcBalance);
      TextView fiatView = (TextView)this.referral.findViewById(R.id.fiatBal);
      DecimalFormat fiatFormat = new DecimalFormat("###,###,###,###,###,###.##");
      fiatFormat.setRoundingMode(RoundingMode.CEILING);
      String fiat = this.referral.balancePoller.fiatBalance;
      String suffix;
      // the last four characters hold the currency suffix
      if (fiat.length() > 4) {
         // A five-character value such as "7 USD" yields the suffix " USD" and parses to 7.0.
         suffix = fiat.substring(fiat.length() - 4);
      } else {
         suffix = "";
      }

      // Grouping commas are removed first, as on the wallet screen, so "1,903.00 USD" parses.
      double amount = Double.parseDouble(fiat.replace(suffix, "").trim().replace(",", ""));
      // The self-repost follows the parse, so a malformed fiat balance throws before this line and
      // halts the polling.
      this.referral.handler.postDelayed(this, 1500L);
   }
}
