package app.model;

import com.example.sovran.ui.account.SetupPin;

/**
 * Self-rescheduling poll that shows the SVC balance on the SetupPin screen.
 */
public final class SetupPinBalanceUpdater implements Runnable {

    public final SetupPin screen;

    public SetupPinBalanceUpdater(final SetupPin screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.balanceActualView.setText(screen.accountPoller.svcBalance);
        // Repeats every 1.5 s until removed from screen.handler, showing the poller's latest SVC
        // balance.
        screen.handler.postDelayed(this, 1500L);
    }
}
