package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetIcon;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Self-rescheduling refresh for the icon screen; it also ends the loading state once data is in.
 */
public final class SovnetIconBalanceUpdater implements Runnable {

    public final SovnetIcon iconScreen;

    public SovnetIconBalanceUpdater(final SovnetIcon iconScreen) {
        this.iconScreen = iconScreen;
    }

    @Override
    public void run() {
        final SovnetIcon screen = iconScreen;
        screen.actualBalanceText.setText(screen.balanceFetcher.svcBalance);

        // "0.00" forces at least one integer digit and exactly two decimals.
        final DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,##0.00");
        formatter.setRoundingMode(RoundingMode.CEILING);

        String bal;

        bal = screen.balanceFetcher.fiatBalance;
        // Removes the final four characters before parsing. For example, "5,000.25 ABC" parses as
        // 5000.25.
        if (bal.length() > 4) {
            bal = bal.substring(bal.length() - 4);
        } else {
            bal = "";
        }
        Double.parseDouble(screen.balanceFetcher.fiatBalance.replace(bal, "").trim().replace(",", ""));


        // Scheduled before the loading check, so the loop continues after the overlay is hidden.
        screen.handler.postDelayed(this, 1500L);

        // The loading bar and overlay hide only when all three flags are true. refreshPending is
        // cleared at the same moment.
        if (screen.balanceFetcher.loaded && screen.initialLoad && screen.refreshing) {
            screen.balanceFetcher.refreshPending = false;
            screen.loadingBar.setVisibility(View.INVISIBLE);
            screen.overlayButton.setVisibility(View.INVISIBLE);
        }
    }
}
