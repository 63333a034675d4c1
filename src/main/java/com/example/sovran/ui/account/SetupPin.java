/*
 * Runs the PIN settings screen. onCreate sends a get_acct_pin request, and the reply arrives in
 * onUpdate, which stores the PIN as "" when none is set and labels the setup button. With no PIN
 * set, the button opens two dialogs in turn: one to enter a new PIN into newPin, and one to
 * confirm it through SetupPinSecondConfirmListener. Otherwise it opens one dialog handled by
 * SetupPinConfirmListener. A balance hide/show toggle, a 1.5 s refresh posting and a four-minute
 * background timeout that closes with result "1" run alongside.
 */
package com.example.sovran.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import app.model.AccountInfo;
import app.model.AppDialogDismissListener;
import app.model.VibrationHelper;
import app.model.PinDialog;
import app.model.SetupPinBalanceUpdater;
import app.model.SetupPinConfirmListener;
import app.model.SetupPinSecondConfirmListener;

import app.net.ApiTask;
import app.net.BalancePresenter;
import app.net.PinScreenHost;
import app.net.UpdateListener;

import request.RequestBuilder;

public class SetupPin extends AppCompatActivity implements View.OnTouchListener, UpdateListener, PinScreenHost
{
	public  static final int DEFAULT_CODE = 0;
    public TextView hideShowView = null;
    public TextView balanceActualView = null;
    public TextView balanceFakeView = null;
    public Button setupPinButton = null;
    public SetupPinBalanceUpdater refreshTask = null;
    public final Handler handler = new Handler();

    public CountDownTimer timeoutTimer = null;
    /**
     * Set only when the timeout fires, and then onPause no longer restarts the timer.
     */
    public boolean timedOut = false;

    public Button overlayButton = null;
    public ProgressBar loadingBar = null;

	public AccountInfo account  = null;
	public BalancePresenter accountPoller = null;

    /**
     * Stays null until onUpdate runs; tapping the setup button before then asks for the current
     * PIN, which matches nothing until it has loaded.
     */
    public String pin;
    /**
     * Holds the first entry, which may be empty or six characters. It lives on the activity
     * because the entry dialog is dismissed before the confirmation dialog opens.
     */
    public String newPin;

