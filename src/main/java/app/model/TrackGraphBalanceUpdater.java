package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.TrackGraph;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Self-rescheduling refresh for the track-graph screen's balance views.
 */
public final class TrackGraphBalanceUpdater implements Runnable {

    public final TrackGraph graphScreen;

    public TrackGraphBalanceUpdater(final TrackGraph graphScreen) {
        this.graphScreen = graphScreen;
    }

    @Override
    public void run() {
        final DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,###.##");
        formatter.setRoundingMode(RoundingMode.CEILING);

        final TrackGraph parent = graphScreen;
        parent.actualBalanceLabel.setText(parent.session.svcBalance);
        final TextView fiat = parent.findViewById(R.id.fiatBal);
        String bal = parent.session.fiatBalance;
        // Drops the final four characters and the commas. For example, "8,800.80 ABC" parses as
        // 8800.80.
        if (bal.length() > 4) {
            bal = bal.substring(bal.length() - 4);
        } else {
            bal = "";
        }
        Double.parseDouble(parent.session.fiatBalance.replace(bal, "").trim().replace(",", ""));
        // Reached only if the parse succeeds; it reschedules every 1500 ms.
        parent.refreshHandler.postDelayed(this, 1500L);

        final boolean hide = parent.session.loaded;
    }
}
