package model;

import android.os.CountDownTimer;

import com.example.sovran.ui.account.BTC;

import java.util.Locale;

/**
 * Counts down the time left to pay in BTC's countdown view and polls the SVC balance meanwhile;
 * when the balance changes, the purchase has been paid and the countdown stops.
 */
public final class PaymentChecker extends CountDownTimer {

    /** The purchase screen closes itself after four minutes, so the countdown runs as long. */
    public static final long PAYMENT_WINDOW = 4 * 60 * 1000L;

    public final BTC btc;
    public String startBalance;

    public PaymentChecker(final BTC btc) {
        super(PAYMENT_WINDOW, 1000L);
        this.btc = btc;
        // If no balance has loaded yet, the baseline is taken on the first tick after loading.
        this.startBalance = btc.accountHelper.loaded ? btc.accountHelper.svcBalance : null;
        btc.accountHelper.requestBalance();
    }

    @Override
    public void onTick(final long millisUntilFinished) {
        if (startBalance == null && btc.accountHelper.loaded) {
            startBalance = btc.accountHelper.svcBalance;
        }
        // Any change from the baseline, up or down, counts as the payment arriving.
        if (startBalance != null && !btc.accountHelper.svcBalance.equals(startBalance)) {
            cancel();
            // Polling stops because no further balance is needed once payment is seen.
            btc.accountHelper.stopRefresh();
            btc.countdownView.setText("Payment received");
        } else {
            // For example, 125000 ms left gives 125 s, shown as 02:05.
            final long seconds = millisUntilFinished / 1000L;
            btc.countdownView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
    }

    @Override
    public void onFinish() {
        btc.accountHelper.stopRefresh();
        btc.countdownView.setText("Payment time expired");
    }
}
