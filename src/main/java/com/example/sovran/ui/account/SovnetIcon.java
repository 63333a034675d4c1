/*
 * Lets the user convert an amount between the SSC, SVC, ZRA and SVN tokens, with the account's
 * balances behind a tap-to-reveal toggle. onCreate reads the account from the launching intent,
 * wires the views and sends its first requests, each built through the static
 * RequestBuilder.command and sent with an ApiTask that reports back to this activity through the
 * listener interfaces it implements. calculateExchange turns the typed amount into from/to figures
 * using per-token rates held in fields and balances held by the BalancePresenter. The exchange
 * button recalculates, then goes through the PIN dialog or straight to confirmExchange, whose Yes
 * button hands off to ExchangeCoinsListener. onPause starts a four-minute session timer and stops
 * balance refreshing; onResume cancels the timer and restarts refreshing.
 */
package com.example.sovran.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.sovran.sov.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import util.AmountFormatter;

import app.model.AccountInfo;
import app.model.AppDialogCloseListener;
import app.model.ConfirmationDialogDismissListener;
import app.model.ExchangeCoinsListener;
import app.model.PinDialog;
import app.model.SecondaryDialogDismissListener;
import app.model.SovnetIconBalanceUpdater;
import app.model.SovnetIconPinConfirmListener;

import app.net.ApiTask;
import app.net.BalancePresenter;
import app.net.ErrorListener;
import app.net.PinListener;
import app.net.ResultListener;
import app.net.StatusListener;
import app.net.UpdateListener;

import request.RequestBuilder;

import dialog.MessageDialog;

/**
 * Each ApiTask and the BalancePresenter get this activity as their listener, so their replies come
 * back through the implemented interfaces, for example onUpdate for the PIN.
 */
public class SovnetIcon extends AppCompatActivity implements View.OnTouchListener, PinListener, ResultListener, StatusListener, ErrorListener, UpdateListener { 

    public Button infoPopupButton = null;
    public TextView hideShowText = null;
    public TextView balanceText = null;
    public TextView actualBalanceText = null;
    public TextView fakeBalanceText = null;
    public Button overlayButton = null;
    public ProgressBar loadingBar = null;
    public Button calculateButton = null;
    public Button exchangeButton = null;
    /**
     * Posted on the handler 1.5 s after onCreate and again on each onResume, and removed in
     * onPause. The updater is given this activity.
     */
    public SovnetIconBalanceUpdater refreshTask = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so the
     * posted refresh runs on that thread.
     */
    public final Handler handler = new Handler();
    public Spinner fromSpinner = null;
    public Spinner toSpinner = null;
    /**
     * Used as the SVN per-unit value on either side of calculateExchange, and starts at 0.
     */
    public float svnRate = 0;
    /**
     * Reassigned to 9.999999999E9 on every calculateExchange call. Only a conversion into SVN
     * checks it.
     */
    public double maxLimit = 0;
    public EditText amountInput = null;
    public EditText fromInput = null;
    public EditText toInput = null;
    /**
     * Null until onUpdate runs. After that, "" means the exchange skips the PIN dialog, and any
     * other value means the dialog is shown.
     */
    public String pinCode = null;
    public SessionTimer sessionTimer = null;
    public BalancePresenter balanceFetcher = null;
    public AccountInfo accountInfo = null;
    /**
     * Per-unit value for ZRA. calculateExchange turns it into a float via String.valueOf and
     * Float.parseFloat.
     */
    public Double ratio = 1.00;
    /**
     * Per-unit fee. When converting to SVN, calculateExchange adds amount × fee to the result.
     */
    public Float fee = 0f;
    /**
     * Set to false in requestAvailableSvn.
     */
    public boolean initialLoad = true;
    /**
     * Set to false in onCreate before the ratio and phase requests go out.
     */
    public boolean refreshing = true;
    public AmountFormatter rateConverter;

