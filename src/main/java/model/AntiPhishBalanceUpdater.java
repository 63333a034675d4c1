package model;

import com.example.sovran.ui.account.AntiPhish;

/**
 * Self-rescheduling poll that shows the SVC balance on the AntiPhish screen.
 */
public final class AntiPhishBalanceUpdater implements Runnable {

    public final AntiPhish screen;

    public AntiPhishBalanceUpdater(final AntiPhish screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.actualBalanceText.setText(screen.accountHelper.svcBalance);
        // Repeats every 1.5 s until removed from screen.handler, showing the helper's latest SVC
        // balance.
        screen.handler.postDelayed(this, 1500L);
    }
}
