/*
 * Shows an account's recent transactions, optionally limited to one coin, with a tap-to-reveal
 * balance and buttons that open the scan, send and show-code screens. onCreate fills the list with
 * a single "Loading..." row and requests the transactions. onLine replaces the list with one
 * formatted row per record, or with a "No Transactions" row, and hides the loading bar and
 * overlay. requestInFlight allows one list request at a time. Child screens are started with
 * request code 1 and with launchingActivity set, so leaving for them does not start the
 * four-minute inactivity countdown. A child that returns result "1" closes this screen with the
 * same result.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.sovran.sov.R;

import request.RequestBuilder;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import app.model.AccountInfo;
import app.model.PriceTextUpdater;
import app.model.TransactionsAdapter;

import app.net.BalancePresenter;
import app.net.LineListener;
import app.net.RequestTask;

public class Pay extends AppCompatActivity implements View.OnTouchListener, LineListener {
    public static final int NO_RESULT = 0;
    public TextView hideShowLabel = null;
    public TextView balanceActualText = null;
    public TextView balanceFakeText = null;
    /**
     * The overlay and loading bar are shown on create and hidden after 5000 ms or when onLine
     * finishes, whichever comes first.
     */
    public Button overlayButton = null;
    public ProgressBar loadingBar = null;

    public PriceTextUpdater refreshTask = null;
    public final Handler handler = new Handler();

    public PayTimeout timeoutTimer = null;
    /**
     * True while a child screen started here is showing, and after a timeout; onPause starts the
     * countdown only when it is false.
     */
    public boolean launchingActivity = false;
    /**
     * Empty selects the plain list_trans request; any other value selects list_trans_coin with
     * this code.
     */
    public String coinCode = "";
    public AccountInfo accountInfo = null;
    public BalancePresenter balanceHelper = null;
    /**
     * Set when a list request is sent and cleared only at the end of onLine, so until a reply is
     * handled every further fetchTransactions call does nothing.
     */
    public boolean requestInFlight = false;

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_main_new);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        getApplicationContext();

        coinCode = getIntent().getStringExtra("COIN");

        // Set to "" so that fetchTransactions can call equals on it and Send receives a non-null
        // "COIN" extra.
        if (coinCode == null) {
            coinCode = "";
        }
        balanceActualText = findViewById(R.id.txtBalanceActual);
        balanceFakeText = findViewById(R.id.txtBalanceFake);

        hideShowLabel = findViewById(R.id.txtHideShow);
        hideShowLabel.setText(R.string.action_tap_to_show);
        hideShowLabel.setOnTouchListener(this);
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

        timeoutTimer = new PayTimeout(240000, 1000);

        TextView txtPay = findViewById(R.id.txtPay);
        txtPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton btnScan = findViewById(R.id.btnScanCode);
        btnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set before the child starts, so the onPause that follows does not start the
                // countdown.
                launchingActivity = true;
                Intent intent = new Intent(Pay.this, ScanActivity.class);
                intent.putExtra("AcctMngr", accountInfo);
                // All three children use request code 1, the only code that onActivityResult
                // handles.
                startActivityForResult(intent, 1);
            }
        });

        ImageButton btnSend = findViewById(R.id.btnSends);
        btnSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchingActivity = true;
                Intent intent = new Intent(Pay.this, Send.class);
                intent.putExtra("AcctMngr", accountInfo);
                intent.putExtra("COIN", coinCode);
                startActivityForResult(intent, 1);
            }
        });

        ImageButton btnReceive = findViewById(R.id.btnShowCode);
        btnReceive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchingActivity = true;
                Intent intent = new Intent(Pay.this, SovnetShowQR.class);
                intent.putExtra("AcctMngr", accountInfo);
                startActivityForResult(intent, 1);
            }
        });

        loadingBar = findViewById(R.id.loading);
        loadingBar.setVisibility(View.VISIBLE);
        // This hide after 5000 ms covers the case where no reply has arrived; onLine also hides
        // the bar.
        loadingBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.INVISIBLE);
            }
        }, 5000);

        overlayButton = findViewById(R.id.overlay);
        overlayButton.setVisibility(View.VISIBLE);
        overlayButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayButton.setVisibility(View.INVISIBLE);
            }
        }, 5000);

        Intent intent = getIntent();
        // Must be read before the BalancePresenter and fetchTransactions, which use userId and
        // ledgerId; the button listeners above read it only when clicked, after this assignment.
        accountInfo = intent.getParcelableExtra("AcctMngr");
        balanceHelper = new BalancePresenter(this, accountInfo.userId, accountInfo.ledgerId);

        fetchTransactions();

        refreshTask = new PriceTextUpdater(this);
        handler.postDelayed(refreshTask, 1500);

        // Placeholder list: one row with id "0" and "Loading..." in every column, kept until
        // onLine builds the real list.
        TransactionsAdapter adapter = new TransactionsAdapter(this);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        HashMap<String, String> temp = new HashMap<>();

        temp.put(adapter.idKey, "0");
        temp.put(adapter.dateKey, "Loading...");
        temp.put(adapter.typeKey, "Loading...");
        temp.put(adapter.userKey, "Loading...");
        temp.put(adapter.amountKey, "Loading...");
        temp.put(adapter.fiatAmountKey, "Loading...");
        temp.put(adapter.fiatKey, "Loading...");
        temp.put(adapter.coinKey, "Loading...");
        list.add(temp);

        adapter.items = list;
        ListView lv = findViewById(R.id.transList);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        ArrayList<HashMap<String, String>> tempData = new ArrayList<>();
    }

    @Override
    public final void onResume() {
        super.onResume();
        timeoutTimer.cancel();
        // If the create-time fetch is still waiting for its reply, requestInFlight makes this call
        // do nothing; otherwise it refreshes the list on each return to the screen.
        fetchTransactions();
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1500);
        overridePendingTransition(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        // Pairs with stopRefresh in onPause.
        balanceHelper.requestBalance();
    }

    public final void fetchTransactions() {
        if (!requestInFlight) {
            requestInFlight = true;

            // get transactions
            String listRequest = "list_trans|" + accountInfo.userId + "|" + accountInfo.ledgerId;

            // A non-empty coin code switches to the coin-filtered command and adds the code as a
            // fourth field, e.g. "list_trans_coin|uid|lid|X".
            if (!coinCode.equals("")) {
                listRequest = "list_trans_coin|" + accountInfo.userId + "|" + accountInfo.ledgerId + "|" + coinCode;
            }
            // The command goes into the static RequestBuilder.command field immediately before
            // build() is called.
            RequestBuilder.command = listRequest;
            String inputstring = RequestBuilder.build();
            RequestTask requestTask = new RequestTask(5, this);
            requestTask.execute(inputstring);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from children started here are handled, and launchingActivity is cleared
        // for every result with this code, whatever the outcome.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // RESULT_OK with "result" equal to "1" means the child timed out; any other value
                // leaves this screen open.
                if (data.hasExtra("result")) {
                    String result = null;

                    try {
                        // Any exception from getStringExtra is swallowed and leaves result null,
                        // which skips the timeout path.
                        result = data.getStringExtra("result");
                    } catch (Exception e) {
                    }
                    if (result != null) {
                        if (result.equals("1")) {
                            // timeout
                            Intent intent = new Intent();
                            // Passes the timeout signal on to this screen's own caller, so a chain
                            // of screens closes together.
                            intent.putExtra("result", "1");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            }
            launchingActivity = false;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops any countdown started on pause, so it does not fire after the activity is gone.
        timeoutTimer.cancel();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Leaving for a child screen does not count as inactivity; any other pause starts the
        // four-minute countdown.
        if (launchingActivity == false) {
            timeoutTimer.start();
        }
        handler.removeCallbacks(refreshTask);
        overridePendingTransition(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        // Pairs with requestBalance in onResume.
        balanceHelper.stopRefresh();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Toggles on finger-up only; returning true consumes the whole gesture, so ACTION_UP is
        // delivered.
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

    @Override
    public final void onLine(String result) {
        TransactionsAdapter adapter = new TransactionsAdapter(this);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        // CEILING rounds toward positive infinity at the last shown place: 1234.561 becomes
        // "1,234.57", and with df2 0.12341 becomes "0.1235". The "0" before the point makes 0.5
        // print as "0.50".
        DecimalFormat df = new DecimalFormat("###,###,###,###,###,##0.00");
        df.setRoundingMode(RoundingMode.CEILING);

        DecimalFormat df2 = new DecimalFormat("###,###,###,###,###,##0.0000");
        df2.setRoundingMode(RoundingMode.CEILING);

        // The reply holds "^"-terminated records of "|" fields; a reply without a "|" after its
        // first character gives the "No Transactions" row.
        if (result.indexOf("|") > 0) {
            String[] lines = result.split("\\^", -1);
            String trUid = "";
            String trLcl = "";
            String trTyp = "";
            String trAct = "";
            double trAmt = 0;
            String trAmtTk = "";
            double trDcl = 0;
            String trDclTk = "";
            double trSvr = 0;
            String trSvrTk = "";

            // The piece after the last "^" is skipped, so a final record without a "^" after it is
            // not shown.
            for (int i = 0; i < lines.length - 1; i++) {
                // Each record needs at least 13 fields, and fields 5, 7 and 11 must parse as
                // doubles; otherwise this method throws before requestInFlight is cleared.
                String[] vals = lines[i].split("\\|", -1);
                trUid = vals[9];
                trLcl = vals[1];
                if (trLcl.equals("") || trLcl.isEmpty()) {
                    trLcl = "unknown";
                } else {
                    // Reorders the characters as last part, then positions 4 and 5, then the first
                    // four: "12345678" becomes "78-56-1234". A non-empty value shorter than 6
                    // characters throws StringIndexOutOfBoundsException.
                    trLcl = trLcl.substring(6) + "-" + trLcl.substring(4, 6) + "-" + trLcl.substring(0, 4);
                }
                trTyp = vals[0];
                // Field 12 goes under the user key, and field 9 under the id key.
                trAct = vals[12];
                trAmt = Double.parseDouble(vals[5]);
                // Field 5 with four decimals plus the unit in field 8: 2.5 with "X" gives "2.5000
                // X".
                trAmtTk = df2.format(trAmt) + " " + vals[8];
                trDcl = Double.parseDouble(vals[11]);
                // Field 11 with two decimals, followed by the label in field 10.
                trDclTk = df.format(trDcl) + " " + vals[10];
                trSvr = Double.parseDouble(vals[7]);
                // Field 7 with four decimals and the fixed suffix " BAL", stored under coinKey.
                trSvrTk = df2.format(trSvr) + " BAL";

                HashMap<String, String> temp = new HashMap<>();
                temp.put(adapter.idKey, trUid);
                temp.put(adapter.dateKey, trLcl);
                temp.put(adapter.typeKey, trTyp);
                temp.put(adapter.userKey, trAct);
                temp.put(adapter.amountKey, trAmtTk);
                temp.put(adapter.fiatAmountKey, trDclTk);
                temp.put(adapter.coinKey, trSvrTk);
                list.add(temp);
            }
            // A new adapter replaces the old one, so each reply replaces the whole list instead of
            // appending to it.
            adapter.items = list;
            ListView lv = findViewById(R.id.transList);
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            ArrayList<HashMap<String, String>> tempData = new ArrayList<>();
        } else {
            HashMap<String, String> temp = new HashMap<>();

            // Fallback row: id "0", the message in the date column and every other column empty.
            temp.put(adapter.idKey, "0");
            temp.put(adapter.dateKey, "No Transactions");
            temp.put(adapter.typeKey, "");
            temp.put(adapter.userKey, "");
            temp.put(adapter.amountKey, "");
            temp.put(adapter.fiatAmountKey, "");
            temp.put(adapter.coinKey, "");
            temp.put(adapter.fiatKey, "");
            list.add(temp);
            adapter.items = list;
            ListView lv = findViewById(R.id.transList);
            lv.setAdapter(adapter);
        }
        // Both branches end here, hiding the loading indicators and allowing the next fetch.
        overlayButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        requestInFlight = false;
    }

    // Counts down until event
    public class PayTimeout extends CountDownTimer {
        /**
         * Only onFinish acts; the ticks every 1000 ms are ignored.
         */
        public PayTimeout(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Set before finish(), so the onPause it triggers does not restart the countdown.
            launchingActivity = true;

            Intent intent = new Intent();
            // This is the same timeout signal that onActivityResult above looks for in its
            // children's results.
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
