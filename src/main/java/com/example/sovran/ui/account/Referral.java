/*
 * Shows the user's referral text with a copy-to-clipboard button, next to a balance that stays
 * masked until tapped. On create it reads the AccountInfo from the intent and sends a
 * "ref|userId|ledgerId" request through RequestTask. The reply comes back through onMessage, which
 * writes it into the referral view. While resumed, a BalancePresenter is asked for the balance and
 * a ReferralTextUpdater runnable is posted on the shared Handler; both are stopped or removed in
 * onPause. Pausing also starts a four-minute countdown that ends the activity unless onResume
 * cancels it first.
 */
package com.example.sovran.ui.account;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.sovran.sov.R;

import app.model.AccountInfo;
import app.model.ReferralTextUpdater;

import app.net.BalancePresenter;
import app.net.MessageListener;
import app.net.RequestTask;

import request.RequestBuilder;

public class Referral extends AppCompatActivity implements View.OnTouchListener, MessageListener
{
    // -------------------------------------------------------------------------
    // Various constants
    // -------------------------------------------------------------------------
    public  static final int noResultCode         = 0;
    // -------------------------------------------------------------------------
    // Various members
    // -------------------------------------------------------------------------
    public TextView         hideShowText          = null;
    /**
     * Only one of the real and placeholder balance views is visible at a time; onTouch swaps them.
     */
    public TextView         balanceActualView     = null;
    public TextView         balanceFakeView       = null;
    public TextView         referralView          = null;
    public ReferralTextUpdater
                            refreshTask           = null;
    public final Handler    handler               = new Handler();
    public CountDownTimer   hideTimer             = null;
    /**
     * Set only by the hide timer, so the onPause that follows its finish() does not start the
     * timer again.
     */
    public boolean          timedOut              = false;
    public ClipData         clipData;
    public AccountInfo      account               = null;
    public BalancePresenter
                            balancePoller         = null;
    // -------------------------------------------------------------------------
    // Activity lifecycle
    // -------------------------------------------------------------------------
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){actionBar.hide();}
        // The starting intent must carry an AccountInfo under "AcctMngr"; loadReferral and the
        // BalancePresenter both read its userId and ledgerId.
        account = (AccountInfo) getIntent().getParcelableExtra("AcctMngr");

        getApplicationContext();

        balanceActualView = (TextView) findViewById(R.id.txtBalanceActual);
        balanceFakeView = (TextView) findViewById(R.id.txtBalanceFake);
        hideShowText = (TextView) findViewById(R.id.txtHideShow);

        // The screen starts masked: real balance hidden, placeholder shown, label saying "tap to
        // show". The label and both balance views share onTouch, so tapping any of them toggles.
        hideShowText.setText(R.string.action_tap_to_show);
        hideShowText.setOnTouchListener(this);

        balanceActualView.setOnTouchListener(this);
        balanceActualView.setVisibility(View.INVISIBLE);
        balanceFakeView = (TextView) findViewById(R.id.txtBalanceFake);
        balanceFakeView.setVisibility(View.VISIBLE);
        balanceFakeView.setOnTouchListener(this);

        // Closes the screen if it stays in the background for four minutes
        hideTimer = new CountDownTimer(240000, 1000)
        { @Override
            public void onTick(long millisUntilFinished){}
            @Override
            public void onFinish(){
                // Set before finish() so the onPause triggered by finishing skips restarting this
                // timer.
                timedOut = true;
                Intent intent = new Intent();
                // The caller receives RESULT_OK with extra "result" set to "1", which marks the
                // close as a timeout.
                intent.putExtra("result", "1");
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        TextView back = (TextView) findViewById(R.id.tvBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final Button button = (Button) findViewById(R.id.copyClip);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label = "text";
                // Copies whatever the referral view shows at the moment: the server reply if it
                // has arrived, otherwise the layout's initial text.
                String text = referralView.getText().toString();

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipData = ClipData.newPlainText(label, text);
                clipboard.setPrimaryClip(clipData);
                Context context = Referral.this;
                CharSequence copied = getString(R.string.copied_refer);
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(context, copied, duration);
                toast.show();


            }
        });
        // Assigned before onCreate returns, so it is set before any click on the copy button can
        // run.
        referralView = (TextView) findViewById(R.id.Referral);

        // Runs before the BalancePresenter is built. If the "AcctMngr" extra is missing, account
        // is null and this call throws a NullPointerException.
        loadReferral();

        balancePoller   = new BalancePresenter(this, account.userId, account.ledgerId);
        refreshTask     = new ReferralTextUpdater(this);
        // The first refresh fires 1500 ms after creation. onResume, which follows onCreate,
        // removes it and posts it again.
        handler.postDelayed(refreshTask, 1500L);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        hideTimer.cancel();
        // Removing before posting keeps at most one refresh pending, even though onCreate has
        // already posted one.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1500L);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Paired with stopRefresh in onPause, so the balance is only requested while the screen is
        // in the foreground.
        balancePoller.requestBalance();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        hideTimer.cancel();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        if (! timedOut) {hideTimer.start();}
        handler.removeCallbacks(refreshTask);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        balancePoller.stopRefresh();
    }
    @Override
    public final void onRestart(){
        super.onRestart();
        // Fetches the referral text again when the activity comes back from the stopped state.
        loadReferral();
    }
    public final void loadReferral(){

        // RequestBuilder.command is static, so it must be set right before build() reads it.
        RequestBuilder.command = "ref|" + account.userId + "|" + account.ledgerId;
        String request = RequestBuilder.build();
        // The reply is delivered to this activity as the MessageListener, through onMessage.
        new RequestTask(4, Referral.this).execute(request);
    }
    @Override
    public final void onMessage (String message){
        // This is the same view that referralView holds.
        final TextView text = (TextView) findViewById(R.id.Referral);
        text.setText(message);
    }
    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {

        int action = event.getAction();
        // Only the finger lift toggles, so one tap causes one swap. Returning true for every event
        // consumes ACTION_DOWN, and that lets the later ACTION_UP reach this listener.
        if (MotionEvent.ACTION_UP == action)
        {
            // For example, a first tap finds the real balance INVISIBLE, shows it, hides the
            // placeholder and changes the label to "tap to hide". A second tap undoes all three.
            if (balanceActualView.getVisibility() == View.INVISIBLE)
            {
                balanceActualView.setVisibility(View.VISIBLE);
                hideShowText.setText(R.string.action_tap_to_hide);
                balanceFakeView.setVisibility(View.INVISIBLE);
            } else
            {
                balanceActualView.setVisibility(View.INVISIBLE);
                balanceFakeView.setVisibility(View.VISIBLE);
                hideShowText.setText(R.string.action_tap_to_show);
            }
        }
        return true;
    }
}