    public TextView headerLabel = null;
    public TextView subHeaderLabel = null;
    public TextView detailLabel = null;
    public TextView feeLabel = null;
    public TextView termsLabelOne = null;
    public TextView termsLabelTwo = null;
    public TextView termsLabelThree = null;
    public TextView termsLabelFour = null;
    public TextView termsLabelFive = null;
    public TextView termsLabelSix = null;
    public TextView svnAgreementLanguage = null;
    public TextView svnAgreement = null;
    public TextView sscAgreementLanguage = null;
    public TextView sscAgreement = null;
    public TextView supplyLabel = null;
    public TextView phaseLabel = null;
    public TextView svnPhaseText = null;
    public TextView svnSupplyText = null;
    public TextView svnSupplyText2 = null;
    public TextView svnSupplyText3 = null;
    public TextView svnSupplyText4 = null;
    public TextView svnSupplyText5 = null;
    /**
     * Per-unit value for SSC, read with Float.parseFloat. While it is "", parsing throws and
     * calculateExchange shows its "valid amount" dialog instead of converting.
     */
    public String sscRateText = "";
    public static final int defaultZero = 0;

    // Closes the screen once it has stayed in the background for four minutes
    public class SessionTimer extends CountDownTimer {
        /**
         * Both values go unchanged to CountDownTimer. onCreate builds it with 240000 ms and 1000
         * ms ticks.
         */
        public SessionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Ticks do nothing; only the end of the countdown matters.
         */
        @Override
        public final void onTick(long millisUntilFinished) { }

        @Override
        public final void onFinish() {
            // Sends RESULT_OK with result "1", the same result that onActivityResult forwards
            // upward when a child screen returns it.
            final Intent data = new Intent();
            data.putExtra("result","1");
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }

     
    @Override
    public final void onCreate(Bundle savedInstanceState) { 
     
        super.onCreate(savedInstanceState); 

        this.setContentView(R.layout.sov_icon_widget);

        {
            // The action bar is hidden only if the theme supplies one. getSupportActionBar can
            // return null.
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Account details from the launching intent
        this.accountInfo = getIntent().getParcelableExtra("AcctMngr");
        // Built with this activity. calculateExchange uses it to format each balance and then
        // parses that text back into a float.
        rateConverter = new AmountFormatter(this);

       // Get components
        balanceText = findViewById(R.id.txtBalance);
        actualBalanceText = findViewById(R.id.txtBalanceActual);
        actualBalanceText.setVisibility(View.INVISIBLE);
        fakeBalanceText = findViewById(R.id.txtBalanceFake);
        hideShowText = findViewById(R.id.txtHideShow);
        hideShowText.setText(R.string.action_tap_to_show);
        hideShowText.setOnTouchListener(this);
        balanceText.setOnTouchListener(this);
        balanceText.setVisibility(View.VISIBLE);

        fakeBalanceText = findViewById(R.id.txtBalanceFake);
        fakeBalanceText.setVisibility(View.VISIBLE);
        fakeBalanceText.setOnTouchListener(this);

        getApplicationContext();
        amountInput = findViewById(R.id.amount);

        // Set from id
        fromInput = findViewById(R.id.from);
        // A null key listener stops typing into the field. Only calculateExchange writes the from
        // and to amounts.
        fromInput.setKeyListener(null);
        fromInput.setText("");

        // Set to id
        toInput = findViewById(R.id.to);
        toInput.setKeyListener(null);
        toInput.setText("");

        overlayButton = findViewById(R.id.overlay);

        loadingBar = findViewById(R.id.loading);
        // The loading bar and overlay are visible from the start of the screen.
        loadingBar.setVisibility(View.VISIBLE);
        overlayButton.setVisibility(View.VISIBLE);

        headerLabel = (TextView) findViewById(R.id.textView5);
        subHeaderLabel = (TextView) findViewById(R.id.textView211);
        detailLabel = (TextView) findViewById(R.id.textView212);
        feeLabel = (TextView) findViewById(R.id.textView207);
        termsLabelOne = (TextView) findViewById(R.id.textView214);
        termsLabelTwo = (TextView) findViewById(R.id.textView215);
        termsLabelThree = (TextView) findViewById(R.id.textView216);
        termsLabelFour = (TextView) findViewById(R.id.textView217);
        termsLabelFive = (TextView) findViewById(R.id.textView220);
        termsLabelSix = (TextView) findViewById(R.id.textView221);
        supplyLabel = (TextView) findViewById(R.id.textView208);
        phaseLabel = (TextView) findViewById(R.id.textView4);
        svnPhaseText = (TextView) findViewById(R.id.txtsvnphase);
        svnSupplyText = (TextView) findViewById(R.id.txtsvnsupply);
        svnSupplyText2 = (TextView) findViewById(R.id.txtsvnsupply2);
        svnSupplyText3 = (TextView) findViewById(R.id.txtsvnsupply3);
        svnSupplyText4 = (TextView) findViewById(R.id.txtsvnsupply4);
        svnSupplyText5 = (TextView) findViewById(R.id.txtsvnsupply5);
        svnAgreementLanguage = (TextView) findViewById(R.id.svnAgreementlanguage);
        svnAgreement = (TextView) findViewById(R.id.svnAgreement);
        svnAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW hands the terms page to whatever app on the device handles web
                    // links.
                    Uri webpage = Uri.parse("https://account.coinapp.example/terms_svn.php");
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(webIntent);
                }
            });

