/*
 * Lets the user view, set, change or clear an anti-phishing code for the account passed in the
 * "AcctMngr" extra, beside a hidden-by-default balance. On create, it fetches the current code
 * through ApiTask, and the reply arrives in onLine to set the button and hint labels. Confirming
 * sends a set request through ActionTask, and onResult shows the outcome and fetches the code
 * again. Every request is built by writing the shared static RequestBuilder.command and then
 * calling RequestBuilder.build(). A balance updater is posted to the handler, and a countdown runs
 * only while the screen is paused.
 */
package com.example.sovran.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import dialog.MessageDialog;
import app.model.AccountInfo;
import model.AntiPhishBalanceUpdater;
import app.net.ActionTask;
import app.net.ApiTask;
import app.net.BalancePresenter;
import app.net.LineListener;
import app.net.ResultCallback;
import request.RequestBuilder;

import com.sovran.sov.R;

/**
 * As a LineListener it receives the fetched code, and as a ResultCallback the outcome of a set
 * request.
 */
public class AntiPhish extends AppCompatActivity
        implements View.OnTouchListener, LineListener, ResultCallback {

    public static final int DEFAULT_CODE = 0;

    public TextView hideShowText = null;
    public TextView actualBalanceText = null;
    public TextView fakeBalanceText = null;
    public Button confirmButton = null;
    public EditText codeField = null;

    public Button overlayButton = null;
    public ProgressBar loadingBar = null;
    public AntiPhishBalanceUpdater retryRunnable = null;
    public final Handler handler = new Handler();

    public CountDownTimer timer = null;
    /**
     * Set once the countdown has fired, so the onPause that follows finishing does not start the
     * timer again.
     */
    public boolean finished = false;
    public AccountInfo account = null;
    public BalancePresenter accountHelper = null;

    @Override
    public void onResult(String result) {
        String title, message, okLabel;

        // Only a reply of "0" after trimming counts as success; any other reply, including an
        // empty one, shows the error message.
        if (result.trim().equals("0")) {
            // Fetches the code again so onLine can refresh the labels. The field is read before it
            // is cleared so the dialog can quote what was sent.
            loadAntiPhishCode();
            String code = codeField.getText().toString().trim();
            codeField.setText("");
            // An empty code gets past the confirm check and means the stored code was cleared.
            if (!code.equals("")) {
                title = getResources().getString(R.string.anti_phish);
                message = getResources().getString(R.string.your_anti_phish_code_has_been_saved_as) + " " + code;

            } else {
                title = getResources().getString(R.string.anti_phish);
                message = getResources().getString(R.string.your_anti_phish_code_has_been_cleared);
            }


        } else {
            title = getResources().getString(R.string.anti_phish);
            message = getResources().getString(R.string.there_was_a_problem_setting_your_anti_phish_code_please_try_again_later);

        }

        okLabel = getResources().getString(R.string.ok2);

        // finish is false, so the screen stays open after the dialog's OK.
        showDialog(title, message, okLabel, "", false);
        overlayButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);


    }

    @Override
    public void onLine(String line) {
        // An empty line means no code is stored, so the button offers to set one; any other text
        // makes it offer a change.
        if (line.trim().equals("")) {
            confirmButton.setText(R.string.confirm);
            codeField.setHint(R.string.enter_your_anti_phishing_code);
        } else {
            confirmButton.setText(R.string.change_anti_phishing_code);
            codeField.setHint(R.string.confirm_code_change);
        }
        // The fetch has answered, so the spinner and overlay shown while loading are hidden.
        overlayButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antiphishing);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }



        Intent intent = getIntent();
        // Expected non-null, since userId and ledgerId are read from it for every request.
        account = intent.getParcelableExtra("AcctMngr");

        getApplicationContext();
        actualBalanceText = (TextView) this.findViewById(R.id.txtBalanceActual);
        fakeBalanceText = (TextView) this.findViewById(R.id.txtBalanceFake);
        hideShowText = (TextView) this.findViewById(R.id.txtHideShow);

        // Starts with the real balance hidden and the placeholder shown; touching either text or
        // the label swaps them through onTouch.
        hideShowText.setText(R.string.action_tap_to_show);
        hideShowText.setOnTouchListener(this);

        actualBalanceText.setOnTouchListener(this);
        actualBalanceText.setVisibility(View.INVISIBLE);
        fakeBalanceText = (TextView) this.findViewById(R.id.txtBalanceFake);
        fakeBalanceText.setVisibility(View.VISIBLE);
        fakeBalanceText.setOnTouchListener(this);
        overlayButton = (Button) findViewById(R.id.overlay);
        // The overlay starts hidden while the spinner shows for the initial code load, which
        // onLine ends.
        overlayButton.setVisibility(View.INVISIBLE);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        loadingBar.setVisibility(View.VISIBLE);

        TextView back = (TextView) findViewById(R.id.tvBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton backBtn = (ImageButton) findViewById(R.id.back);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Built but not started here: onPause starts it and onResume cancels it. After 240000 ms
        // (4 minutes) away, it finishes the activity with RESULT_OK (-1) and result "1". The
        // one-second ticks do nothing.
        timer = new CountDownTimer(240000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Finishing triggers onPause, and this flag stops that call from restarting the
                // countdown.
                finished = true;
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", "1");
                AntiPhish.this.setResult(-1, resultIntent);
                AntiPhish.this.finish();
            }
        };

        confirmButton = (Button) findViewById(R.id.btnConfirmAntiPhish);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes when the trimmed code has 6 or more characters, or is empty. For example,
                // "abc" gets the minimum-length error, "" clears the code, and "abcdef" is sent.
                if (!(codeField.getText().toString().trim().length() < 6) || codeField.getText().toString().trim().equals("")) {

                    overlayButton.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);

                    // The payload goes into the shared static command, and build() is called right
                    // after. The code is trimmed, so " abc123 " is sent as "abc123".
                    RequestBuilder.command = new StringBuilder()
                            .append("antiphish_set_code|")
                            .append(account.userId)
                            .append("|")
                            .append(account.ledgerId)
                            .append("|")
                            .append(codeField.getText().toString().trim())
                            .toString();
                    String s = RequestBuilder.build();
                    // Runs with this activity, whose onResult later hides the overlay and spinner
                    // shown just above.
                    new ActionTask(AntiPhish.this, 0).execute(new String[]{s});
                } else {
                    codeField.setError(getResources().getString(R.string.minimum_6_characters));


                }

            }
        });
        // Assigned after the click listener is set, which is fine because the listener reads it
        // only when clicked.
        codeField = (EditText) findViewById(R.id.antiPhish);


        // The balance helper and updater exist before the first post, and the updater first runs
        // 1500 ms later.
        accountHelper = new BalancePresenter(this, account.userId, account.ledgerId);
        retryRunnable = new AntiPhishBalanceUpdater(this);
        handler.postDelayed(retryRunnable, 1500);


        // Starts the fetch whose reply reaches onLine and sets the button labels.
        loadAntiPhishCode();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a running countdown from finishing the activity after it is destroyed.
        timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen starts the 4-minute countdown unless it already fired, and balance
        // polling stops while paused.
        if (!finished) timer.start();
        handler.removeCallbacks(retryRunnable);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);


        overlayButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning in time cancels the countdown. Removing before posting leaves only one pending
        // poll.
        timer.cancel();
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, 1500);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);


        overlayButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);

    }

    /**
     * Requests the stored code with the payload action|userId|ledgerId.
     */
    public void loadAntiPhishCode() {
        // For userId 42 and ledgerId 7 this builds "antiphish_get_code|42|7" before build() is
        // called.
        RequestBuilder.command = new StringBuilder()
                .append("antiphish_get_code|")
                .append(account.userId)
                .append("|")
                .append(account.ledgerId)
                .toString();
        String s = RequestBuilder.build();
        new ApiTask(7, this).execute(new String[]{s});
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        // Only the finger-up event toggles, so one tap swaps once. Returning true consumes every
        // event.
        if (MotionEvent.ACTION_UP == me.getAction()) {
            if (actualBalanceText.getVisibility() == View.INVISIBLE) {
                actualBalanceText.setVisibility(View.VISIBLE);
                hideShowText.setText(R.string.action_tap_to_hide);
                fakeBalanceText.setVisibility(View.INVISIBLE);
            } else {
                actualBalanceText.setVisibility(View.INVISIBLE);
                fakeBalanceText.setVisibility(View.VISIBLE);
                hideShowText.setText(R.string.action_tap_to_show);
            }
        }
        return true;
    }


    public void showDialog(String title, String message, String button1text, String link, Boolean finish) {
        final MessageDialog dialog = new MessageDialog(this);

        dialog.noText = "";
        dialog.yesText = button1text;

        dialog.title = title;
        dialog.message = message;
        dialog.show();
        // With an empty label, OK gets no click handler here; otherwise OK dismisses and finishes
        // only when finish is true. The no button is hidden in both cases.
        if (button1text.equalsIgnoreCase("")) {
            (dialog.findViewById(R.id.btn_no)).setVisibility(View.INVISIBLE);
        } else {
            (dialog.findViewById(R.id.btn_yes)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (finish) {
                        AntiPhish.this.finish();
                    }
                }
            });
        }
        (dialog.findViewById(R.id.btn_no)).setVisibility(View.INVISIBLE);

    }
}
