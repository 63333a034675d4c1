package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.ChangePass;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Self-rescheduling refresh for the change-password screen's balance views, run through its
 * handler.
 */
public final class ChangePassBalanceUpdater implements Runnable {

    public final ChangePass cp;

    public ChangePassBalanceUpdater(final ChangePass cp) {
        this.cp = cp;
    }

    @Override
    public void run() {
        final DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,###.##");
        formatter.setRoundingMode(RoundingMode.CEILING);
        final ChangePass parent = cp;
        // Copies the service balance text as is, with no formatting.
        parent.balanceActual.setText(parent.sessionMonitor.svcBalance);

        final TextView fiat = parent.findViewById(R.id.fiatBal);
        String bal = parent.sessionMonitor.fiatBalance;
        // Cuts the last four characters off the fiat text before parsing. For example, "1,250.75
        // ABC" loses " ABC" and its comma and parses as 1250.75.
        if (bal.length() > 4) {
            bal = bal.substring(bal.length() - 4);
        } else {
            bal = "";
        }
        Double.parseDouble(parent.sessionMonitor.fiatBalance.replace(bal, "").trim().replace(",", ""));

        // Reposts every 1500 ms until the handler's callbacks are removed. This line is never
        // reached if the parse above throws.
        cp.handler.postDelayed(this, 1500L);

        final boolean hide = cp.sessionMonitor.loaded;
    }
}
