/*
 * Main account screen. It builds the session from what the login screen passed in and shows the
 * balance behind a tap-to-reveal mask. It also draws a QR code of the account details, wires each
 * menu control to its own listener class, and asks the Play update service for update info. A
 * 4-minute logout timer starts whenever the screen pauses and is cancelled when it returns, unless
 * suppressTimeout marks the pause as caused by one of its own child screens. RequestBuilder's
 * command is static and shared, so each request string is built straight after command is set.
 */
package com.example.sovran.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.example.sovran.ui.login.LoginActivity;
import com.sovran.sov.R;

import app.model.AccountInfo;
import app.model.ReferralClickListener;
import app.model.MainActionClickListener;
import app.model.OpenSovnetIconListener;
import app.model.OpenWalletFromMainListener;
import app.model.OpenWalletFromMainMenuListener;
import app.model.InstallStateListener;
import app.model.MainMenuClickListener;
import app.model.MainScreenClickListener;
import app.model.CardButtonListener;
import app.model.CardLinkListener;
import app.model.ShowWalletListener;
import app.model.PayOpenListener;
import app.model.PayClickListener;
import app.model.DialogFinishListener;
import app.model.ResetRunnable;
import app.model.SettingsClickListener;
import app.model.BuyCryptoListener;
import app.model.ChatClickListener;
import app.model.LoadingHideRunnable;
import app.model.OverlayShowRunnable;

import app.net.BalancePresenter;
import app.net.MessageListener;
import app.net.ReadyListener;
import app.net.RequestTask;
import app.net.ResultCallback;

import app.update.ActionHandler;

import request.RequestBuilder;

import dialog.MessageDialog;

import app.qr.QrEncoder;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Every listener, the presenter and the request task are handed this activity, so its public
 * fields are state shared with those classes.
 */
public class SovnetMain extends AppCompatActivity implements Serializable, View.OnTouchListener, ReadyListener, ResultCallback, MessageListener {

    public Button                  bOverlayButton = null;
    public Button                  overlayButton = null;
    public ProgressBar             loadingBar = null;
    public TextView                hideShowText = null;
    public TextView                actualBalanceText = null;
    public TextView                fakeBalanceText = null;
    public TextView                fiatBalanceText = null;
    public TextView                fiatBalance2Text = null;
    public TextView                fiatBalance2FakeText = null;
    public ConstraintLayout        buyLayout = null;
    public ConstraintLayout        mainLayout = null;
    /**
     * Posted 1.5 s after creation and on every resume; onPause and onResume remove any pending
     * post of it first.
     */
    public ResetRunnable           resetRunnable = null;
    public final Handler           handler = new Handler();
    /**
     * Sends the user back to login after 240000 ms (4 minutes) in the background; the 1000 ms tick
     * does nothing.
     */
    public CountDownTimer          logoutTimer = null;
    /**
     * True while a pause must not start the logout timer. It is set before a child screen opens or
     * when the timer fires, and cleared only by a request-code-1 result in onActivityResult.
     */
    public boolean                 suppressTimeout = false;
    /**
     * Filled in onCreate from either the parsed login string or a parcel, then extended by
     * onResult with the lookup target.
     */
    public AccountInfo             accountInfo = null;
    public BalancePresenter        sessionHelper = null;
    public AppUpdateManager updateManager;
    public InstallStateListener installListener;

    /**
     * Shows the overlay, stops the logout timer and marks the coming pause as planned, then opens
     * TrackGraph with the session. Request code 1 routes its answer to the logout check in
     * onActivityResult.
     */
    public static void openTrackGraph(SovnetMain main) {
        main.showOverlay();
        main.logoutTimer.cancel();
        main.suppressTimeout = true;
        Intent intent = new Intent(main, TrackGraph.class);
        intent.putExtra("AcctMngr", main.accountInfo);
        main.startActivityForResult(intent, 1);
    }

