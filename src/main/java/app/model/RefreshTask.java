package app.model;

import com.example.sovran.ui.account.Card;

/**
 * Self-rescheduling poll that shows the SVC and fiat balances on the Card screen.
 */
public final class RefreshTask implements Runnable {

    public final Card card;

    public RefreshTask(final Card card) {
        this.card = card;
    }

    @Override
    public void run() {
        card.balanceActual.setText(card.sessionMonitor.svcBalance);
        card.fiatBalance.setText(card.sessionMonitor.fiatBalance);
        // Reposts itself every 1.5 s and keeps going until it is removed from card.handler.
        card.handler.postDelayed(this, 1500L);
    }
}
