package app.model;

import android.view.View;

import com.example.sovran.ui.account.SovnetMain;

import app.net.BalancePresenter;

/**
 * Self-rescheduling poll that shows the main screen's balances and drops the loading overlay once
 * the first balances are in.
 */
public final class ResetRunnable implements Runnable {

    public final SovnetMain mainActivity;

    public ResetRunnable(final SovnetMain mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        final SovnetMain main = mainActivity;
        final BalancePresenter balances = main.sessionHelper;
        // Until the first balance reply the fields keep their old text and the overlay stays up.
        if (balances.loaded) {
            main.actualBalanceText.setText(balances.svcBalance);
            main.fiatBalanceText.setText(balances.fiatBalance);
            main.fiatBalance2Text.setText(balances.fiatBalance);
            main.loadingBar.setVisibility(View.INVISIBLE);
            main.overlayButton.setVisibility(View.INVISIBLE);
        }
        // Reposts every 1.5 s whether loaded or not, so later replies keep updating the shown
        // balances.
        main.handler.postDelayed(this, 1500L);
    }
}