    /**
     * Puts back the start state set in onCreate: buy panel hidden, main panel visible,
     * bOverlayButton hidden.
     */
    public static void hideBuyLayout(SovnetMain main) {
        main.buyLayout.setVisibility(View.INVISIBLE);
        main.mainLayout.setVisibility(View.VISIBLE);
        main.bOverlayButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sovnet_main_lookup);

        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Button settings = (Button) findViewById(R.id.btnSettings);
        settings.setOnClickListener(new SettingsClickListener(this));

        // Starts with the main panel visible and the buy panel hidden; hideBuyLayout restores this
        // state.
        buyLayout = (ConstraintLayout)findViewById(R.id.constraintLayoutBuy);
        buyLayout.setVisibility(View.INVISIBLE);
        mainLayout = (ConstraintLayout)findViewById(R.id.constraintLayout3);
        mainLayout.setVisibility(View.VISIBLE);

        final ImageButton buyCrypto = (ImageButton) findViewById(R.id.buyCrypto);
        buyCrypto.setOnClickListener(new BuyCryptoListener(this));
        final ImageButton buyFiat = (ImageButton) findViewById(R.id.buyFiat);
        buyFiat.setOnClickListener(new ReferralClickListener(this));

        bOverlayButton = (Button)findViewById(R.id.bOverlay);
        bOverlayButton.setVisibility((View.INVISIBLE));
        bOverlayButton.setOnClickListener(new MainActionClickListener(this));

        final Button sovMain = (Button) findViewById(R.id.sovMain);
        sovMain.setOnClickListener(new OpenSovnetIconListener(this));

        final TextView txtAccounts = (TextView) findViewById(R.id.txtAccounts);
        txtAccounts.setOnClickListener(new OpenWalletFromMainListener(this));
        final Button accountsMain = (Button) findViewById(R.id.btnAccounts);
        accountsMain.setOnClickListener(new OpenWalletFromMainMenuListener(this));

        final Button trackMain = (Button) findViewById(R.id.btnTrack);
        trackMain.setOnClickListener(new MainMenuClickListener(this));
        final TextView  txtTrack = (TextView) findViewById(R.id.txtTrack);
        txtTrack.setOnClickListener(new MainScreenClickListener(this));

        final Button cardMain = (Button) findViewById(R.id.btnCard);
        cardMain.setOnClickListener(new CardButtonListener(this));
        final TextView  txtCard = (TextView) findViewById(R.id.txtCard);
        txtCard.setOnClickListener(new CardLinkListener(this));

        final Button tradeMain = (Button) findViewById(R.id.Trade);
        tradeMain.setOnClickListener(new ShowWalletListener(this));
        final Button paymentsMain = (Button) findViewById(R.id.Transfer);
        paymentsMain.setOnClickListener(new PayOpenListener(this));

        final ImageButton chatMain = (ImageButton) findViewById(R.id.btnChat);
        chatMain.setOnClickListener(new ChatClickListener(this));

        loadingBar = (ProgressBar) findViewById(R.id.loading);
        loadingBar.setVisibility((View.VISIBLE));
        // Spinner and overlay are shown at once, and a runnable is posted to each view 5000 ms
        // later; showOverlay makes both visible again later on.
        loadingBar.postDelayed(new LoadingHideRunnable(this), 5000);
        overlayButton = (Button)findViewById(R.id.overlay);
        overlayButton.setVisibility((View.VISIBLE));
        overlayButton.postDelayed(new OverlayShowRunnable(this), 5000);

        final ImageButton paymentsMenu = (ImageButton) findViewById(R.id.btnPay);
        paymentsMenu.setOnClickListener(new PayClickListener(this));

