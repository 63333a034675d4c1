/*
 * Shows a tap-to-reveal account balance and runs a PrivacyTextUpdater posted on a handler.
 * onCreate reads the AccountInfo from the "AcctMngr" extra, builds a BalancePresenter from its ids
 * and schedules the updater 1500 ms later; onResume re-posts the updater and onPause removes it.
 * The four-minute countdown starts in onStop rather than onPause, so it runs only while the screen
 * is fully hidden. onResume cancels it, and when it expires the screen finishes with result "1".
 */
package com.example.sovran.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import app.model.AccountInfo;
import app.model.PrivacyTextUpdater;

import app.net.BalancePresenter;

public class Privacy extends AppCompatActivity implements View.OnTouchListener {
    public static final int NO_RESULT = 0;
    public TextView hideShowLabel = null;
    public TextView balanceActualText = null;
    public TextView balanceFakeText = null;

    /**
     * Removed on pause and re-posted 1500 ms after each resume, so this screen leaves one pending
     * post of it.
     */
    public PrivacyTextUpdater refreshTask = null;
    public final Handler handler = new Handler();

    public PrivacyTimeout timeoutTimer = null;
    /**
     * Set on timeout, so the onStop that follows finish() does not restart the countdown.
     */
    public boolean timedOut = false;
    public AccountInfo accountInfo = null;
    public BalancePresenter balanceHelper = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        // Required: the BalancePresenter below reads userId and ledgerId from this object.
        accountInfo = intent.getParcelableExtra("AcctMngr");

        timeoutTimer = new PrivacyTimeout(240000, 1000);

        TextView tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        getApplicationContext();

        balanceActualText = findViewById(R.id.txtBalanceActual);
        balanceFakeText = findViewById(R.id.txtBalanceFake);

        hideShowLabel = findViewById(R.id.txtHideShow);
        hideShowLabel.setText(R.string.action_tap_to_show);
        hideShowLabel.setOnTouchListener(this);
        // Tapping the label or either balance text flips which balance text is visible.
        balanceActualText.setOnTouchListener(this);

        balanceActualText.setVisibility(View.INVISIBLE);
        balanceFakeText = findViewById(R.id.txtBalanceFake);
        balanceFakeText.setVisibility(View.VISIBLE);
        balanceFakeText.setOnTouchListener(this);
        getApplicationContext();
        ImageButton btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        balanceHelper = new BalancePresenter(this, accountInfo.userId, accountInfo.ledgerId);

        refreshTask = new PrivacyTextUpdater(this);
        // The first updater run comes 1500 ms after creation; onResume removes this post before
        // adding its own.
        handler.postDelayed(refreshTask, 1500);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        timeoutTimer.cancel();
    }

    @Override
    public final void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshTask);
        overridePendingTransition(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onResume() {
        super.onResume();
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1500);
        overridePendingTransition(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Cancelling on resume means the screen closes only after four uninterrupted minutes out
        // of view.
        timeoutTimer.cancel();
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Starts the countdown only once the screen is no longer visible; a pause alone, such as a
        // dialog on top, does not start it.
        if (timedOut == false) {
            timeoutTimer.start();
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Acts on finger-up only and returns true, so the whole gesture is consumed and ACTION_UP
        // arrives.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            if (balanceActualText.getVisibility() == View.INVISIBLE) {
                // Show Balance
                balanceActualText.setVisibility(View.VISIBLE);
                hideShowLabel.setText(R.string.action_tap_to_hide);
                balanceFakeText.setVisibility(View.INVISIBLE);
            } else {
                // Hide Balance
                balanceActualText.setVisibility(View.INVISIBLE);
                balanceFakeText.setVisibility(View.VISIBLE);
                hideShowLabel.setText(R.string.action_tap_to_show);
            }
        }
        return true;
    }

    // Counts down until event
    public class PrivacyTimeout extends CountDownTimer {
        /**
         * Ticks are ignored; only the 240000 ms expiry matters.
         */
        public PrivacyTimeout(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timedOut = true;

            Intent intent = new Intent();
            // RESULT_OK with "result" equal to "1" is the timeout signal, the same one
            // Pay.onActivityResult checks for.
            intent.putExtra("result", "1");
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onTick(long l) {
            // do nothing
        }
    }
}