	@Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_pin);

		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

		this.account = getIntent().getParcelableExtra("AcctMngr");

		// SETUP AUTO CLOSE AFTER TIMEOUT
		this.timeoutTimer = new CountDownTimer(240000, 1000) {
			public void onTick(final long millisUntilFinished) {
				// NOT USED
			}
	
			public void onFinish() {
				timedOut = true;
				// SETUP DUMMY RESULT ON TIMEOUT
				final Intent resultData = new Intent();
				resultData.putExtra("result", "1");
				setResult(RESULT_OK, resultData);
				finish();
			}
		};

        //  SETUP BUTTONS TO HIDE AND REVEAL USER BALANCE
        this.getApplicationContext();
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

        this.overlayButton = (Button) findViewById(R.id.overlay);
        // loadPin, called at the end of onCreate, makes the overlay and spinner visible for the
        // PIN request.
        this.overlayButton.setVisibility(View.INVISIBLE);
        this.loadingBar = (ProgressBar) findViewById(R.id.loading);
        this.loadingBar.setVisibility(View.VISIBLE);

        final ImageButton btnBack = (ImageButton) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });
        final TextView tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });

        this.setupPinButton = (Button) findViewById(R.id.btnSetupPin);
        this.setupPinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // "".equals(pin) is false for null, so only a loaded empty PIN leads to creating a
                // new one.
                if("".equals(pin)){
                    showPinSetupDialog();
                } else {
                    final PinDialog pinDia = new PinDialog(SetupPin.this);
                    pinDia.show();
                    final Button btnConfirmPin = (Button) pinDia.findViewById(R.id.cPin);
                    // The entered PIN is checked by SetupPinConfirmListener, which receives the
                    // activity and this dialog.
                    btnConfirmPin.setOnClickListener(new SetupPinConfirmListener(SetupPin.this, pinDia));
                    final TextView btnCancel = (TextView) pinDia.findViewById(R.id.cancel);
                    btnCancel.setOnClickListener(new AppDialogDismissListener(pinDia));
                }
            }
        });

		// Built from the account ids, so a missing AcctMngr extra makes account null and this line
		// throw.
		this.accountPoller = new BalancePresenter(this, this.account.userId, this.account.ledgerId);

        this.refreshTask = new SetupPinBalanceUpdater(this);
        // The refresh is posted before loadPin sends its request, and the first run is 1.5 s
        // later.
        handler.postDelayed(this.refreshTask, 1500);
        loadPin();
    }

    /**
     * Locks the form and sends get_acct_pin for this user and ledger as a code-8 ApiTask, with
     * this activity passed as the listener.
     */
    public final void loadPin()
    {
        String strQuery = "";
        this.overlayButton.setVisibility(View.VISIBLE);
        this.loadingBar.setVisibility(View.VISIBLE);
        // RequestBuilder.command is static, so it is set and built right away. The reply comes back
        // through onUpdate.
        strQuery = "get_acct_pin|" + account.userId + '|' +account.ledgerId;
        RequestBuilder.command = strQuery;
        strQuery = RequestBuilder.build();
        final ApiTask task = new ApiTask(DEFAULT_CODE+8 ,this);
        task.execute(strQuery);
    }

    @Override
    public final void onPause() {
		super.onPause();

		handler.removeCallbacks(this.refreshTask);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		// SETUP AUTO CLOSE AFTER TIMEOUT
		if (!this.timedOut) {
			timeoutTimer.start();
		}
		// Clearing the overlay here means a resumed screen shows no spinner even if the PIN reply
		// has not arrived yet.
		hideOverlay();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        timeoutTimer.cancel();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Removing before posting keeps only one refresh pending after repeated resumes.
        handler.removeCallbacks(this.refreshTask);
        handler.postDelayed(this.refreshTask, 1500);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

		// STOP AUTO CLOSE AFTER TIMEOUT
		timeoutTimer.cancel();
		hideOverlay();
    }

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		final int action = event.getAction();
		if (MotionEvent.ACTION_UP == action) {
			if(this.balanceActualView.getVisibility() == View.INVISIBLE) {
				this.balanceActualView.setVisibility(View.VISIBLE);
				this.hideShowView.setText(R.string.action_tap_to_hide);
				this.balanceFakeView.setVisibility(View.INVISIBLE);
			} else {
				this.balanceActualView.setVisibility(View.INVISIBLE);
				this.balanceFakeView.setVisibility(View.VISIBLE);
				this.hideShowView.setText(R.string.action_tap_to_show);
			}
		}
		return true;
    }
    /**
     * First step of creating a PIN. A trimmed entry that is empty or exactly six characters is
     * kept and moves on to a confirmation dialog; anything else is rejected with a shake and a
     * vibration.
     */
    public final void showPinSetupDialog(){
        final PinDialog pinDialog = new PinDialog(this);
        hideOverlay();
        pinDialog.show();
        final TextView txtPIN2 = (TextView) pinDialog.findViewById(R.id.txtPIN2);
        txtPIN2.setText(getResources().getString(R.string.enter_new_pin));
        final Button btnConfirmPin = (Button) pinDialog.findViewById(R.id.cPin);
        btnConfirmPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final EditText pinNumber = (EditText) pinDialog.findViewById(R.id.Pincode);
                final String inputPin = pinNumber.getText().toString().trim();
                // Only the length is checked, so "12345" is rejected and "123456" passes. Any six
                // characters pass, and an empty entry also passes.
                if(inputPin.isEmpty() || inputPin.length() == 6){
                    newPin = inputPin;
                    pinNumber.setText("");
                    pinDialog.dismiss();
                    final PinDialog pinSecondConfirmDialog = new PinDialog(SetupPin.this);
                    hideOverlay();
                    pinSecondConfirmDialog.show();
                    final TextView txtPIN2 = (TextView) pinSecondConfirmDialog.findViewById(R.id.txtPIN2);
                    txtPIN2.setText(getResources().getString(R.string.confirm_new_pin));
                    final Button btnConfirmPin = (Button)pinSecondConfirmDialog.findViewById(R.id.cPin);
                    btnConfirmPin.setOnClickListener(new SetupPinSecondConfirmListener(SetupPin.this, pinSecondConfirmDialog));
                    final TextView btnCancel = (TextView) pinSecondConfirmDialog.findViewById(R.id.cancel);
                    btnCancel.setOnClickListener(new AppDialogDismissListener(pinSecondConfirmDialog));
                } else {
                    // A rejected entry is cleared so the user retypes it from scratch.
                    pinNumber.setText("");
                    final Animation shake = AnimationUtils.loadAnimation(v.getContext(), R.anim.shake);
                    final Button btnConfirm = (Button) pinDialog.findViewById(R.id.cPin);
                    btnConfirm.startAnimation(shake);
                    final Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // The effect-based vibrate call exists from API 26. Older devices use the
                    // plain 100 ms duration.
                    if (Build.VERSION.SDK_INT >= 26) {
                        v1.vibrate(VibrationHelper.createOneShotVibration());
                    } else {
                        v1.vibrate(100);
                    }
                }
            }
        });
        final TextView btnCancel = (TextView) pinDialog.findViewById(R.id.cancel);
        // Cancelling dismisses only this first dialog, and newPin keeps any earlier value.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pinDialog.dismiss();
            }
        });
    }

    /**
     * Unlocks the form by hiding both the overlay button and the spinner.
     */
    public final void hideOverlay() {
        this.overlayButton.setVisibility(View.INVISIBLE);
        this.loadingBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onUpdate(final String pin){
        // A null reply becomes "", so the setup button's "".equals(pin) test treats it as no PIN.
        // For example, "1234" labels the button pin_enabled, while null or "" labels it setup_pin.
        this.pin = pin == null ? "" : pin;
        this.setupPinButton.setText(!this.pin.equals("") ? getResources().getString(R.string.pin_enabled) : getResources().getString(R.string.setup_pin));
        hideOverlay();
    }
}
