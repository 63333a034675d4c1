/*
 * Status screen that shows the account balance behind a tap-to-reveal mask, with two back controls
 * that only finish. A BalancePresenter is built from the AccountInfo parcel under AcctMngr. A
 * StatusBalanceUpdater runnable is posted 1.5 s after creation and on each resume, and removed on
 * pause along with the presenter's refresh. While the screen is paused, a 4-minute timer counts
 * down; on expiry it hands result "1" back to the caller and closes.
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
import androidx.appcompat.app.ActionBar;

import com.sovran.sov.R;

import app.model.AccountInfo;
import app.model.StatusBalanceUpdater;

import app.net.BalancePresenter;

public class Status extends AppCompatActivity implements View.OnTouchListener {

    public TextView                hideShowText = null;
    public TextView                actualBalanceText = null;
    public TextView                fakeBalanceText = null;
    public StatusBalanceUpdater resetRunnable = null;
    public final Handler           handler = new Handler();
    public CountDownTimer timer = null;
    /**
     * Set once the timer fires, so later pauses do not start it again.
     */
    public boolean                 timedOut = false;
    public AccountInfo             accountInfo = null;
    public BalancePresenter sessionHelper = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_status);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        Intent intent = getIntent();
        accountInfo = intent.getParcelableExtra("AcctMngr");



        actualBalanceText = (TextView) findViewById(R.id.txtBalanceActual);

        fakeBalanceText = (TextView) findViewById(R.id.txtBalanceFake);
        hideShowText = (TextView) findViewById(R.id.txtHideShow);
        hideShowText.setText(R.string.action_tap_to_show);
        hideShowText.setOnTouchListener(this);
        actualBalanceText.setOnTouchListener(this);
        // Starts masked: real balance hidden, placeholder visible.
        actualBalanceText.setVisibility(View.INVISIBLE);

        fakeBalanceText = (TextView) findViewById(R.id.txtBalanceFake);
        fakeBalanceText.setVisibility(View.VISIBLE);
        fakeBalanceText.setOnTouchListener(this);
        // On expiry it returns RESULT_OK with result "1" and closes; onResume cancels it before
        // that can happen.
        timer = new CountDownTimer(240000, 1000) {
            public void onFinish() {
                timedOut = true;
                Intent intent = new Intent();
                intent.putExtra("result", "1");
                setResult(RESULT_OK, intent);
                finish();
            }
            public void onTick(long millisUntilFinished) {
            }
        };

        // Both back controls only finish without setting a result, so the caller gets
        // RESULT_CANCELED.
        final View vBack = (TextView) findViewById(R.id.tvBack);
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final View vBack2 = (ImageButton) findViewById(R.id.back);
        vBack2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sessionHelper = new BalancePresenter(this, accountInfo.userId, accountInfo.ledgerId);
        resetRunnable = new StatusBalanceUpdater(this);
        handler.postDelayed(resetRunnable, 1500);
    }


    @Override
    public final void onResume() {
        super.onResume();
        timer.cancel();
        // Removes any pending post before scheduling a new one, so repeated resumes never stack
        // runnables.
        handler.removeCallbacks(resetRunnable);
        handler.postDelayed(resetRunnable, 1500);
        overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
        sessionHelper.requestBalance();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The countdown runs only while paused and is not restarted after it has fired.
        if (!timedOut)
            timer.start();
        handler.removeCallbacks(resetRunnable);
        overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
        // Stops the presenter's refresh while hidden; onResume asks for the balance again.
        sessionHelper.stopRefresh();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    // Toggles between the real balance and its masked placeholder.
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Flips only on ACTION_UP and consumes every event; the real balance's visibility holds
        // the toggle state.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(actualBalanceText.getVisibility()==View.INVISIBLE) {
                    actualBalanceText.setVisibility(View.VISIBLE);
                    hideShowText.setText(R.string.action_tap_to_hide);
                    fakeBalanceText.setVisibility(View.INVISIBLE);
                }
                else
                {
                    actualBalanceText.setVisibility(View.INVISIBLE);
                    fakeBalanceText.setVisibility(View.VISIBLE);
                    hideShowText.setText(R.string.action_tap_to_show);
                }
        }
        return true;
    }
}
