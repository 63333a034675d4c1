package app.model;

import com.example.sovran.ui.account.Send;

/**
 * Self-rescheduling poll that shows the SVC balance on the Send screen.
 */
public final class SendBalanceUpdater implements Runnable {

    public final Send screen;

    public SendBalanceUpdater(final Send screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.balanceActualView.setText(screen.accountPoller.svcBalance);
        // Repeats every 1.5 s until removed from screen.handler, showing whatever the poller last
        // stored.
        screen.handler.postDelayed(this, 1500L);
    }
}
