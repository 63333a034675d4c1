/*
 * Repeating task for the Wallet screen, run every 1.5 seconds on the wallet handler. Each run
 * splits the fiat and four coin balance strings into a number and a four-character suffix and
 * writes them back formatted. Once the summary has loaded and a refresh is pending, and
 * balanceRequested is false, a run triggers one conversion-rate request and hides the loading bar
 * and overlay button.
 */
package app.model;

import android.view.View;
import android.widget.TextView;

import com.example.sovran.ui.account.Wallet;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class WalletTextUpdater implements Runnable {
   public final Wallet wallet;

   public WalletTextUpdater(Wallet wallet) {
      this.wallet = wallet;
   }

   @Override
   public final void run() {
      this.wallet.balanceActualView.setText(this.wallet.balanceSummary.svcBalance);
      // The ##0.00 pattern always prints two decimals and at least one integer digit, grouped by
      // thousands. CEILING rounds up, so 1903.001 becomes "1,903.01".
      DecimalFormat fiatFormat = new DecimalFormat("###,###,###,###,###,##0.00");
      fiatFormat.setRoundingMode(RoundingMode.CEILING);
      // Coin amounts get exactly four decimals, so 12.5 shows as "12.5000".
      DecimalFormat coinFormat = new DecimalFormat("###,###,###,###,###,##0.0000");
      coinFormat.setRoundingMode(RoundingMode.CEILING);
      String balance = this.wallet.balanceSummary.fiatBalance;
      String suffix;
      // the last four characters hold the currency suffix
      if (balance.length() > 4) {
         // The suffix keeps its leading space, for example " USD", which is trimmed again when the
         // text is rebuilt.
         suffix = balance.substring(balance.length() - 4);
      } else {
         suffix = "";
      }

      Double amount = Double.parseDouble(balance.replace(suffix, "").trim().replace(",", ""));
      // "1,903.00 USD" is parsed to 1903.0 and shown as "1,903.00 USD". A string of four or fewer
      // characters is parsed whole and shown with a trailing space.
      this.wallet.fiatBalanceView.setText(fiatFormat.format(amount) + " " + suffix.trim());
      TextView balanceView = (TextView)this.wallet.findViewById(R.id.balSCC);
      balance = this.wallet.balanceSummary.sscBalance;
      if (balance.length() > 4) {
         suffix = balance.substring(balance.length() - 4);
      } else {
         suffix = "";
      }

      amount = Double.parseDouble(balance.replace(suffix, "").trim().replace(",", ""));
      // Example: "12.5 SVN" gives suffix " SVN", amount 12.5, and text "12.5000 SVN".
      balanceView.setText(coinFormat.format(amount) + " " + suffix.trim());
      balanceView = (TextView)this.wallet.findViewById(R.id.balSVN);
      balance = this.wallet.balanceSummary.svnBalance;
      if (balance.length() > 4) {
         suffix = balance.substring(balance.length() - 4);
      } else {
         suffix = "";
      }

      amount = Double.parseDouble(balance.replace(suffix, "").trim().replace(",", ""));
      balanceView.setText(coinFormat.format(amount) + " " + suffix.trim());
      balanceView = (TextView)this.wallet.findViewById(R.id.balSVC);
      // svcBalance is shown twice: raw in balanceActualView above, and formatted here in balSVC.
      balance = this.wallet.balanceSummary.svcBalance;
      if (balance.length() > 4) {
         suffix = balance.substring(balance.length() - 4);
      } else {
         suffix = "";
      }

      amount = Double.parseDouble(balance.replace(suffix, "").trim().replace(",", ""));
      balanceView.setText(coinFormat.format(amount) + " " + suffix.trim());
      balanceView = (TextView)this.wallet.findViewById(R.id.balZRA);
      balance = this.wallet.balanceSummary.zraBalance;
      if (balance.length() > 4) {
         suffix = balance.substring(balance.length() - 4);
      } else {
         suffix = "";
      }

      amount = Double.parseDouble(balance.replace(suffix, "").trim().replace(",", ""));
      balanceView.setText(coinFormat.format(amount) + " " + suffix.trim());
      // The repost follows all five parses, so a non-numeric balance string throws before this
      // line and stops the loop.
      this.wallet.handler.postDelayed(this, 1500L);
      // All three conditions must hold, so the request runs only after loading finishes, while a
      // refresh is pending and balanceRequested is false.
      if (this.wallet.balanceSummary.loaded && this.wallet.balanceSummary.refreshPending && !this.wallet.balanceRequested) {
         // refreshPending is cleared before the request, so later runs skip this block until
         // refreshPending is set again.
         this.wallet.balanceSummary.refreshPending = Boolean.FALSE;
         this.wallet.requestConversionRate();
         this.wallet.loadingBar.setVisibility(View.INVISIBLE);
         this.wallet.overlayButton.setVisibility(View.INVISIBLE);
      }

   }
}
