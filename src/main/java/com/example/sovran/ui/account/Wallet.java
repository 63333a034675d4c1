package com.example.sovran.ui.account;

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

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import util.AmountFormatter;

import app.model.AccountInfo;
import app.model.WalletTextUpdater;

import net.AppDialog;
import app.net.ApiTask;
import app.net.BalancePresenter;

import request.RequestBuilder;

/**
 * Shows the account's coin balances, with the real total hidden behind a placeholder until tapped.
 * Every child screen is started with request code 1, and a child that returns result "1" makes
 * this screen finish with "1" as well, so a close request passes down the whole stack.
 */
public class Wallet extends AppCompatActivity implements View.OnTouchListener, AppDialog {
    public static final int noValue = 0;

    public TextView balanceToggleLabel = null;
    public TextView balanceActualView = null;
    public TextView balanceFakeView = null;

    /**
     * These strings are copied into the coin labels on each resume. They read "0.00" until
     * something assigns them.
     */
    public String balanceSvn = "0.00";
    public String balanceSvc = "0.00";
    public String balanceScc = "0.00";
    public String balanceZra = "0.00";

    public Button overlayButton = null;
    public ProgressBar loadingBar = null;
    public WalletTextUpdater refreshTask = null;
    public final Handler handler = new Handler();

    public CountDownTimer sessionTimer = null;
    /**
     * Set just before starting a child screen so that the pause this causes does not start the
     * session timer. It is cleared again in onActivityResult.
     */
    public boolean activityLaunching = false;
    public boolean balanceRequested = false;

    public String extraData = "";

    public AmountFormatter appStorage;
    public AccountInfo accountManager = null;

