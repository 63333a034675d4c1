/*
 * Repeating task for the Pay screen. Each run writes the balance of the coin named by coinCode
 * into the balance text and parses the fiat balance string. It then reposts itself on the Pay
 * handler 1.5 seconds later, so it keeps going for as long as that handler runs it.
 */
package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.Pay;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class PriceTextUpdater implements Runnable {
   public final Pay pay;

   public PriceTextUpdater(Pay pay) {
      this.pay = pay;
   }

   @Override
   public final void run() {
      Pay pay = this.pay;
      TextView balanceView;
      String balance;
      // String switch: "SVN" and "SSC" each pick their own balance, and any other code falls back
      // to svcBalance. A null coinCode throws NullPointerException.
      switch(pay.coinCode) {
      case "SVN":
         balanceView = pay.balanceActualText;
         balance = pay.balanceHelper.svnBalance;
         break;
      case "SSC":
         balanceView = pay.balanceActualText;
         balance = pay.balanceHelper.sscBalance;
         break;
      default:
         balanceView = pay.balanceActualText;
         balance = pay.balanceHelper.svcBalance;
      }

      balanceView.setText(balance);
      DecimalFormat fiatFormat = new DecimalFormat("###,###,###,###,###,###.##");
      fiatFormat.setRoundingMode(RoundingMode.CEILING);
      String fiat = this.pay.balanceHelper.fiatBalance;
      String suffix;
      // the last four characters hold the currency suffix
      if (fiat.length() > 4) {
         // For "1,903.00 USD" the suffix is " USD" with its leading space. If the string has four
         // or fewer characters, the whole string is parsed as the number.
         suffix = fiat.substring(fiat.length() - 4);
      } else {
         suffix = "";
      }

      // Grouping commas are removed first, as on the wallet screen, so "1,903.00 USD" parses.
      double amount = Double.parseDouble(fiat.replace(suffix, "").trim().replace(",", ""));
      // The repost comes after the parse, so a fiat string that is not numeric throws
      // NumberFormatException and the loop stops.
      this.pay.handler.postDelayed(this, 1500L);
   }
}
