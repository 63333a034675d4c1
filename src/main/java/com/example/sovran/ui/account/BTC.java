/*
 * Shows the payment details for buying the "SVC" amount with the crypto named in the "CRYPTO"
 * extra, beside a hidden-by-default balance. onCreate sends a buy request through RequestTask,
 * built by writing the shared static RequestBuilder.command and calling build().
 * showPaymentDetails takes the JSON reply, fills in amount, address and price, and starts a
 * PaymentChecker. A balance updater is posted to the handler and paused with the activity. A
 * 240-second timeout starts at creation, and every exit control here leaves through
 * finishWithResult.
 */
package com.example.sovran.ui.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import app.model.AccountInfo;
import model.PaymentChecker;
import model.BTCBalanceUpdater;
import app.net.BalancePresenter;
import net.PaymentListener;
import app.net.RequestTask;
import request.RequestBuilder;

import com.sovran.sov.R;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentListener for the payment flow and OnTouchListener for the balance reveal
 * toggle.
 */
public class BTC extends AppCompatActivity
        implements View.OnTouchListener, PaymentListener {

    public static final int DEFAULT_CODE = 0;

    public TextView hideShowText = null;
    public TextView actualBalanceText = null;
    public TextView fakeBalanceText = null;
    /**
     * Value of the "SVC" extra, sent as the fourth field of the buy request.
     */
    public String service = "";

    public TextView amountView, walletAddressView;
    public ClipData clipData;

    public Button overlayButton = null;
    public ProgressBar loadingBar = null;
    /**
     * Value of the "CRYPTO" extra; sent lowercased in the request and shown after the pay amount.
     */
    public String crypto = "";

    public BTCBalanceUpdater pollRunnable = null;
    public final Handler handler = new Handler();

    public TextView countdownView = null;
    public CountDownTimer timeoutTimer = null;
    public AccountInfo account = null;
    public BalancePresenter accountHelper = null;


    /**
     * Used by the back label, back image, back button and timeout, all finishing with RESULT_OK
     * (-1) and result "1".
     */
    public static void finishWithResult(BTC btc) {
        Intent intent = new Intent();
        intent.putExtra("result", "1");
        btc.setResult(-1, intent);
        btc.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_confirmation);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        Intent intent = getIntent();
        account = intent.getParcelableExtra("AcctMngr");
        // A missing CRYPTO extra leaves crypto null, and toLowerCase in the request below would
        // then throw.
        crypto = getIntent().getStringExtra("CRYPTO");


        getApplicationContext();
        actualBalanceText = (TextView) this.findViewById(R.id.txtBalanceActual);
        fakeBalanceText = (TextView) this.findViewById(R.id.txtBalanceFake);
        hideShowText = (TextView) this.findViewById(R.id.txtHideShow);
        hideShowText.setText("tap to show");
        hideShowText.setOnTouchListener(this);

        actualBalanceText.setOnTouchListener(this);
        actualBalanceText.setVisibility(View.INVISIBLE);
        fakeBalanceText = (TextView) this.findViewById(R.id.txtBalanceFake);
        fakeBalanceText.setVisibility(View.VISIBLE);
        fakeBalanceText.setOnTouchListener(this);
        countdownView = (TextView) this.findViewById(R.id.wallet_countdown);

        TextView backBtn = (TextView) findViewById(R.id.tvBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(BTC.this);
            }
        });
        // Unlike AntiPhish, this countdown starts at once and onPause/onResume never touch it. The
        // screen closes 240 s after creation whether or not it is in front.
        timeoutTimer = new CountDownTimer(240000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finishWithResult(BTC.this);
            }
        }.start();


        ImageButton back = (ImageButton) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(BTC.this);
            }
        });


        loadingBar = (ProgressBar) findViewById(R.id.loading);
        loadingBar.setVisibility(View.VISIBLE);
        // The spinner and overlay show for a fixed 5000 ms, and showPaymentDetails may hide them
        // sooner when the reply arrives.
        loadingBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingBar.setVisibility(View.INVISIBLE);
            }
        }, 5000);
        overlayButton = (Button) findViewById(R.id.overlay);
        overlayButton.setVisibility(View.VISIBLE);
        overlayButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayButton.setVisibility(View.INVISIBLE);
            }
        }, 5000);

        Button backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(BTC.this);

            }
        });

        walletAddressView = (TextView) findViewById(R.id.walletAddress);
        amountView = (TextView) findViewById(R.id.amountBTC);

        Button copyWalletBtn = (Button) findViewById(R.id.copyClip);
        copyWalletBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard;
                // Copies the address exactly as displayed, as plain text labelled "text".
                myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

                String text;
                text = walletAddressView.getText().toString();

                clipData = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(clipData);

                Toast.makeText(BTC.this, getString(R.string.copied_wallet_addr),Toast.LENGTH_SHORT).show();

            }
        });

        Button copyAmountBtn = (Button) findViewById(R.id.copyClipBTC);
        copyAmountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

                String text;
                text = amountView.getText().toString();

                clipData = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(clipData);

                Toast.makeText(BTC.this, getString(R.string.copied_amount),Toast.LENGTH_SHORT).show();

            }
        });

        // If the intent had no extras at all, getExtras() would be null and this line would throw.
        service = getIntent().getExtras().getString("SVC");

        accountHelper = new BalancePresenter(this, account.userId, account.ledgerId);
        pollRunnable = new BTCBalanceUpdater(this);
        handler.postDelayed(pollRunnable, 1500);

        UUID.randomUUID();

        // For userId 42, ledgerId 7, service "100" and crypto "BTC" the payload is
        // "btc_buy_svc|42|7|100|btc".
        RequestBuilder.command = new StringBuilder()
                .append("btc_buy_svc|")
                .append(account.userId)
                .append("|")
                .append(account.ledgerId)
                .append("|")
                .append(service)
                .append("|")
                .append(crypto.toLowerCase(Locale.US))
                .toString();
        String s = RequestBuilder.build();
        new RequestTask(0, this).execute(new String[]{s});

    }

    /**
     * On a missing key or bad JSON, the exception is printed and the later fields keep their old
     * text. The spinner and overlay are still hidden either way.
     */
    public void showPaymentDetails(String result) throws JSONException {
        try {
            JSONObject payment = new JSONObject(result);
            ((TextView) findViewById(R.id.purchaseSVC)).setText(payment.getString("price_amount") + " SVC");
            ((TextView) findViewById(R.id.walletAddress)).setText(payment.getString("pay_address"));
            // pay_amount goes through a double into a BigDecimal, which holds the exact binary
            // value. For example, "0.1" becomes 0.1000000000000000055511151231257827..., and the
            // display keeps 9 characters, "0.1000000". A non-numeric value throws
            // NumberFormatException, which the JSONException catch does not handle.
            String payAmount = new BigDecimal(Double.parseDouble(payment.getString("pay_amount"))).toString();
            ((TextView) findViewById(R.id.amountBTC)).setText(payAmount.substring(0, Math.min(9, payAmount.length())) + " " + crypto);
            // Payment checking starts only after every field was filled without an exception.
            PaymentChecker helper = new PaymentChecker(this);
            helper.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        overlayButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only polling stops in the background; the timeout keeps running.
        handler.removeCallbacks(pollRunnable);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing before posting leaves a single pending poll, even after repeated resumes.
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 1500);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the timeout from finishing the activity after it is destroyed.
        timeoutTimer.cancel();
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        // Only finger-up toggles, swapping the real and placeholder balances and the tap label;
        // every event is consumed.
        if (MotionEvent.ACTION_UP == me.getAction()) {
            if (actualBalanceText.getVisibility() == View.INVISIBLE) {
                actualBalanceText.setVisibility(View.VISIBLE);
                hideShowText.setText(R.string.action_tap_to_hide);
                fakeBalanceText.setVisibility(View.INVISIBLE);
            }
            else {
                actualBalanceText.setVisibility(View.INVISIBLE);
                fakeBalanceText.setVisibility(View.VISIBLE);
                hideShowText.setText(R.string.action_tap_to_show);
            }
        }
        return true;
    }
}
