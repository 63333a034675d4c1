/*
 * Runs the send screen where the user chooses a recipient, either by looking up a typed email or
 * phone or by opening a scan screen. The shared AccountInfo carries the user and ledger ids into
 * each request, and the recipient fields are written into it before it is passed on. Requests are
 * built through the static RequestBuilder.command and sent by background tasks, each tagged with
 * an offset from DEFAULT_CODE. A lookup reply arrives as a pipe-separated token in onResult, which
 * stores the recipient and sends a set_contact request. A four-minute timer runs only while the
 * screen is paused; when it expires the screen closes with result "1", and a completed scan closes
 * it with "0".
 */
package com.example.sovran.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import app.model.AccountInfo;
import app.model.SendBalanceUpdater;

import app.net.ApiTask;
import app.net.BalancePresenter;
import app.net.LineListener;
import app.net.ActionTask;
import app.net.RequestTask;
import app.net.ResultCallback;
import app.net.ScreenHost;
import app.net.SendHost;
import app.net.TransferHost;

import request.RequestBuilder;
import dialog.MessageDialog;

public class Send extends AppCompatActivity implements View.OnTouchListener, LineListener, ResultCallback, TransferHost, SendHost, ScreenHost {
    /**
     * Base for the task codes used here: +1 for the lookup ActionTask, +8 for the contacts
     * RequestTask and +14 for the set_contact ApiTask.
     */
    public  static final int DEFAULT_CODE = 0;
    public TextView hideShowView = null;
    public TextView balanceActualView = null;
    public TextView balanceFakeView = null;
    public EditText contactInput = null;
    public SendBalanceUpdater refreshTask = null;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread for an activity, so refreshTask runs on the UI thread.
     */
    public final Handler handler = new Handler();

    public CountDownTimer timeoutTimer = null;
    /**
     * True once a scan has been launched or the timeout has fired, so onPause does not start the
     * timer while the scan screen covers this one. onActivityResult clears it again.
     */
    public boolean resultReturned = false;

    public AccountInfo account = null;
    public BalancePresenter accountPoller = null;
    /**
     * openScanner does nothing while this is true.
     */
    public boolean scanLocked = false;
    public boolean busy = true;

    public Button overlayButton = null;
    public ProgressBar loadingBar = null;

    public ListView contactList;
    public String coin = null;

    public Send() {
        // the created lookup task is not kept
        new ActionTask(this, DEFAULT_CODE + 1);
    }

    /**
     * A line only marks the screen busy; the line's contents are ignored.
     */
    @Override
    public final void onLine(final String line) {
        busy = true;
    }

    @Override
    public final void onResult(final String token) {
        // A token containing '|' is read as address|name|phone, where the name or phone may be
        // empty. Fewer than three fields throws ArrayIndexOutOfBoundsException, and a null token
        // throws before any branch runs.
        String strQuery = "";
        if (token.indexOf("|") > -1) {
            // The limit of -1 keeps trailing empty strings, so "addr|Ann|" yields three fields
            // with an empty phone. Without it the result would have two fields, and fields[2]
            // would throw.
            final String[] fields = token.split("\\|", -1);
            // The whole reply is kept alongside the parsed fields.
            account.rawLine = token;
            account.toNumber = fields[0];
            // The first field becomes both the recipient's number and id, so the two always match
            // after a successful lookup.
            account.toId = fields[0];
            account.toName = fields[1];
            account.phone = fields[2];

            // RequestBuilder.command is static shared state, so it must be set immediately before
            // build() and read no later.
            RequestBuilder.command = "set_contact|" + account.userId + '|' + account.ledgerId + '|' + account.toNumber;
            strQuery = RequestBuilder.build();
            // The set_contact request goes out under code 14 and saves the looked-up number for
            // this user and ledger.
            final ApiTask apiTask = new ApiTask(DEFAULT_CODE + 14 , this);
            apiTask.execute(strQuery);
        }
        else
        {
            showDialog("Lookup Account","Account: '" + ((EditText) findViewById(R.id.prompt_contact)).getText() + "' not found.","OK","",false);
        }
        // Both branches unlock the form and empty the input.
        overlayButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        contactInput.setText("");
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send);

