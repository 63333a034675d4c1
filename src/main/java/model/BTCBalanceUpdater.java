package model;

import com.example.sovran.ui.account.BTC;

/**
 * Self-rescheduling poll that shows the SVC balance on the BTC screen.
 */
public final class BTCBalanceUpdater implements Runnable {

    public final BTC screen;

    public BTCBalanceUpdater(final BTC screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.actualBalanceText.setText(screen.accountHelper.svcBalance);
        // Repeats every 1.5 s until removed from screen.handler, showing the latest balance.
        screen.handler.postDelayed(this, 1500L);
    }
}
