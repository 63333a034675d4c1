package app.model;

import android.widget.TextView;

import com.example.sovran.ui.account.Notifications;
import com.sovran.sov.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Self-rescheduling refresh for the notifications screen's balance views.
 */
public final class NotificationsBalanceUpdater implements Runnable {

    public final Notifications notificationsScreen;


    public NotificationsBalanceUpdater(final Notifications notificationsScreen) {
        this.notificationsScreen = notificationsScreen;
    }

    @Override
    public void run() {
        final DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,###.##");
        formatter.setRoundingMode(RoundingMode.CEILING);
        final Notifications parent = notificationsScreen;
        parent.balanceActualText.setText(parent.balanceHelper.svcBalance);

        final TextView fiat = parent.findViewById(R.id.fiatBal);

        String bal = parent.balanceHelper.fiatBalance;

        // The last four characters are removed before parsing. For example, "3,400.00 ABC" gives
        // num = 3400.0.
        if (bal.length() > 4) {
            bal = bal.substring(bal.length() - 4);
        } else {
            bal = "";
        }

        // Commas are stripped because parseDouble does not accept grouping separators.
        final double num = Double.parseDouble(parent.balanceHelper.fiatBalance.replace(bal, "").trim().replace(",", ""));

        // Runs again every 1500 ms until the handler's callbacks are removed.
        parent.handler.postDelayed(this, 1500L);

        final boolean hide = parent.balanceHelper.loaded;
    }
}
