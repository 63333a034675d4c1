/*
 * Lets the user turn three notification flags on or off and shows a balance that stays masked
 * until tapped. On creation it reads an AccountInfo from the "AcctMngr" extra, wires the switches,
 * schedules a NotificationsBalanceUpdater on the handler and asks the server for the flags with a
 * get_notification request. Each switch click stores its own flag as "1" or "0" and sends all
 * three flags in a set_notification request. onRequestComplete then fetches them again. A
 * four-minute CountDownTimer starts on pause and is cancelled on resume and destroy; when it
 * expires, the activity finishes with result "1".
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

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.sovran.sov.R;

import request.RequestBuilder;

import app.model.AccountInfo;
import app.model.NotificationsBalanceUpdater;

import app.net.BalancePresenter;
import app.net.NotificationCallback;
import app.net.NotificationResponseListener;
import app.net.RequestTask;

public class Notifications extends AppCompatActivity implements View.OnTouchListener, NotificationResponseListener, NotificationCallback {
    public static final int NO_RESULT = 0;
    /**
     * The label and the two balance texts form a toggle: one of the actual and masked texts is
     * visible at a time, and the label names the next tap action.
     */
    public TextView hideShowLabel = null;
    public TextView balanceActualText = null;
    public TextView balanceFakeText = null;
    public SwitchCompat allowNotifSwitch = null;
    public SwitchCompat sovnetNotifSwitch = null;
    public SwitchCompat marketAlertsSwitch = null;

    /**
     * Posted on the handler 1500 ms after create and after each resume, and removed on pause.
     */
    public NotificationsBalanceUpdater refreshTask = null;
    /**
     * The flags start at "0" and are updated by switch clicks and by the server's reply.
     */
    public String allowNotifValue = "0";
    public String sovnetNotifValue = "0";
    public String marketAlertsValue = "0";

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity.
     */
    public final Handler handler = new Handler();

    public NotificationsTimeout timeoutTimer = null;
    /**
     * Set when the timer fires, so the onPause caused by its finish() does not restart the
     * countdown.
     */
    public boolean finished = false;
    public AccountInfo accountInfo = null;
    public BalancePresenter balanceHelper = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Intent intent = getIntent();
        // Required: every request and the BalancePresenter read userId and ledgerId from this
        // object, so a missing extra fails at the BalancePresenter line.
        accountInfo = intent.getParcelableExtra("AcctMngr");

        getApplicationContext();

        balanceActualText = findViewById(R.id.txtBalanceActual);
        balanceFakeText = findViewById(R.id.txtBalanceFake);

        hideShowLabel = findViewById(R.id.txtHideShow);
        // Starts masked: the actual balance is invisible, the placeholder is visible and the label
        // offers to show.
        hideShowLabel.setText(R.string.action_tap_to_show);
        hideShowLabel.setOnTouchListener(this);
        // Touches on the label and on either balance text all go to onTouch, so tapping any of
        // them flips the state.
        balanceActualText.setOnTouchListener(this);

        balanceActualText.setVisibility(View.INVISIBLE);
        balanceFakeText = findViewById(R.id.txtBalanceFake);
        balanceFakeText.setVisibility(View.VISIBLE);
        balanceFakeText.setOnTouchListener(this);

        TextView tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        timeoutTimer = new NotificationsTimeout(240000, 1000);

        ImageButton btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        allowNotifSwitch = findViewById(R.id.btnAllowNotif);
        allowNotifSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The switch's state after the click becomes the flag. All three flags are sent
                // together, so one click also resends the other two as currently held.
                allowNotifValue = (allowNotifSwitch.isChecked()) ? "1" : "0";
                saveNotifications();
            }
        });

        sovnetNotifSwitch = findViewById(R.id.btnSovnetNotif);
        sovnetNotifSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sovnetNotifValue = (sovnetNotifSwitch.isChecked()) ? "1" : "0";
                saveNotifications();
            }
        });

        marketAlertsSwitch = findViewById(R.id.btnMarketAlerts);
        marketAlertsSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                marketAlertsValue = (marketAlertsSwitch.isChecked()) ? "1" : "0";
                saveNotifications();
            }
        });

        balanceHelper = new BalancePresenter(this, accountInfo.userId, accountInfo.ledgerId);

        refreshTask = new NotificationsBalanceUpdater(this);
        // The first balance refresh runs 1500 ms after create; onResume removes this post and adds
        // its own, leaving one pending run.
        handler.postDelayed(refreshTask, 1500);

        // At this point all three flags still hold their initial "0".
        fetchNotifications();
    }


    public final void fetchNotifications() {
        // Both requests put the same six pipe-separated fields into the static
        // RequestBuilder.command just before build(); only the command word and the number given
        // to RequestTask differ.
        RequestBuilder.command = "get_notification|" + accountInfo.userId + "|" + accountInfo.ledgerId + "|" + allowNotifValue + "|" + sovnetNotifValue + "|" + marketAlertsValue;
        String inputstring = RequestBuilder.build();
        RequestTask requestTask = new RequestTask(9, this);
        requestTask.execute(inputstring);
    }


    public final void saveNotifications() {
        RequestBuilder.command = "set_notification|" + accountInfo.userId + "|" + accountInfo.ledgerId + "|" + allowNotifValue + "|" + sovnetNotifValue + "|" + marketAlertsValue;
        String inputstring = RequestBuilder.build();
        RequestTask requestTask = new RequestTask(14, this);
        requestTask.execute(inputstring);
    }


    /**
     * Called when the server has stored the flags; the switches then show what it holds.
     */
    public final void onRequestComplete() {
        // This callback follows each save, so every switch click costs two round trips:
        // set_notification and then get_notification.
        fetchNotifications();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        timeoutTimer.cancel();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The four-minute countdown starts whenever the screen leaves the foreground, unless a
        // timeout already closed it.
        if (finished == false) {
            timeoutTimer.start();
        }
        // The pending balance refresh is dropped while paused and re-posted in onResume.
        handler.removeCallbacks(refreshTask);
        overridePendingTransition(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        timeoutTimer.cancel();
        // Removing first keeps the resume that follows onCreate from leaving two pending runs of
        // refreshTask.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1500);
        overridePendingTransition(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only the finger-up event toggles, so one tap flips the state once instead of on both
        // down and up.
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
        // Returning true consumes every event, including ACTION_DOWN, which is what lets the view
        // receive the later ACTION_UP.
        return true;
    }

    // Counts down until event
    public class NotificationsTimeout extends CountDownTimer {
        /**
         * Only onFinish acts; onTick is empty, so the 1000 ms interval has no visible effect.
         */
        public NotificationsTimeout(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            finished = true;

            Intent intent = new Intent();
            // RESULT_OK with "result" equal to "1" tells the calling activity that this screen
            // closed on timeout.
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
