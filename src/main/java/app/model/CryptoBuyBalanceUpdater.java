package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.CryptoBuy;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Self-rescheduling refresh for the crypto-buy screen's balance display.
 */
public final class CryptoBuyBalanceUpdater implements Runnable {

    public final CryptoBuy buyScreen;

    public CryptoBuyBalanceUpdater(final CryptoBuy buyScreen) {
        this.buyScreen = buyScreen;
    }

    @Override
    public void run() {
        final DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,###.##");
        formatter.setRoundingMode(RoundingMode.CEILING);

        final CryptoBuy parent = buyScreen;
        parent.balanceActualView.setText(parent.sessionTracker.svcBalance);

        final TextView fiat = parent.findViewById(R.id.fiatBal);
        String bal = parent.sessionTracker.fiatBalance;
        // Strips the final four characters from the fiat text; text of four characters or fewer is
        // parsed whole.
        if (bal.length() > 4) {
            bal = bal.substring(bal.length() - 4);
        } else {
            bal = "";
        }
        // replace() removes every occurrence of those four characters, not only the trailing one.
        // The rest must parse as a number or this throws.
        Double.parseDouble(parent.sessionTracker.fiatBalance.replace(bal, "").trim().replace(",", ""));
        // Reposts every 1.5 s until the refresh handler's callbacks are removed.
        parent.refreshHandler.postDelayed(this, 1500L);

        final boolean hide = parent.sessionTracker.loaded;
    }
}
