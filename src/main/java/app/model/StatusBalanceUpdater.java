package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.Status;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Self-rescheduling refresh for the status screen's balance views.
 */
public final class StatusBalanceUpdater implements Runnable {

    public final Status statusScreen;


    public StatusBalanceUpdater(final Status statusScreen) {
        this.statusScreen = statusScreen;
    }

    @Override
    public void run() {
        final DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,###.##");
        formatter.setRoundingMode(RoundingMode.CEILING);
        final Status parent = statusScreen;
        parent.actualBalanceText.setText(parent.sessionHelper.svcBalance);

        final TextView fiat = parent.findViewById(R.id.fiatBal);
        String bal = parent.sessionHelper.fiatBalance;
        // Strips a four-character tail. For example, "2,500.00 ABC" parses as 2500.00; text of
        // four characters or fewer is parsed whole.
        if (bal.length() > 4) {
            bal = bal.substring(bal.length() - 4);
        } else {
            bal = "";
        }
        Double.parseDouble(parent.sessionHelper.fiatBalance.replace(bal, "").trim().replace(",", ""));

        // Next run is in 1.5 s, until the handler's callbacks are removed.
        parent.handler.postDelayed(this, 1500L);

        final boolean hide = parent.sessionHelper.loaded;
    }
}
