package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.Language;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Self-rescheduling refresh for the language screen's balance views.
 */
public final class LanguageBalanceUpdater implements Runnable {

    public final Language languageScreen;


    public LanguageBalanceUpdater(final Language languageScreen) {
        this.languageScreen = languageScreen;
    }

    @Override
    public void run() {
        final DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,###.##");
        formatter.setRoundingMode(RoundingMode.CEILING);

        final Language parent = languageScreen;
        parent.balanceActualView.setText(parent.sessionTracker.svcBalance);

        final TextView fiat = parent.findViewById(R.id.fiatBal);

        String bal = parent.sessionTracker.fiatBalance;
        // Strips a four-character tail from the fiat text. Shorter text is kept unchanged, and
        // what remains must be numeric or parseDouble throws.
        if (bal.length() > 4) {
            bal = bal.substring(bal.length() - 4);
        } else {
            bal = "";
        }
        Double.parseDouble(parent.sessionTracker.fiatBalance.replace(bal, "").trim().replace(",", ""));

        // Schedules the next run in 1.5 s, until callbacks are removed.
        parent.refreshHandler.postDelayed(this, 1500L);

        final boolean hide = parent.sessionTracker.loaded;
    }
}
