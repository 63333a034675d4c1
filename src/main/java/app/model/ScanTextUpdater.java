package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.ScanActivity;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Self-rescheduling poll that shows the chosen coin balance and completes the scan once balances
 * have loaded.
 */
public final class ScanTextUpdater implements Runnable {
   public final ScanActivity scanActivity;

   public ScanTextUpdater(ScanActivity scanActivity) {
      this.scanActivity = scanActivity;
   }

   @Override
   public final void run() {
      ScanActivity activity = this.scanActivity;
      TextView balanceView;
      String balance;
      // Coin codes other than SVN or SSC show the SVC balance.
      switch(activity.coin) {
      case "SVN":
         balanceView = activity.balanceText;
         balance = activity.presenter.svnBalance;
         break;
      case "SSC":
         balanceView = activity.balanceText;
         balance = activity.presenter.sscBalance;
         break;
      default:
         balanceView = activity.balanceText;
         balance = activity.presenter.svcBalance;
      }

      balanceView.setText(balance);
      TextView fiatView = (TextView)this.scanActivity.findViewById(R.id.fiatBal);
      DecimalFormat fiatFormat = new DecimalFormat("###,###,###,###,###,##0.00");
      fiatFormat.setRoundingMode(RoundingMode.CEILING);
      String fiat = this.scanActivity.presenter.fiatBalance;
      String suffix;
      // the last four characters hold the currency suffix
      if (fiat.length() > 4) {
         suffix = fiat.substring(fiat.length() - 4);
      } else {
         suffix = "";
      }

      // Grouping commas are removed first, as on the wallet screen, so "1,903.00 USD" parses.
      double amount = Double.parseDouble(fiat.replace(suffix, "").trim().replace(",", ""));
      this.scanActivity.handler.postDelayed(this, 1500L);
      // Once the balances are in, the loading views go, unless a transfer is being sent.
      if (this.scanActivity.presenter.loaded && !this.scanActivity.sending) {
         this.scanActivity.hideLoading();
      }

   }
}