        (logoutTimer = new CountDownTimer(240000, 1000) {
            // Fires after 4 minutes without a cancel. It marks the pause as handled, opens login
            // in a new task that clears every activity in the current one, and closes this screen.
            // The timer is built stopped, so the trailing cancel only leaves logoutTimer assigned.
            public void onFinish() {
                suppressTimeout = true;
                Intent intent = new Intent(SovnetMain.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            public void onTick(long millisUntilFinished) {
            }
        }).cancel();


        // The label and every balance text share one touch listener, so touching any of them flips
        // the mask.
        TextView txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setOnTouchListener(this);

        hideShowText = (TextView) findViewById(R.id.txtHideShow);
        hideShowText.setText(R.string.action_tap_to_show);
        hideShowText.setOnTouchListener(this);
        actualBalanceText = (TextView) findViewById(R.id.txtBalanceActual);
        actualBalanceText.setOnTouchListener(this);
        // Starts masked: real crypto and fiat values are hidden and only the placeholders show.
        actualBalanceText.setVisibility(View.INVISIBLE);
        fakeBalanceText = (TextView) findViewById(R.id.txtBalanceFake);
        fakeBalanceText.setOnTouchListener(this);
        fiatBalanceText = (TextView) findViewById(R.id.fiatBal);
        fiatBalanceText.setOnTouchListener(this);
        fiatBalance2Text = (TextView) findViewById(R.id.fiatBal2);
        fiatBalance2Text.setOnTouchListener(this);
        fiatBalance2FakeText = (TextView) findViewById(R.id.fiatBal2Fake);
        fiatBalance2FakeText.setOnTouchListener(this);
        fiatBalanceText.setVisibility(View.INVISIBLE);
        TextView membership = (TextView) findViewById(R.id.membership);
        fiatBalance2Text.setVisibility(View.INVISIBLE);
        fiatBalance2FakeText.setVisibility(View.VISIBLE);

        // Update balances from data transferred from login form
        Intent intent = getIntent();
        // Login passes either a pipe-delimited result string or a parcelled AccountInfo under
        // AcctMngr; a null result selects the parcel.
        String temp = "";
        accountInfo = new AccountInfo();
        temp = intent.getExtras().getString("result");
        if (temp == null) {
            accountInfo = (AccountInfo) intent.getExtras().getParcelable("AcctMngr");
        } else if ((temp.split("[|]")).length >= 8) {
            accountInfo.raw = intent.getExtras().getString("result").trim();
            String[] md = temp.split("[|]");
            // Field map: 0 number, 1 name, 2 currency, 3 userId, 4 ledgerId, 6 balance, 7 extra;
            // field 5 is not read. Fields come from the untrimmed string, so trailing whitespace
            // stays in extra. The alias starts as the account number.
            accountInfo.name = md[1];
            accountInfo.number = md[0];
            accountInfo.alias = accountInfo.number;
            accountInfo.balance = md[6];
            accountInfo.currency = md[2];
            accountInfo.userId = md[3];
            accountInfo.ledgerId = md[4];
            accountInfo.extra = md[7];

            try {
                // Writes userId to a private app file and replaces earlier contents; a failed
                // write is only logged, and the screen carries on.
                FileOutputStream fOut = openFileOutput("sov.txt",
                        MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                osw.write(accountInfo.userId);
                osw.close();
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }

            // Only this parsed branch sets the balance text and greeting; with a parcelled account
            // they keep their layout values.
            actualBalanceText.setText(accountInfo.balance);

            TextView txtWelcome = (TextView) findViewById(R.id.nameMessage);
            txtWelcome.setText(getString(R.string.welcome_back) + " " + accountInfo.name);

        }
        showOverlay();
        // Later lifecycle methods use the presenter and runnable built here, so onCreate must
        // reach this point before they run.
        sessionHelper = new BalancePresenter(this, accountInfo.userId, accountInfo.ledgerId);
        resetRunnable = new ResetRunnable(this);
        // onResume runs right after onCreate and removes this post before it schedules its own, so
        // only one is pending.
        handler.postDelayed(resetRunnable, 1500);

        // Sends show_acct_plan with userId and ledgerId as request 2, with this activity as
        // callback; build() reads the static command, so it must follow this assignment.
        RequestBuilder.command = "show_acct_plan" + "|" +accountInfo.userId + "|" +accountInfo.ledgerId;
        String request = RequestBuilder.build();
        new RequestTask(2, this).execute(request);

        // Get the shared update manager once, then ask it for update info
        updateManager = AppUpdateManagerFactory.create(this);
        installListener = new InstallStateListener(this);

        // ActionHandler receives the update info asynchronously for a FLEXIBLE update; the outcome
        // of an update flow comes back under ActionHandler.UPDATE_REQUEST.
        ActionHandler listener = new ActionHandler(AppUpdateType.FLEXIBLE, this);
        updateManager.getAppUpdateInfo().addOnSuccessListener(listener);

        try {
            // Reuses the static command for the QR payload: name, number, balance, number again,
            // currency. On the parsed path alias equals number, so this matches the payload
            // SovnetShowQR builds.
            RequestBuilder.command = accountInfo.name+"|"+accountInfo.number+"|"+accountInfo.balance+"|"+accountInfo.number+"|"+accountInfo.currency;
            // The built string is URL-encoded as UTF-8; every JVM supports UTF-8, so the wrapped
            // UnsupportedEncodingException below does not arise in practice.
            String url = "https://account.wallet.example/sign-in.php?p=" + URLEncoder.encode(RequestBuilder.build(), StandardCharsets.UTF_8.toString());
            // Side length is 190 dp in pixels: at density 2.625, 190 * 2.625 = 498.75, which
            // rounds to 499.
            BitMatrix bitMatrix = QrEncoder.encode(url, Math.round(190 * getApplicationContext().getResources().getDisplayMetrics().density), Math.round(190 * getApplicationContext().getResources().getDisplayMetrics().density));
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // Copies the matrix pixel by pixel into a 16-bit RGB_565 bitmap, black for a set
            // module and white otherwise.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ImageView imageView = (ImageView) findViewById(R.id.qrcode);
            imageView.setImageBitmap(bmp);
        } catch (WriterException e) {
            // A failed encode leaves the QR view empty, and the rest of the screen stays usable.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown so it cannot open login after this screen is gone.
        logoutTimer.cancel();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Runs the countdown only for an unplanned pause and cancels it for a planned one; each
        // start restarts the full 4 minutes.
        if (!suppressTimeout)
            logoutTimer.start();
        else logoutTimer.cancel();
        // Stops work that runs while the screen is visible: the pending runnable, the presenter's
        // refresh, the spinner and the overlay. onResume starts them again.
        handler.removeCallbacks(resetRunnable);
        overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
        sessionHelper.stopRefresh();
        loadingBar.setVisibility(View.INVISIBLE);
        overlayButton.setVisibility((View.INVISIBLE));

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Returning before the countdown ends keeps the session alive.
        logoutTimer.cancel();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        logoutTimer.cancel();
        // Refreshes the balance when coming back from the stopped state.
        sessionHelper.requestBalance();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Shows the overlay and reschedules resetRunnable, removing any earlier post first so
        // repeated resumes never stack runnables.
        showOverlay();
        handler.removeCallbacks(resetRunnable);
        handler.postDelayed(resetRunnable, 1500);
        overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
        logoutTimer.cancel();
        sessionHelper.requestBalance();
    }

    @Override
    public final void onBackPressed() {
        // Back asks for confirmation first: only Yes finishes, and No just dismisses the dialog
        // because its listener is null.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Closing Activity")
                .setMessage("Are you sure you want to close Arbor?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                })
                .setNegativeButton("No", null)
                .show();
    }


    // Toggles between the real balances and their masked placeholders.
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_UP, so each tap flips once. Returning true consumes every event, so
        // these views never handle their own touches.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The real balance's visibility is the toggle state: if it is hidden, show all
                // real values and hide the placeholders; otherwise do the reverse.
                if(actualBalanceText.getVisibility()==View.INVISIBLE) {
                    actualBalanceText.setVisibility(View.VISIBLE);
                    fiatBalanceText.setVisibility(View.VISIBLE);
                    fiatBalance2Text.setVisibility(View.VISIBLE);
                    fiatBalance2FakeText.setVisibility(View.INVISIBLE);
                    hideShowText.setText(R.string.action_tap_to_hide);
                    fakeBalanceText.setVisibility(View.INVISIBLE);
                }
                else
                {
                    actualBalanceText.setVisibility(View.INVISIBLE);
                    fiatBalanceText.setVisibility(View.INVISIBLE);
                    fiatBalance2Text.setVisibility(View.INVISIBLE);
                    fiatBalance2FakeText.setVisibility(View.VISIBLE);
                    fakeBalanceText.setVisibility(View.VISIBLE);
                    hideShowText.setText(R.string.action_tap_to_show);
                }
        }
        return true;
    }

     @Override
     public final void onActivityResult(int requestCode, int resultCode,
                                  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 covers child screens started here. RESULT_OK with result "1" is what the
        // shown child timers send on expiry, so it leads back to login. Any code-1 result
        // re-enables the logout timer.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");

                if (result.equals("1"))
                {
                    Intent intent = new Intent(SovnetMain.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            suppressTimeout = false;
        }
        else if(requestCode == ActionHandler.UPDATE_REQUEST)
        {
            // Reports the update outcome by result code: cancelled, any other non-OK code as
            // failed, or OK as success.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Update canceled by user!", Toast.LENGTH_LONG).show();
            }
            else if(resultCode != RESULT_OK)
            {
                Toast.makeText(getApplicationContext(), "Update Failed!", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Update SUCCESSFUL!", Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode == ActionHandler.UPDATE_REQUEST) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Update canceled by user.", Toast.LENGTH_LONG).show();
            }
            else if(resultCode != RESULT_OK)
            {
                Toast.makeText(getApplicationContext(), "Update Failed.", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Update SUCCESSFUL!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onMessage(String message) {
        // Appends the message to a fixed query URL and opens it with whatever app handles
        // ACTION_VIEW.
        Uri uri = Uri.parse("https://shop.example/phppay/fiatSVC.php?r=" + message);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public final void onResult(String data) {
        // A pipe means a match. For example, "A100|Name|EUR" gives toNumber A100, toName Name,
        // lookupCurrency EUR and toId A100; at least three fields are read.
        if (data.indexOf("|") > -1) {
            String[] saFirstLine = data.split("\\|");
            accountInfo.lookupResult = data;
            accountInfo.toName = saFirstLine[1];
            accountInfo.toNumber = saFirstLine[0];
            accountInfo.lookupCurrency = saFirstLine[2];
            accountInfo.toId = accountInfo.toNumber;
            showOverlay();
            // Marks the next pause as planned, then opens the scan screen with request code 1.
            suppressTimeout = true;
            Intent intent = new Intent(SovnetMain.this, ScanActivity.class);
            intent.putExtra("AcctMngr", accountInfo);
            startActivityForResult(intent, 1);
        } else {
            // No pipe means not found; the message quotes what was typed into prompt_contact.
            String message = "Account: '" + ((EditText) findViewById(R.id.prompt_contact)).getText() + "' not found." ;
            Boolean noAsk = false;
            MessageDialog dialog = new MessageDialog(this);
            // Single-button dialog: empty no text plus the no button hidden below leave only OK,
            // which is wired to DialogFinishListener.
            dialog.noText = "";
            dialog.yesText = "OK";
            dialog.title = "Lookup Account";
            dialog.message = message;
            dialog.show();
            Button view = (Button) dialog.findViewById(R.id.btn_yes);
            view.setOnClickListener(new DialogFinishListener(this, dialog, noAsk));
            view = (Button) dialog.findViewById(R.id.btn_no);
            view.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Shows the spinner and overlay; called before each child launch and on every resume.
     */
    public final void showOverlay() {
        loadingBar.setVisibility((View.VISIBLE));
        overlayButton.setVisibility((View.VISIBLE));
    }
}
