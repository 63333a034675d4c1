/*
 * Lets the user view and change the two-factor settings of the account passed under "AcctMngr":
 * one switch for 2FA itself and one for SMS. onCreate sends 2fa_get_status and 2fa_get_sms
 * requests. onLine turns a reply line into the 2FA switch position and a green or red status
 * label, and onResult sends the status request again. Flipping the 2FA switch opens a confirm
 * dialog: yes sends 2fa_set_status with the new position, and no flips the switch back. The SMS
 * switch sends 2fa_set_sms at once. While the screen is in front, a TwoFATextUpdater runs on
 * pollHandler and the balance is refreshed; while it is paused, a four-minute TwoFATimeoutTimer
 * runs.
 */
package com.example.sovran.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import request.RequestBuilder;
import dialog.MessageDialog;

import app.model.AccountInfo;
import app.model.TwoFATextUpdater;

import app.net.ApiTask;
import app.net.BalancePresenter;
import app.net.ErrorListener2;
import app.net.LineListener;
import app.net.ActionTask;
import app.net.ResultCallback;
import app.net.ToggleListener;

public class TwoFA extends AppCompatActivity implements View.OnTouchListener, ResultCallback, LineListener, ToggleListener, ErrorListener2 {
    public TextView hideShowLabel = null;
    public TextView actualBalanceLabel = null; // real
    public TextView fakeBalanceLabel = null; // fake
    public SwitchCompat enable2FASwitch = null;
    public SwitchCompat smsSwitch = null;
    /**
     * Runnable posted on pollHandler 1500 ms after creation and after each resume, and removed in
     * onPause.
     */
    public TwoFATextUpdater statusPollTask = null;
    public final Handler pollHandler = new Handler();
    public TextView statusLabel = null;

    public TwoFATimeoutTimer timeoutTimer = null;
    public boolean finishing = false; // suppresses the timeout once set

    // Data to be passed to activity being started
    public AccountInfo account = null;

