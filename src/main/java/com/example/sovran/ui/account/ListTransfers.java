/*
 * Shows an account's transfer history as rows of a table, filled from a single list request sent
 * when the screen is created. onCreate takes the account id and key from the pipe-separated "ALL"
 * extra, removes the layout's sample row and sends "list_trans|id|key" through RequestTask with
 * this activity as its listener. onLine turns each caret-terminated record of a reply into one
 * six-column row. A four-minute CountDownTimer is started by onPause and cancelled by onResume and
 * onDestroy; when it expires, the activity finishes with result "1".
 */
package com.example.sovran.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import request.RequestBuilder;

import app.net.LineListener;
import app.net.RequestTask;

public class ListTransfers extends AppCompatActivity implements LineListener {
    public static final int NO_RESULT = 0;
    /**
     * Fields 3 and 4 of the "ALL" extra, set in onCreate and used only to build the list request.
     */
    public String accountId = "";
    public String accountKey = "";
    /**
     * Created in onCreate, so the lifecycle methods below depend on onCreate having run first.
     */
    public ListTransfersTimeout timeoutTimer = null;
    /**
     * Becomes true once the timer fires and is never reset, so later pauses do not start the
     * countdown again.
     */
    public boolean timedOut = false;

    @Override
    public final void onLine(String result) {
        // Only a reply with a "|" after its first character is parsed; any other reply, including
        // an empty one, leaves the table unchanged.
        if (result.indexOf("|") > 0) {
            // The -1 limit keeps a trailing empty piece, and the loop skips the last piece, so
            // every record must end with "^": "a|b|...^c|d|...^" gives two rows.
            String[] lines = result.split("\\^", -1);

            for (int i = 0; i < lines.length - 1; i++) {
                // Each record needs at least 13 pipe fields, because index 12 is read; fewer
                // fields throw ArrayIndexOutOfBoundsException. The -1 limit keeps empty fields, so
                // the indexes stay aligned.
                String[] strings = lines[i].split("\\|", -1);

                // The columns appear in the order from, asset, type, to, amount, date-time, taken
                // from fields 1, 8, 0, 5, 7 and 12.
                String fromValue = strings[1];
                String assetValue = strings[8];
                String transTypeValue = strings[0];
                String toValue = strings[5];
                String amountValue = strings[7];
                String dateTimeValue = strings[12];

                // Rows are appended, so a second reply adds rows after the earlier ones instead of
                // replacing them.
                TableLayout tl = findViewById(R.id.tblTransactions);
                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                // All six cells share one style: white text (ARGB 0xffffffff), size 14, centred.
                TextView b = new TextView(this);
                b.setText(fromValue);
                b.setTextColor(0xffffffff);
                b.setTextSize(14);
                b.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tr.addView(b);

                TextView c = new TextView(this);
                c.setText(assetValue);
                c.setTextSize(14);
                c.setTextColor(0xffffffff);
                c.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tr.addView(c);

                TextView d = new TextView(this);
                d.setText(transTypeValue);
                d.setTextSize(14);
                d.setTextColor(0xffffffff);
                d.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tr.addView(d);

                TextView e = new TextView(this);
                e.setText(toValue);
                e.setTextSize(14);
                e.setTextColor(0xffffffff);
                e.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tr.addView(e);

                TextView f = new TextView(this);
                f.setText(amountValue);
                f.setTextSize(14);
                f.setTextColor(0xffffffff);
                f.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tr.addView(f);

                TextView g = new TextView(this);
                g.setText(dateTimeValue);
                g.setTextSize(14);
                g.setTextColor(0xffffffff);
                g.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tr.addView(g);

                tl.addView(tr);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions);

        getSupportActionBar().hide();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The activity requires an "ALL" extra; a missing bundle or string fails here or at the
        // split.
        String allData = extras.getString("ALL");

        // Without a -1 limit, trailing empty fields are dropped, so fields 3 and 4 must be
        // non-trailing or at least present.
        String[] values = allData.split("\\|");

        accountId = values[3];
        accountKey = values[4];
        String co = values[5];

        // 240000 ms is four minutes; the 1000 ms tick has no effect because onTick does nothing.
        timeoutTimer = new ListTransfersTimeout(240000, 1000);

        ImageButton btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back forwards the same "ALL" string as "result" to SovnetMain and then closes
                // this screen.
                Intent intent = new Intent(ListTransfers.this, SovnetMain.class);
                intent.putExtra("result", getIntent().getExtras().getString("ALL"));
                startActivity(intent);
                finish();
            }
        });

        TableRow tr = findViewById(R.id.trTestData);
        TableLayout tl = findViewById(R.id.tblTransactions);
        // The layout's placeholder row is removed before any reply can add real rows.
        tl.removeView(tr);

        // The command is placed in the static RequestBuilder.command field immediately before
        // build() is called.
        RequestBuilder.command = "list_trans|" + accountId + "|" + accountKey;
        String inputstring = RequestBuilder.build();
        RequestTask requestTask = new RequestTask(5, this);
        requestTask.execute(inputstring);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops any countdown started by an earlier onPause, so it does not fire after the
        // activity is gone.
        timeoutTimer.cancel();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // A paused screen starts the four-minute countdown, unless a timeout has already closed
        // it.
        if (timedOut == false) {
            timeoutTimer.start();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Returning to the screen cancels the countdown, so it expires only if the screen stays
        // paused for the full four minutes.
        timeoutTimer.cancel();
    }

    // Counts down until event
    public class ListTransfersTimeout extends CountDownTimer {
        /**
         * Passes the total time and the tick interval straight to CountDownTimer; start() can run
         * it again after cancel().
         */
        public ListTransfersTimeout(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Set before finish(), because the onPause that finish() triggers would otherwise
            // start the countdown again.
            timedOut = true;

            Intent intent = new Intent();
            // RESULT_OK with "result" equal to "1" is the same timeout signal that
            // Pay.onActivityResult reacts to by closing itself.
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