        final ActionBar actionBar = getSupportActionBar();
        // If the extra is missing, account is null and the BalancePresenter construction below
        // throws.
        account = getIntent().getParcelableExtra("AcctMngr");

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.coin  = getIntent().getStringExtra("COIN");
        // An empty default keeps a null COIN from being forwarded to the scan screen.
        if (coin == null) coin = "";
        this.getApplicationContext();

        //  SETUP BUTTONS TO HIDE AND REVEAL USER BALANCE
        this.balanceActualView = (TextView) findViewById(R.id.txtBalanceActual);
        this.balanceFakeView   = (TextView) findViewById(R.id.txtBalanceFake);
        this.hideShowView      = (TextView) findViewById(R.id.txtHideShow);
        this.hideShowView.setText(R.string.action_tap_to_show);
        this.hideShowView.setOnTouchListener(this);
        this.balanceActualView.setOnTouchListener(this);
        this.balanceActualView.setVisibility(View.INVISIBLE);
        this.balanceFakeView = (TextView) findViewById(R.id.txtBalanceFake);
        this.balanceFakeView.setVisibility(View.VISIBLE);
        this.balanceFakeView.setOnTouchListener(this);

        overlayButton = (Button) findViewById(R.id.overlay);
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        // SETUP AUTO CLOSE AFTER TIMEOUT
        this.timeoutTimer = new CountDownTimer(240000, 1000) { // ADJUST ME
            public void onTick(final long millisUntilFinished) {
                // NOT USED
            }
            public void onFinish() {
                resultReturned = true;
                // SETUP DUMMY RESULT ON TIMEOUT
                final Intent resultData = new Intent();
                // This result is the string "1", while a completed scan returns "0" under the same
                // key.
                resultData.putExtra("result", "1");
                setResult(RESULT_OK, resultData);
                finish();
            }
        };
        final TextView tvClose = (TextView) findViewById(R.id.tvBack);
        tvClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });

        final Button btnLookupAccount = (Button) findViewById(R.id.btnLookupAccount);
        btnLookupAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                String strQuery = "";
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                final View currentFocus = getCurrentFocus();
                View view = currentFocus;
                // With no focused view, a fresh View supplies a window token, so the keyboard call
                // does not dereference null.
                if (currentFocus == null) {
                    view = new View(Send.this);
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                busy = true;
                // Input is trimmed first, so "  ann@x  " becomes "lookup|ann@x". Blank input
                // leaves exactly "lookup|", which takes the dialog branch and sends nothing.
                strQuery = "lookup|" + contactInput.getText().toString().trim();
                if (!strQuery.equals("lookup|")) {
                    RequestBuilder.command = strQuery;
                    strQuery = RequestBuilder.build();
                    final ActionTask quietTask = new ActionTask(Send.this,DEFAULT_CODE+1);
                    quietTask.execute(strQuery);
                } else {
                    showDialog(getString(R.string.account_lookup), getString(R.string.please_enter_email_or_phone_to_lookup), getString(R.string.ok2), "", false);
                    overlayButton.setVisibility(View.INVISIBLE);
                    loadingBar.setVisibility(View.INVISIBLE);
                    contactInput.setText("");
                }
            }
        });

        final TextView tvPay = (TextView) findViewById(R.id.txtPay);
        tvPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });

        final ImageButton btnBack = (ImageButton) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });
        this.contactInput = (EditText) findViewById(R.id.prompt_contact);
        this.accountPoller = new BalancePresenter(this, this.account.userId, this.account.ledgerId);

        // LOCK THE FORM
        this.overlayButton.setVisibility(View.VISIBLE);
        this.loadingBar.setVisibility(View.VISIBLE);

        loadContacts();

        this.busy = true;
        refreshTask = new SendBalanceUpdater(this);
        // The first balance refresh runs 1.5 s after creation.
        handler.postDelayed(this.refreshTask, 1500);
    }

    @Override
    public final void onResume() {
        super.onResume();
        timeoutTimer.cancel();
        // onCreate has already posted one refresh, so removing it before posting again keeps a
        // single pending copy.
        handler.removeCallbacks(this.refreshTask);
        handler.postDelayed(this.refreshTask, 1500);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Asks the presenter for a fresh balance each time the screen returns.
        accountPoller.requestBalance();
    }

    /**
     * Sends get_contacts with the user and ledger ids as a code-8 RequestTask. The reply is
     * handled outside this method.
     */
    public final void loadContacts()
    {
        String strQuery = "";

        busy = true;

        strQuery = "get_contacts|" + account.userId + '|' + account.ledgerId;
        RequestBuilder.command = strQuery;
        strQuery = RequestBuilder.build();
        final RequestTask task = new RequestTask(DEFAULT_CODE+8 ,this);
        task.execute(strQuery);
    }

    /**
     * Fills the recipient on the shared account and then passes that account to ScanActivity. The
     * name is "first last", so "Ann" and "Lee" give "Ann Lee", and an empty last name leaves a
     * trailing space. Request code 1 is the one onActivityResult accepts.
     */
    public final void openScanner(String address,String first,String last)
    {
        // ON SCAN LOCK
        if(!scanLocked) {
            resultReturned = true;
            final Intent scanAct = new Intent(this, ScanActivity.class);
            account.toNumber = address;
            account.toId = address;
            account.toName = first + " " + last;
            scanAct.putExtra("AcctMngr", account);
            scanAct.putExtra("COIN",coin);
            scanAct.putExtra("jd","test");
            startActivityForResult(scanAct, 1);
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on any return, so a later pause starts the timeout again.
        this.resultReturned = false;
        // Only a RESULT_OK from request 1 ends this screen, with result "0". Any other outcome
        // keeps it open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            final String result      = data.getStringExtra("result");
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("result", "0");
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The timer is skipped when a scan was launched or the timeout already fired.
        if (!this.resultReturned) {
            timeoutTimer.start();
        }
        handler.removeCallbacks(this.refreshTask);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Balance refreshes stop while the screen is hidden; onResume restarts them.
        this.accountPoller.stopRefresh();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling prevents onFinish from calling setResult and finish after the activity is
        // gone.
        timeoutTimer.cancel();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getAction();
        if (MotionEvent.ACTION_UP == action) {
            if(this.balanceActualView.getVisibility() == View.INVISIBLE) {
                this.balanceActualView.setVisibility(View.VISIBLE);
                this.hideShowView.setText(R.string.action_tap_to_hide);
                this.balanceFakeView.setVisibility(View.INVISIBLE);
            }
            else {
                this.balanceActualView.setVisibility(View.INVISIBLE);
                this.balanceFakeView.setVisibility(View.VISIBLE);
                this.hideShowView.setText(R.string.action_tap_to_show);
            }
        }
        return true;
    }

    /**
     * The "no" button is hidden in both branches. When okText is empty, the yes button keeps the
     * dialog's own listener. EndApp is unboxed when tapped, so a null value would throw there.
     */
    public final void showDialog(final String dialogTitle,final String dialogText,final String okText,final String cancelText,final Boolean EndApp)
    {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.noText = "";
        dialog.yesText = okText;
        dialog.title = dialogTitle;
        dialog.message = dialogText;
        dialog.show();
        if(okText.equalsIgnoreCase(""))
        {
            final Button no = (Button)dialog.findViewById(R.id.btn_no);
            no.setVisibility(View.INVISIBLE);
        }
        else
        {
            final Button yes = (Button) dialog.findViewById(R.id.btn_yes);

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    dialog.dismiss();
                    if(EndApp)
                        finish();
                }

            });
        }
        final Button no = (Button)dialog.findViewById(R.id.btn_no);
        no.setVisibility(View.INVISIBLE);
    }
}
