package app.model;

import com.example.sovran.ui.account.SovnetShowQR;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Self-rescheduling parse of the QR screen's fiat balance; it sets no text views.
 */
public final class SovnetShowQrBalanceUpdater implements Runnable {

    public final SovnetShowQR qrScreen;

    public SovnetShowQrBalanceUpdater(final SovnetShowQR qrScreen) {
        this.qrScreen = qrScreen;
    }

    @Override
    public void run() {
        final DecimalFormat formatter = new DecimalFormat("###,###,###,###,###,###.##");
        formatter.setRoundingMode(RoundingMode.CEILING);

        SovnetShowQR screen = qrScreen;
        String bal = screen.sessionHelper.fiatBalance;

        // The last four characters are stripped. For example, "7,100.00 ABC" parses as 7100.00.
        if (bal.length() > 4) {
            bal = bal.substring(bal.length() - 4);
        } else {
            bal = "";
        }
        Double.parseDouble(screen.sessionHelper.fiatBalance.replace(bal, "").trim().replace(",", ""));

        // Reposts every 1500 ms, only after a successful parse.
        screen.handler.postDelayed(this, 1500L);

        final boolean hide = screen.sessionHelper.loaded;
    }
}
