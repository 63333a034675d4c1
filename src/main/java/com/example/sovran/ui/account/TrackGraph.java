/*
 * Shows an account's balance behind a tap-to-reveal mask, with two line charts and buttons that
 * lead to other account screens. onCreate reads the AccountInfo passed under "AcctMngr", styles
 * both charts and fills them with one flat series. It then sends a timeline_graphs request for the
 * account. A TrackGraphBalanceUpdater is posted on refreshHandler, posted again on each resume,
 * and removed on pause and stop. A four-minute TimeoutTimer runs only while the screen is paused
 * and not marked finishing; it closes the screen with result "1", and onActivityResult passes the
 * same result up when a child screen returns it.
 */
package com.example.sovran.ui.account;

import app.chartdata.ChartEntry;
import app.chartdata.ChartLineData;
import app.chartdata.ChartLineDataSet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.sovran.sov.R;

import java.io.Serializable;
import java.util.ArrayList;

import request.RequestBuilder;

import app.model.AccountInfo;
import app.model.ChartDateAxisFormatter;
import app.model.DayMonthAxisFormatter;
import app.model.TrackGraphBalanceUpdater;

import app.net.ApiTask;
import app.net.BalancePresenter;
import app.net.TaskCallback;

import app.chart.ChartDescription;

public class TrackGraph extends AppCompatActivity implements TaskCallback, Serializable, View.OnTouchListener {

    public LineChart priceChart, fiatChart;
    public TextView hideShowLabel = null;
    public TextView actualBalanceLabel = null; // real
    public TextView fakeBalanceLabel = null; // fake
    public Button overlayButton = null;
    public ProgressBar loadingBar = null;

    public final ArrayList<ChartEntry> svcEntries = new ArrayList<>();
    public final ArrayList<ChartEntry> fiatEntries = new ArrayList<>();
    public final ArrayList<ChartEntry> priceEntries = new ArrayList<>();
    public final ArrayList<ChartEntry> balanceEntries = new ArrayList<>();
    public final ArrayList<ChartEntry> rateEntries = new ArrayList<>();
    public final ArrayList<ChartEntry> historyEntries = new ArrayList<>();

    public TimeoutTimer timeoutTimer = null;
    public boolean finishing = false; // set when leaving for another screen; suppresses the timeout
    /**
     * Runnable posted on refreshHandler 1500 ms after creation and after each resume; onPause and
     * onStop remove it so it does not run while the screen is not in front.
     */
    public TrackGraphBalanceUpdater priceRefreshTask = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so posted refreshes run on the UI thread.
     */
    public final Handler refreshHandler = new Handler();

    public BalancePresenter session = null;
    // Data to be passed to activity being started
    public AccountInfo account = null;

