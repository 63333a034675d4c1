package app.model;

import android.view.View;
import android.widget.TextView;

import com.example.sovran.ui.account.Wallet;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * Self-rescheduling poll that fills the fiat and per-coin balances on the Wallet screen.
 */
public final class WalletTextUpdater implements Runnable {
   public final Wallet wallet;

   public WalletTextUpdater(Wallet wallet) {
      this.wallet = wallet;
   }

   @Override
   public final void run() {
      this.wallet.balanceActualView.setText(this.wallet.balanceSummary.svcBalance);
      DecimalFormat fiatFormat = new DecimalFormat("###,###,###,###,###,##0.00");
      RoundingMode roundingMode = RoundingMode.CEILING;
      fiatFormat.setRoundingMode(roundingMode);
      Format coinFormat = new DecimalFormat("###,###,###,###,###,##0.0000");
      roundingMode = RoundingMode.CEILING;
      ((DecimalFormat)coinFormat).setRoundingMode(roundingMode);
      String balance = this.wallet.balanceSummary.fiatBalance;
      String suffix;
      // the last four characters hold the currency suffix
      if (balance.length() > 4) {
         StringBuilder builder = new StringBuilder();
         builder.append(balance.substring(balance.length() - 4));
         builder.append("");
         suffix = builder.toString();
      } else {
         suffix = "";
      }

      // Commas are removed after the suffix, so "1,234.5 USD" parses to 1234.5 and shows as
      // "1,234.50 USD".
      Double amount = Double.parseDouble(balance.replace(suffix, "").trim().replace(",", ""));
      StringBuilder text = new StringBuilder();
      text.append(fiatFormat.format(amount));
      text.append(" ");
      text.append(suffix.trim());
      this.wallet.fiatBalanceView.setText(text.toString());
      TextView balanceView = (TextView)this.wallet.findViewById(R.id.balSCC);
      balance = this.wallet.balanceSummary.sscBalance;
      if (balance.length() > 4) {
         StringBuilder builder = new StringBuilder();
         builder.append(balance.substring(balance.length() - 4));
         builder.append("");
         suffix = builder.toString();
      } else {
         suffix = "";
      }

      amount = Double.parseDouble(balance.replace(suffix, "").trim().replace(",", ""));
      text = new StringBuilder();
      // Coin amounts show four decimals, e.g. 2.5 gives "2.5000".
      text.append(coinFormat.format(amount));
      text.append(" ");
      text.append(suffix.trim());
      balanceView.setText(text.toString());
      balanceView = (TextView)this.wallet.findViewById(R.id.balSVN);
      balance = this.wallet.balanceSummary.svnBalance;
      if (balance.length() > 4) {
         StringBuilder builder = new StringBuilder();
         builder.append(balance.substring(balance.length() - 4));
         builder.append("");
         suffix = builder.toString();
      } else {
         suffix = "";
      }

      amount = Double.parseDouble(balance.replace(suffix, "").trim().replace(",", ""));
      text = new StringBuilder();
      text.append(coinFormat.format(amount));
      text.append(" ");
      text.append(suffix.trim());
      balanceView.setText(text.toString());
      balanceView = (TextView)this.wallet.findViewById(R.id.balSVC);
      balance = this.wallet.balanceSummary.svcBalance;
      if (balance.length() > 4) {
         StringBuilder builder = new StringBuilder();
         builder.append(balance.substring(balance.length() - 4));
         builder.append("");
         suffix = builder.toString();
      } else {
         suffix = "";
      }

      // Any failing parse throws before the repost below and stops all further updates.
      amount = Double.parseDouble(balance.replace(suffix, "").trim().replace(",", ""));
      text = new StringBuilder();
      text.append(coinFormat.format(amount));
      text.append(" ");
      text.append(suffix.trim());
      balanceView.setText(text.toString());
      balanceView = (TextView)this.wallet.findViewById(R.id.balZRA);
      balance = this.wallet.balanceSummary.zraBalance;
      if (balance.length() > 4) {
         StringBuilder builder = new StringBuilder();
         builder.append(balance.substring(balance.length() - 4));
         builder.append("");
         suffix = builder.toString();
      } else {
         suffix = "";
      }

      amount = Double.parseDouble(balance.replace(suffix, "").trim().replace(",", ""));
      text = new StringBuilder();
      text.append(coinFormat.format(amount));
      text.append(" ");
      text.append(suffix.trim());
      balanceView.setText(text.toString());
      this.wallet.handler.postDelayed(this, 1500L);
      // Runs once per refresh: the pending flag is cleared before the rate request, so later ticks
      // skip this until it is set again.
      if (this.wallet.balanceSummary.loaded && this.wallet.balanceSummary.refreshPending && !this.wallet.balanceRequested) {
         this.wallet.balanceSummary.refreshPending = Boolean.FALSE;
         this.wallet.requestConversionRate();
         this.wallet.loadingBar.setVisibility(View.INVISIBLE);
         this.wallet.overlayButton.setVisibility(View.INVISIBLE);
      }

   }
}