    public BalancePresenter balanceSummary = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallets);

        ActionBar actBar = getSupportActionBar();
        if (actBar != null) actBar.hide();

        appStorage = new AmountFormatter(this.getApplicationContext());

        balanceActualView = (TextView) findViewById(R.id.txtBalanceActual);
        balanceFakeView = (TextView) findViewById(R.id.txtBalanceFake);

        balanceToggleLabel = (TextView) findViewById(R.id.txtHideShow);
        balanceToggleLabel.setText(R.string.action_tap_to_show);
        balanceToggleLabel.setOnTouchListener(this);
        balanceActualView.setOnTouchListener(this);

        balanceActualView.setVisibility(View.INVISIBLE);

        balanceFakeView = (TextView) findViewById(R.id.txtBalanceFake);
        balanceFakeView.setVisibility(View.VISIBLE);
        balanceFakeView.setOnTouchListener(this);

        final TextView txtSVC = (TextView) findViewById(R.id.balSVC);
        final TextView txtSVN = (TextView) findViewById(R.id.balSVN);
        final TextView txtSCC= (TextView) findViewById(R.id.balSCC);

        fiatBalanceView = (TextView) findViewById(R.id.fiatBal);
        fiatBalanceView.setVisibility(View.INVISIBLE);

        // Closes the wallet once it has stayed paused for four minutes.
        sessionTimer = new CountDownTimer(240000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // finish() triggers onPause. With this flag set, that pause does not start the
                // timer again.
                activityLaunching = true;
                Intent intent = new Intent();
                // Result "1" asks the calling screen to close too, the same signal that
                // onActivityResult handles below.
                intent.putExtra("result", "1");
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        // The caller must supply "AcctMngr". Its userId and ledgerId are read without a null check
        // when the presenter is built below, and again in every conversion request.
        accountManager = (AccountInfo) this.getIntent().getParcelableExtra("AcctMngr");

        ((ConstraintLayout) findViewById(R.id.constraintSVN)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityLaunching = true;
                Intent intent = new Intent(Wallet.this, Pay.class);
                intent.putExtra("COIN", "SVN");
                intent.putExtra("AcctMngr", accountManager);
                startActivityForResult(intent, 1);
            }
        });

        ((ConstraintLayout) findViewById(R.id.constraintSVC)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityLaunching = true;
                Intent intent = new Intent(Wallet.this, Pay.class);
                intent.putExtra("AcctMngr", accountManager);
                intent.putExtra("COIN", "SVC");
                startActivityForResult(intent, 1);
            }
        });

        ((ConstraintLayout) findViewById(R.id.constraintSCC)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityLaunching = true;
                Intent intent = new Intent(Wallet.this, Pay.class);
                intent.putExtra("AcctMngr", accountManager);
                intent.putExtra("COIN", "SSC");
                startActivityForResult(intent, 1);
            }
        });

        final TextView tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView txtPay = (TextView) findViewById(R.id.txtPay);
        txtPay.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });

        final ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });

        final ImageButton btnScanCode = (ImageButton) findViewById(R.id.btnScanCode);
        btnScanCode.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                activityLaunching = true;
                Intent intent = new Intent(Wallet.this, ScanActivity.class);
                intent.putExtra("AcctMngr", accountManager);
                startActivityForResult(intent, 1);
            }
        });

        final ImageButton btnSends = (ImageButton) findViewById(R.id.btnSends);
        btnSends.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                activityLaunching = true;
                Intent intent = new Intent(Wallet.this, Send.class);
                intent.putExtra("AcctMngr", accountManager);
                startActivityForResult(intent, 1);
            }
        });

        final Button sovMain = (Button) findViewById(R.id.sovMain);
        sovMain.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                activityLaunching = true;
                Intent intent = new Intent(Wallet.this, SovnetIcon.class);
                intent.putExtra("AcctMngr", accountManager);
                startActivityForResult(intent, 1);
            }
        });

        final TextView txtTrack = (TextView) findViewById(R.id.txtTrack);
        txtTrack.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                startTrackGraph();
            }
        });

        final Button btnTrack = findViewById(R.id.btnTrack);
        btnTrack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v){
                startTrackGraph();
            }
        });

        final Button btnCard = (Button) findViewById(R.id.btnCard);
        btnCard.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                activityLaunching = true;
                Intent intent = new Intent(Wallet.this, Card.class);
                intent.putExtra("AcctMngr", accountManager);
                startActivityForResult(intent, 1);
            }
        });

        final TextView txtHome = (TextView) findViewById(R.id.txtHome);
        txtHome.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                activityLaunching = true;
                Intent intent = new Intent(Wallet.this, Card.class);
                intent.putExtra("AcctMngr", accountManager);
                startActivityForResult(intent, 1);
            }
        });

        final TextView txtHomeHome = (TextView) findViewById(R.id.txtHome);
        txtHomeHome.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        final Button btnHome = (Button) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        final ImageButton btnShowCode = (ImageButton) findViewById(R.id.btnShowCode);
        btnShowCode.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                activityLaunching = true;
                Intent intent = new Intent(Wallet.this, SovnetShowQR.class);
                intent.putExtra("AcctMngr", accountManager);
                startActivityForResult(intent, 1);
            }
        });

        loadingBar = (ProgressBar) findViewById(R.id.loading);
        // The bar and the overlay are hidden after 5000 ms whether or not any data has arrived.
        // onResume shows them again.
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.postDelayed(new Runnable() {
            public void run() {
                loadingBar.setVisibility(View.INVISIBLE);
            }
        }, 5000);

        overlayButton = (Button) findViewById(R.id.overlay);
        overlayButton.setVisibility(View.VISIBLE);
        overlayButton.postDelayed(new Runnable() {
            public void run() {
                overlayButton.setVisibility(View.INVISIBLE);
            }
        }, 5000);

        balanceSummary = new BalancePresenter(Wallet.this, accountManager.userId, accountManager.ledgerId);
        refreshTask = new WalletTextUpdater(this);
        // onResume runs right after onCreate, removes this post and re-posts it. So the first
        // refresh actually runs 1.5 s after resume.
        handler.postDelayed(refreshTask, 1500);
    }

    private void startTrackGraph() {
        Intent intent = new Intent(Wallet.this, TrackGraph.class);
        intent.putExtra("AcctMngr", accountManager);
        startActivityForResult(intent, 1);
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        loadingBar.setVisibility(View.VISIBLE);
        overlayButton.setVisibility(View.VISIBLE);

        // Coming back before the timer ends cancels it, so the wallet stays open.
        sessionTimer.cancel();
        // Removing before posting keeps at most one refresh pending, however many times the screen
        // resumes.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1500);

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        TextView txtSVN = (TextView) findViewById(R.id.txtSVNValue);
        txtSVN.setText(balanceSvn);

        TextView txtSVC = (TextView) findViewById(R.id.txtSVCValue);
        txtSVC.setText(balanceSvc);

        TextView txtSCC = (TextView) findViewById(R.id.txtSCCValue);
        txtSCC.setText(balanceScc);

        TextView txtZRA = (TextView) findViewById(R.id.txtZRAValue);
        txtZRA.setText(balanceZra);

        balanceSummary.requestBalance();
        requestConversionRate();
    }

    public final void requestConversionRate() {
        balanceRequested = true;
        // RequestBuilder.command is a static field shared by every caller. Set it and call build()
        // back to back. The text is "conv_franc_to_sov_curr|<userId>|<ledgerId>|ZRA".
        RequestBuilder.command = "conv_franc_to_sov_curr|" + accountManager.userId + "|" + accountManager.ledgerId + "|ZRA";
        String convertFromFranc = RequestBuilder.build();
        ApiTask task = new ApiTask(10, this);
        task.execute(new String[]{convertFromFranc});
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case (1): {
                if (resultCode == RESULT_OK) {
                    String result = data.getStringExtra("result");
                    // Any other result leaves this screen open.
                    if (result.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("result", "1");
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
                // Cleared for every result on request code 1, so the next pause that is not a
                // child launch starts the timer again.
                activityLaunching = false;
                break;
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelled here so a pending timer cannot call finish() on a destroyed activity.
        sessionTimer.cancel();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only a pause not caused by opening one of this screen's own children counts as leaving
        // the wallet.
        if (activityLaunching == false) {
            sessionTimer.start();
        }

        // No refreshes run while paused. onResume re-posts the task.
        handler.removeCallbacks(refreshTask);

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        balanceSummary.stopRefresh();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    /**
     * Shown and hidden together with the real balance in onTouch.
     */
    public TextView fiatBalanceView = null;

    /**
     * Shared by the label, the real balance and the placeholder. Only ACTION_UP toggles, but
     * returning true consumes every event on these views, including down and move.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (balanceActualView.getVisibility() == View.INVISIBLE) {
                balanceActualView.setVisibility(View.VISIBLE);
                balanceToggleLabel.setText(R.string.action_tap_to_hide);
                balanceFakeView.setVisibility(View.INVISIBLE);
                fiatBalanceView.setVisibility(View.VISIBLE);
            } else {
                balanceActualView.setVisibility(View.INVISIBLE);
                balanceFakeView.setVisibility(View.VISIBLE);
                balanceToggleLabel.setText(R.string.action_tap_to_show);
                fiatBalanceView.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }
}