    /**
     * account must be read before anything below, because the BalancePresenter, the timeline
     * request and every navigation intent use it; a missing "AcctMngr" extra leaves it null and
     * the account.userId reads throw.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.graph);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        account = getIntent().getParcelableExtra("AcctMngr");
        TextView backTextView = findViewById(R.id.tvBack);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 2 * 120000 ms is 240000 ms, four minutes, ticking each second; cancel() here leaves it
        // idle so that only onPause arms the countdown.
        timeoutTimer = new TimeoutTimer(2 * 120000, 1000);
        timeoutTimer.cancel();

        getApplicationContext();
        actualBalanceLabel = findViewById(R.id.txtBalanceActual);
        fakeBalanceLabel = findViewById(R.id.txtBalanceFake);

        hideShowLabel = findViewById(R.id.txtHideShow);
        // The real balance starts hidden behind the fake label; the hint label and both balance
        // labels share onTouch, so a tap on any of them swaps which balance is shown.
        hideShowLabel.setText(R.string.action_tap_to_show);
        hideShowLabel.setOnTouchListener(this);
        actualBalanceLabel.setOnTouchListener(this);

        actualBalanceLabel.setVisibility(View.INVISIBLE);
        fakeBalanceLabel = findViewById(R.id.txtBalanceFake);
        fakeBalanceLabel.setVisibility(View.VISIBLE);
        fakeBalanceLabel.setOnTouchListener(this);

        priceChart = findViewById(R.id.activity_svc_linechart);
        // Both charts get the same styling: no vertical grid lines, no legend, and white text on
        // the X axis and both Y axes.
        priceChart.getXAxis().drawGridLines = false;
        priceChart.getLegend().enabled = false;
        priceChart.getXAxis().textColor = Color.WHITE;
        priceChart.getAxisLeft().textColor = Color.WHITE;
        priceChart.getAxisRight().textColor = Color.WHITE;

        fiatChart = findViewById(R.id.activity_fiat_linechart);
        fiatChart.getXAxis().drawGridLines = false;
        fiatChart.getLegend().enabled = false;
        fiatChart.getXAxis().textColor = Color.WHITE;
        fiatChart.getAxisLeft().textColor = Color.WHITE;
        fiatChart.getAxisRight().textColor = Color.WHITE;


        final TextView renew = findViewById(R.id.txtPay);
        renew.setOnClickListener(new View.OnClickListener() {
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

        Button sovMain = findViewById(R.id.sovMain);
        sovMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishing is set before leaving so the onPause that follows does not start the
                // timeout for a screen that is being closed.
                finishing = true;
                Intent intent = new Intent(TrackGraph.this, SovnetIcon.class);
                intent.putExtra("AcctMngr", account);
                // Request code 1 is the only code onActivityResult reacts to.
                startActivityForResult(intent, 1);
                finish();
            }
        });

        Button btn = findViewById(R.id.btnCard);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrackGraph.this,
                        Card.class);
                intent.putExtra("AcctMngr", account);
                startActivityForResult(intent, 1);
                finish();
            }
        });

        btn = findViewById(R.id.btnHome);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn = findViewById(R.id.btnAccounts);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrackGraph.this,
                        Wallet.class);
                intent.putExtra("AcctMngr", account);
                startActivityForResult(intent, 1);
                finish();
            }
        });

        // The loading bar and the overlay button are each shown for a fixed 5000 ms and then
        // hidden by a delayed runnable; the delay does not depend on the timeline request
        // finishing.
        loadingBar = findViewById(R.id.loading);
        loadingBar.setVisibility(View.VISIBLE);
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

        // The presenter is built from the account's userId and ledgerId.
        session = new BalancePresenter(this, account.userId, account.ledgerId);
        priceRefreshTask = new TrackGraphBalanceUpdater(this);
        // The first refresh runs 1500 ms after creation; onResume, which follows onCreate, removes
        // and reposts it with the same delay.
        refreshHandler.postDelayed(priceRefreshTask, 1500);

// chart variables
        ChartDescription desc = new ChartDescription();
        desc.text = "SVC";
        desc.setDefaultTextSize();
        desc.textColor = Color.WHITE;

        priceChart.setDescription(desc);

        ChartDescription desc2 = new ChartDescription();
        desc2.text = "FIAT";
        desc2.setDefaultTextSize();
        desc2.textColor = Color.WHITE;

        fiatChart.setDescription(desc2);

        // The two X axes use different formatters, so the same x values are labelled differently
        // on the two charts.
        priceChart.getXAxis().valueFormatter = new DayMonthAxisFormatter();
        fiatChart.getXAxis().valueFormatter = new ChartDateAxisFormatter();

        ArrayList<ChartEntry> values = new ArrayList<>();

        // Each chart starts with 100 points, x = 0 to 99, all with y = 1, which draws a flat line.
        for (int i = 0; i < 100; i++) {
            float val = 1;
            values.add(new ChartEntry(i, val));
        }

        ChartLineDataSet set1;

        ArrayList<ChartLineDataSet> dataSets = new ArrayList<>();

        set1 = new ChartLineDataSet(values, " Price (High)");
        set1.drawValues = false;

        set1.applyLineStyle();
        set1.highlightEnabled = false;
        set1.configureFill();
        set1.applyCircleStyle();
        set1.configureValues();
        dataSets.add(set1); // add the data sets

        // One ChartLineData object is set on both charts, so both show the same series and a
        // change to it shows in both.
        ChartLineData data = new ChartLineData(dataSets);
        priceChart.setData(data);
        priceChart.invalidate();

        fiatChart.setData(data);
        fiatChart.invalidate();

        // RequestBuilder.command is static shared state, so it is set right before build(); the
        // result has the form "timeline_graphs|<userId>|<ledgerId>".
        RequestBuilder.command = "timeline_graphs" +
                "|" + account.userId +
                "|" + account.ledgerId;
        String query = RequestBuilder.build();
        // The query runs through ApiTask with this activity passed as its callback.
        new ApiTask(11, this)
                .execute(query);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String transferResult = data.getStringExtra("result");
                if (transferResult.equals("1")) {
                    Intent intent = new Intent();
                    intent.putExtra("result", "1");
                    setResult(RESULT_OK, intent);
                    this.finish();
                }
            }
            // finishing is cleared for any return with code 1, so the timeout can start again on
            // the next pause.
            finishing = false;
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
        refreshHandler.removeCallbacks(priceRefreshTask);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        timeoutTimer.cancel();
        refreshHandler.removeCallbacks(priceRefreshTask);
        refreshHandler.postDelayed(priceRefreshTask, 1500);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        timeoutTimer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the refresh again on stop, so none is left pending while the screen is not
        // visible.
        refreshHandler.removeCallbacks(priceRefreshTask);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (1 == motionEvent.getAction()) {
            if (actualBalanceLabel.getVisibility() == View.INVISIBLE) {
                actualBalanceLabel.setVisibility(View.VISIBLE);
                hideShowLabel.setText(R.string.action_tap_to_hide);
                fakeBalanceLabel.setVisibility(View.INVISIBLE);
            } else {
                actualBalanceLabel.setVisibility(View.INVISIBLE);
                fakeBalanceLabel.setVisibility(View.VISIBLE);
                hideShowLabel.setText(R.string.action_tap_to_show);
            }
        }
        return true;
    }

    // Closes the screen with result "1" once the countdown runs out
    public class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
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