    public BalancePresenter session = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twofa);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // account must be read before the presenter and every request below, since they all use
        // its userId and ledgerId.
        account = getIntent().getParcelableExtra("AcctMngr");
        session = new BalancePresenter(this, account.userId, account.ledgerId);
        getApplicationContext();
        actualBalanceLabel = findViewById(R.id.txtBalanceActual);
        fakeBalanceLabel = findViewById(R.id.txtBalanceFake);

        hideShowLabel = findViewById(R.id.txtHideShow);
        hideShowLabel.setText("tap to show");
        hideShowLabel.setOnTouchListener(this);
        actualBalanceLabel.setOnTouchListener(this);

        actualBalanceLabel.setVisibility(View.INVISIBLE);
        fakeBalanceLabel = findViewById(R.id.txtBalanceFake);
        fakeBalanceLabel.setVisibility(View.VISIBLE);
        fakeBalanceLabel.setOnTouchListener(this);

        statusLabel = findViewById(R.id.textView203);

        // 240000 ms, four minutes, with one-second ticks; only onPause starts it, and onResume and
        // onDestroy cancel it.
        timeoutTimer = new TwoFATimeoutTimer(2 * 120000, 1000);
        TextView backTextView = findViewById(R.id.tvBack);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ImageButton b = findViewById(R.id.back);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 2fa on/off button
        enable2FASwitch = findViewById(R.id.btnEnable2FA);
        enable2FASwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the switch has already toggled, so isChecked() is the
                // state the user is asking for; no request is sent until the dialog's yes is
                // pressed.
                if (enable2FASwitch.isChecked()) {
                    showConfirmDialog(getString(R.string._2fa),
                            getString(R.string.you_are_about_to_activate_2fa_please_confirm),
                            getString(R.string.yes),
                            getString(R.string.no),
                            false);
                } else {
                    showConfirmDialog(getString(R.string._2fa),
                            getString(R.string.you_are_about_to_deactivate_2fa_please_confirm),
                            getString(R.string.yes),
                            getString(R.string.no),
                            false);
                }
            }
        });

        // sms 2fa on/off button
        smsSwitch = findViewById(R.id.btnEnable2FASMS);
        smsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new SMS state goes out at once, with no confirmation, as "1" or "0"; for
                // example, turning SMS on builds "2fa_set_sms|<userId>|<ledgerId>|1".
                boolean on_sms = smsSwitch.isChecked();
                String is_on;
                if (smsSwitch.isChecked()) {
                    is_on = "1";
                } else {
                    is_on = "0";
                }

                RequestBuilder.command = "2fa_set_sms" +
                        "|" + account.userId +
                        "|" + account.ledgerId + "|" + is_on;
                String query = RequestBuilder.build();

                new ApiTask(13, TwoFA.this)
                        .execute(query);
            }
        });

        // fetchStatus sets and builds its own command first, so the SMS command below can
        // overwrite the shared RequestBuilder.command only after the status query is built.
        fetchStatus();

        RequestBuilder.command = "2fa_get_sms" +
                "|" + account.userId +
                "|" + account.ledgerId;
        String query = RequestBuilder.build();
        new ApiTask(1, this)
                .execute(query);


        statusPollTask = new TwoFATextUpdater(this);
        pollHandler.postDelayed(statusPollTask, 1500);
    }

    @Override
    public void onResume() {
        super.onResume();
        timeoutTimer.cancel();
        pollHandler.removeCallbacks(statusPollTask);
        pollHandler.postDelayed(statusPollTask, 1500);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        session.requestBalance();
    }

    /**
     * Sets the static RequestBuilder.command right before build(), giving
     * "2fa_get_status|<userId>|<ledgerId>", and runs it through ApiTask with this activity passed
     * along.
     */
    public void fetchStatus() {
        RequestBuilder.command = "2fa_get_status" +
                "|" + account.userId +
                "|" + account.ledgerId;
        String query = RequestBuilder.build();
        new ApiTask(7, this)
                .execute(query);

    }

    @Override
    public void onResult(String result) {
        fetchStatus();
    }

    @Override
    public void onLine(String status) {
        boolean on;

        if (status.trim().equals("1")) {
            on = true;

        } else {
            on = false;
        }
        enable2FASwitch.setChecked(on);
        if (on) {
            statusLabel.setText(getString(R.string._2fa_is_enabled));
            statusLabel.setTextColor(getResources().getColor(R.color.graphGreen));
        } else {
            statusLabel.setText(getString(R.string._2fa_is_disabled));
            statusLabel.setTextColor(getResources().getColor(R.color.graphRed));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timeoutTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!finishing) {
            timeoutTimer.start();
        }
        pollHandler.removeCallbacks(statusPollTask);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        session.stopRefresh();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (1 == motionEvent.getAction()) {
            if (actualBalanceLabel.getVisibility() == View.INVISIBLE) {
                actualBalanceLabel.setVisibility(View.VISIBLE);
                hideShowLabel.setText("tap to hide");
                fakeBalanceLabel.setVisibility(View.INVISIBLE);
            } else {
                actualBalanceLabel.setVisibility(View.INVISIBLE);
                fakeBalanceLabel.setVisibility(View.VISIBLE);
                hideShowLabel.setText("tap to show");
            }
        }
        return true;
    }

    /**
     * Builds a MessageDialog from the given texts and wires its buttons: yes sends the switch's
     * current position to the server, and no reverts the switch. finishOnConfirm closes this
     * screen after the yes request is sent; it is unboxed there, so it must not be null.
     */
    public void showConfirmDialog(String title, String message,
                                  String yesLabel, String noLabel,
                                  final Boolean finishOnConfirm) {
        // Confirm dialog
        final MessageDialog dialog = new MessageDialog(this);
        dialog.noText = noLabel;
        dialog.yesText = yesLabel;
        dialog.title = title;
        dialog.message = message;

        dialog.show();
        String noString = "";

        if (yesLabel.equalsIgnoreCase(noString)) {
            Button btn = dialog.findViewById(R.id.btn_no);
            btn.setVisibility(View.INVISIBLE);
        } else {
            Button btn = dialog.findViewById(R.id.btn_yes);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The switch still holds the position the user chose, so that is what is sent:
                    // "1" to enable, "0" to disable.
                    boolean on_off = enable2FASwitch.isChecked();
                    String is_on;
                    if (enable2FASwitch.isChecked()) {
                        is_on = "1";
                    } else {
                        is_on = "0";
                    }
                    RequestBuilder.command = "2fa_set_status" +
                            "|" + account.userId +
                            "|" + account.ledgerId + "|" + is_on;
                    String query = RequestBuilder.build();

                    // The set request goes out through ActionTask, with this activity passed
                    // along; onResult re-reads the status once a result is delivered.
                    new ActionTask(TwoFA.this, 0)
                            .execute(query);
                    if (finishOnConfirm) {
                        finish();
                    }

                }
            });
        }

        if (noLabel.equalsIgnoreCase(noString)) {
            Button btn = dialog.findViewById(R.id.btn_no);
            btn.setVisibility(View.INVISIBLE);
        } else {
            // No must undo the switch, because the click that opened this dialog has already
            // flipped it.
            Button btn = dialog.findViewById(R.id.btn_no);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // switch back
                    enable2FASwitch.setChecked(!enable2FASwitch.isChecked());
                    dialog.dismiss();

                }
            });
        }
    }

    // Closes the screen with result "1" once the countdown runs out
    public class TwoFATimeoutTimer extends CountDownTimer {
        public TwoFATimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // finishing is set first so the onPause caused by finish() does not start this timer
            // again.
            finishing = true;
            Intent intent = new Intent();
            intent.putExtra("result", "1");
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