        sscAgreementLanguage = (TextView) findViewById(R.id.sscAgreementlanguage);
        sscAgreement = (TextView) findViewById(R.id.sscAgreement);
        sscAgreement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri webpage = Uri.parse("https://account.coinapp.example/terms_ssc.php");
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(webIntent);
                }
            });

        TextView back = (TextView)findViewById(R.id.tvBack);

        back.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                });

        // Starts every info label empty.
        headerLabel.setText("");
        supplyLabel.setText("");
        phaseLabel.setText("");
        subHeaderLabel.setText("");
        svnPhaseText.setText("");
        svnSupplyText.setText("");
        svnSupplyText2.setText("");
        svnSupplyText3.setText("");
        svnSupplyText4.setText("");
        svnSupplyText5.setText("");
        detailLabel.setText("");

        feeLabel.setText("");
        termsLabelOne.setText("");
        termsLabelTwo.setText("");
        termsLabelThree.setText("");
        termsLabelFour.setText("");
        termsLabelFive.setText("");
        termsLabelSix.setText("");

        // Track balances
        balanceFetcher = new BalancePresenter(this, accountInfo.userId,
                                              accountInfo.ledgerId);

        // Set refresh checker
        refreshTask = new SovnetIconBalanceUpdater(this);
        // onResume removes this callback before reposting it, so at most one refresh is pending.
        handler.postDelayed(refreshTask, 1500);

        // Request available svn
        requestAvailableSvn();
        
        // Get svn rate
        refreshing=false;
        // RequestBuilder.command is static and shared. Each request must call build() right after
        // setting it, before the next request overwrites it. Fields are joined with "|".
        RequestBuilder.command = "svc_to_svn_ratio|" + accountInfo.userId + "|" +
                           accountInfo.ledgerId + "|" + "ZRA";
        String post_string = RequestBuilder.build();
        // Each request uses a new ApiTask, built with a numeric code and this activity as
        // listener, and executes it with the built string.
        ApiTask task = new ApiTask(5,this);
        task.execute(new String[] {post_string});

        // Get pin code
        RequestBuilder.command = "get_acct_pin|" + accountInfo.userId + "|" +
                           accountInfo.ledgerId;
        post_string = RequestBuilder.build();
        task = new ApiTask(8,this);
        task.execute(new String[] {post_string});

        // Get phase details
        refreshing = false;
        RequestBuilder.command = "get_phases_info|" + accountInfo.userId + "|" +
                           accountInfo.ledgerId + "|" + "ZRA";
        post_string = RequestBuilder.build();
        task = new ApiTask(12,this);
        task.execute(new String[] {post_string});

        // Shows the default info layout before the spinners and their listener exist.
        showDefaultLayout();

        // Created here but not started. onPause starts it and onResume and onDestroy cancel it.
        sessionTimer = new SessionTimer(240000,1000);

        // Calculate button event listener 
        calculateButton = (Button)findViewById(R.id.btnCalculate);
        calculateButton.setOnClickListener(new View.OnClickListener()
            {       
                @Override
                public void onClick(View v)
                {               
                    calculateExchange();
                }
            });

        // Exchange button event listener
	    exchangeButton = (Button)findViewById(R.id.Exchange);
        exchangeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Recalculates first so the confirm text reads the current fromInput value. If
                    // the calculation fails, it shows why, fromInput stays empty and nothing more
                    // happens.
                    fromInput.setText("");
                    calculateExchange();
                    if (fromInput.getText().length() == 0) {
                        return;
                    }

                    // An empty PIN goes straight to confirmation; otherwise the PIN dialog's
                    // confirm listener takes over. onUpdate stores "" for a null reply, and until
                    // the reply arrives the PIN is asked for.
                    if ("".equals(pinCode)) {
                        confirmExchange();
                    } else {
                        PinDialog pinDialog = new PinDialog(SovnetIcon.this);
                        pinDialog.show();
                        Button pinButton = (Button) pinDialog.findViewById(R.id.cPin);
                        pinButton.setOnClickListener(new SovnetIconPinConfirmListener(SovnetIcon.this, pinDialog));
                        TextView cancelButton = (TextView) pinDialog.findViewById(R.id.cancel);
                        cancelButton.setOnClickListener(new AppDialogCloseListener(pinDialog));
                    }
                }
            });

        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    finish();
                }
            });


        // FROM Spinner
        fromSpinner = (Spinner) findViewById(R.id.fromtoken);
        // calculateExchange compares the selected text with "SSC", "SVC", "ZRA" and "SVN". Any
        // other entry keeps a rate of 1 and, on the from side, a balance of 0, so every positive
        // amount is rejected as too large.
        ArrayAdapter<CharSequence> fromAdapter = ArrayAdapter.createFromResource(
            this, R.array.from, R.layout.spinners);
        fromSpinner.setAdapter(fromAdapter);
        fromSpinner.setClickable(true);


        // TO Spinner
        toSpinner = (Spinner) findViewById(R.id.totoken);
        ArrayAdapter<CharSequence> toAdapter = ArrayAdapter.createFromResource(
            this, R.array.to, R.layout.spinners);
        toSpinner.setAdapter(toAdapter);

        // Position 0 shows the default layout. Any other target hides the phase and supply block
        // and the SVN agreement, and shows the detail, fee and terms labels with the SSC
        // agreement.
        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    if (position==0)
                    {
                        showDefaultLayout();
                    }
                    else
                    {

                        headerLabel.setVisibility(View.VISIBLE);
                        phaseLabel.setVisibility(View.INVISIBLE);
                        supplyLabel.setVisibility(View.INVISIBLE);
                        subHeaderLabel.setVisibility(View.VISIBLE);
                        svnPhaseText.setVisibility(View.INVISIBLE);
                        svnSupplyText.setVisibility(View.INVISIBLE);
                        svnSupplyText2.setVisibility(View.INVISIBLE);
                        svnSupplyText3.setVisibility(View.INVISIBLE);
                        svnSupplyText4.setVisibility(View.INVISIBLE);
                        svnSupplyText5.setVisibility(View.INVISIBLE);
                        detailLabel.setVisibility(View.VISIBLE);
                        svnAgreement.setVisibility(View.INVISIBLE);
                        svnAgreementLanguage.setVisibility(View.INVISIBLE);
                        sscAgreement.setVisibility(View.VISIBLE);
                        sscAgreementLanguage.setVisibility(View.VISIBLE);

                        feeLabel.setVisibility(View.VISIBLE);
                        termsLabelOne.setVisibility(View.VISIBLE);
                        termsLabelTwo.setVisibility(View.VISIBLE);
                        termsLabelThree.setVisibility(View.VISIBLE);
                        termsLabelFour.setVisibility(View.VISIBLE);
                        termsLabelFive.setVisibility(View.VISIBLE);
                        termsLabelSix.setVisibility(View.VISIBLE);
                    }                    
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                
                }
            });


        infoPopupButton = (Button)findViewById(R.id.btnInfoPopup);
        // Starts hidden. The info button shows it and tapping it hides it again.
        infoPopupButton.setVisibility(View.INVISIBLE);

        infoPopupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        infoPopupButton.setVisibility(View.INVISIBLE);
                    }
                }
            });



        // Info button
        ImageButton svnInfoButton = (ImageButton)findViewById(R.id.btnExchangeInfo);

        svnInfoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    infoPopupButton.setVisibility(View.VISIBLE);

                }
            });

        // Disable functions if subscription is expired
        if (accountInfo.subscriptionStatus.equals("0")) {
            amountInput.setEnabled(false);
            fromSpinner.setEnabled(false);
            toSpinner.setEnabled(false);
            calculateButton.setEnabled(false);
            exchangeButton.setEnabled(false);

            showDialog("Subscription", "Your Example Rewards Club subscription has expired. Coin exchange is disabled.", "Ok");
        }

    } 


    @Override
    public final void onResume() {
        super.onResume();
        // Returning within the four minutes cancels the pending close.
        sessionTimer.cancel();
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1500);

        overridePendingTransition(android.R.anim.slide_in_left,  
                                  android.R.anim.slide_out_right);
        balanceFetcher.requestBalance();
    }

    @Override
    public final void onUpdate(String pin) {
        // A null reply is stored as "", so the exchange button then skips the PIN dialog.
        if (pin == null) {
            pin = "";
        }

        pinCode = pin;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and result "1" closes this screen, and it passes the
        // same result on to its own caller. data must be non-null, because getStringExtra is
        // called on it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.getStringExtra("result").equals("1")) {
            final Intent result = new Intent();
            result.putExtra("result","1");
            setResult(Activity.RESULT_OK,result);
            finish();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The countdown runs only while the screen is paused, and ends the screen after 240000 ms.
        sessionTimer.start();
        handler.removeCallbacks(refreshTask);

        overridePendingTransition(android.R.anim.slide_in_left,  
                                  android.R.anim.slide_out_right);
        balanceFetcher.stopRefresh();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending countdown from calling finish on a destroyed activity.
        sessionTimer.cancel();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP toggles, so one tap flips the state once. Returning true for every event,
        // ACTION_DOWN included, keeps the rest of the gesture coming to this view, so the UP
        // arrives.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            // Touch event
            if (actualBalanceText.getVisibility() == View.INVISIBLE) {
                // Show balance
                actualBalanceText.setVisibility(View.VISIBLE);
                hideShowText.setText(R.string.action_tap_to_hide);
                fakeBalanceText.setVisibility(View.INVISIBLE);
            } else {
                // Hide balance
                actualBalanceText.setVisibility(View.INVISIBLE);
                fakeBalanceText.setVisibility(View.VISIBLE);
                hideShowText.setText(R.string.action_tap_to_show);
            }
        }
        // Consume all touch events
        return true;
    }

    /**
     * Builds the confirm text from fromInput and both spinner selections, so calculateExchange
     * must have filled fromInput first. Yes hands the dialog and this activity to
     * ExchangeCoinsListener, and No only dismisses the dialog.
     */
    public final void confirmExchange() {
        MessageDialog msgDialog = new MessageDialog(SovnetIcon.this);
        msgDialog.noText = "Cancel";
        msgDialog.yesText = "Exchange";
        msgDialog.title = "Confirm Exchange";
        msgDialog.title = getString(R.string.are_you_sure);
        msgDialog.message = getString(R.string.confirm_exchange_of) + " " +
                    fromInput.getText() + " " +
                    fromSpinner.getSelectedItem().toString() + " " +
                    getString(R.string.to) + " " +
                    toSpinner.getSelectedItem().toString() + ".";
        

        
        // Both dialog helpers look up the buttons only after show().
        msgDialog.show();

        Button closeCancel = (Button) msgDialog.findViewById(R.id.btn_no);
        Button closeYes = (Button) msgDialog.findViewById(R.id.btn_yes);
        closeYes.setOnClickListener(new ExchangeCoinsListener(SovnetIcon.this, msgDialog));
        closeCancel.setOnClickListener(new ConfirmationDialogDismissListener(msgDialog));
    }

    /**
     * Clears initialLoad and sends the avail_svn request for this account.
     */
    public final void requestAvailableSvn() {
        initialLoad = false;

        // Pull current svn data
        RequestBuilder.command = "avail_svn|" + accountInfo.userId + "|" +
            accountInfo.ledgerId;
        String post_string = RequestBuilder.build();
        ApiTask task = new ApiTask(2,this);
        task.execute(new String[] {post_string});
    }


    public final void calculateExchange() {
        boolean custom_rate = false;

        try {
            String from_type = fromSpinner.getSelectedItem().toString();
            String to_type = toSpinner.getSelectedItem().toString();

            // The comparison ignores case, so "svn" to "SVN" is also refused.
            if (to_type.equalsIgnoreCase(from_type)) {
                showDialog("Exchange", "Cannot convert to same currency.", "OK");
                return;
            }

            // A type that matches no case keeps a rate of 1. On the from side it also keeps a
            // volume of 0.
            final float qty = 1;
            float fromQty = qty;
            float fromVolume = 0;
            float toQty = qty;

            switch (from_type) {
                case "SSC":
                    fromQty = Float.parseFloat(sscRateText);
                    // The balance goes through the formatter and back through parseFloat. If the
                    // formatted text can't be parsed, the catch shows the "valid amount" dialog.
                    fromVolume = Float.parseFloat(rateConverter.format(balanceFetcher.sscBalance));
                    break;
                case "SVC":
                    fromQty = (float) 1;
                    fromVolume = Float.parseFloat(rateConverter.format(balanceFetcher.svcBalance));
                    break;
                case "ZRA":
                    fromQty = Float.parseFloat(String.valueOf(ratio));
                    fromVolume = Float.parseFloat(rateConverter.format(balanceFetcher.zraBalance));
                    break;
                case "SVN":
                    fromQty = svnRate;
                    fromVolume = Float.parseFloat(rateConverter.format(balanceFetcher.svnBalance));
                    break;

            }

            switch (to_type) {
                case "SSC":
                    toQty = Float.parseFloat(sscRateText);
                    break;
                case "SVC":
                    toQty = (float) 1;
                    break;
                case "ZRA":
                    toQty = Float.parseFloat(String.valueOf(ratio));
                    break;
                case "SVN":
                    toQty = svnRate;
                    custom_rate = true; // Fee is included
                    break;

            }

            // Set limits
            maxLimit = 9.999999999E9;

            // Only an SVN target tests the limit. For other targets an amount above the limit goes
            // on to the balance check.
            double svnMax = maxLimit;
            
            // Empty or non-numeric input throws NumberFormatException here, which the catch below
            // handles.
            Float fVarTotal = Float.parseFloat(String.valueOf(amountInput.getText()));
            
            if (svnMax < fVarTotal) {
                if (custom_rate) {
                    String iMsgText = getResources().getString(R.string.exchange_account) +
                        " " + maxLimit + " " +
                        getResources().getString(R.string.more_svn);
                    showDialog(getResources().getString(R.string.exchange),
                               iMsgText,
                               getResources().getString(R.string.ok2));
                    amountInput.setText("");
                    return;
                }
            }

            Float amountToConvert = Float.parseFloat(String.valueOf(amountInput.getText()));

            // An amount equal to the balance passes; anything above it is rejected and the amount
            // is cleared. fromInput stays untouched, so after the exchange button has emptied it,
            // the button stops there.
            if (amountToConvert > fromVolume) {
                // Not enough balance for exchange
                showDialog(getResources().getString(R.string.exchange),
                           "Not enough balance for exchange.",
                           getResources().getString(R.string.ok2));
                amountInput.setText("");
            } else {
                // Float arithmetic, so a result such as 3.3333333 shows every digit that
                // Float.toString gives.
                Float fromDollar = amountToConvert * fromQty;
                Float toDollar = fromDollar / toQty;
                Float toActual = toDollar;

                if (custom_rate) {
                    // Add the fee when converting to SVN
                    toActual = toDollar + (amountToConvert * fee);
                }


                fromInput.setText(Float.toString(amountToConvert));
                toInput.setText(Float.toString(toActual));
            }
        } catch (Exception e) {

            showDialog("Exchange", "Please enter a valid amount.", "OK");
            amountInput.setText("");
        }

    }

    public final void showDialog(String title, String message, String buttonText) {

        // A single-button message. The No button is hidden and Yes only dismisses the dialog.
        MessageDialog msgDialog = new MessageDialog(SovnetIcon.this);
        msgDialog.noText = "";
        msgDialog.yesText = buttonText;
        msgDialog.title = title;
        msgDialog.message = message;
        msgDialog.show();

        Button closeCancel = (Button) msgDialog.findViewById(R.id.btn_no);
        closeCancel.setVisibility(View.INVISIBLE);
        Button closeYes = (Button) msgDialog.findViewById(R.id.btn_yes);
        closeYes.setOnClickListener(new SecondaryDialogDismissListener(msgDialog));

    }

    /**
     * This layout is the inverse of the non-default spinner branch.
     */
    public final void showDefaultLayout() {
        // Called from onCreate and whenever the target spinner is back at position 0.
        headerLabel.setVisibility(View.INVISIBLE);
        phaseLabel.setVisibility(View.VISIBLE);
        supplyLabel.setVisibility(View.VISIBLE);
        subHeaderLabel.setVisibility(View.INVISIBLE);
        svnPhaseText.setVisibility(View.VISIBLE);
        svnSupplyText.setVisibility(View.VISIBLE);
        svnSupplyText2.setVisibility(View.VISIBLE);
        svnSupplyText3.setVisibility(View.VISIBLE);
        svnSupplyText4.setVisibility(View.VISIBLE);
        svnSupplyText5.setVisibility(View.VISIBLE);

        detailLabel.setVisibility(View.INVISIBLE);
        svnAgreement.setVisibility(View.VISIBLE);
        svnAgreementLanguage.setVisibility(View.VISIBLE);
        sscAgreementLanguage.setVisibility(View.INVISIBLE);
        sscAgreement.setVisibility(View.INVISIBLE);

        feeLabel.setVisibility(View.INVISIBLE);
        termsLabelOne.setVisibility(View.INVISIBLE);
        termsLabelTwo.setVisibility(View.INVISIBLE);
        termsLabelThree.setVisibility(View.INVISIBLE);
        termsLabelFour.setVisibility(View.INVISIBLE);
        termsLabelFive.setVisibility(View.INVISIBLE);
        termsLabelSix.setVisibility(View.INVISIBLE);

    }



}
