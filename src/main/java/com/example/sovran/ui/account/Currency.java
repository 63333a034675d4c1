/*
 * Shows the account's display currency in a spinner and saves a new choice. onCreate sends
 * get_curr with the user and ledger ids through ActionTask, and onResult splits the reply into
 * "symbol : name" entries, fills the spinner and selects the current one, or shows an error
 * dialog. saveCurrency sends set_curr with the selected entry through RequestTask. A loading bar
 * and overlay block the form during requests. Alongside this run a masked-balance toggle, a
 * delayed refresh runnable, BalancePresenter calls and a four-minute timer that closes the paused
 * screen with result "1".
 */
package com.example.sovran.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import java.util.ArrayList;

import dialog.MessageDialog;
import app.model.AccountInfo;
import app.model.CurrencyBalanceUpdater;
import app.model.CurrencyDialogFinishListener;
import app.net.BalancePresenter;
import app.net.CurrencyCallback;
import app.net.ActionTask;
import app.net.RequestTask;
import app.net.ResultCallback;
import request.RequestBuilder;

public class Currency extends AppCompatActivity implements View.OnTouchListener,
		ResultCallback, CurrencyCallback {
	public TextView hideShowLabel = null;
	public TextView balanceActualView = null;
	public TextView balanceFakeView = null;
	/**
	 * The overlay and loading bar are shown while get_curr or set_curr is out, and hidden by
	 * onResult, onPause and onResume.
	 */
	public Button overlayView = null;
	public ProgressBar loadingBar = null;

	public CurrencyBalanceUpdater currencyRefresher = null;
	public final Handler refreshHandler = new Handler();
	public CurrencyTimeoutTimer timeoutTimer = null;
	public boolean timedOut = false;

	public AccountInfo accountInfo = null;
	public BalancePresenter sessionTracker = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentcurrency);

		ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);

		// The caller must pass this extra, because its userId and ledgerId are used for get_curr,
		// set_curr and BalancePresenter.
		accountInfo = (AccountInfo) getIntent().getParcelableExtra("AcctMngr");

		getApplicationContext();

		balanceActualView = (TextView) findViewById(R.id.txtBalanceActual);
		balanceFakeView = (TextView) findViewById(R.id.txtBalanceFake);

		hideShowLabel = (TextView) findViewById(R.id.txtHideShow);
		hideShowLabel.setText(R.string.action_tap_to_show);
		hideShowLabel.setOnTouchListener(this);

		balanceActualView.setOnTouchListener(this);
		balanceActualView.setVisibility(View.INVISIBLE);

		balanceFakeView = (TextView) findViewById(R.id.txtBalanceFake);
		balanceFakeView.setVisibility(View.VISIBLE);
		balanceFakeView.setOnTouchListener(this);

		TextView back = (TextView) findViewById(R.id.tvBack);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Four minutes (240000 ms); the one-second tick does nothing because onTick is empty.
		timeoutTimer = new CurrencyTimeoutTimer(240000, 1000);

		Button savePayment = (Button) findViewById(R.id.confirm_currency);
		savePayment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveCurrency();
			}
		});

		ImageButton back2 = (ImageButton) findViewById(R.id.back);
		back2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// finish runs right after saveCurrency sends set_curr, without waiting for its reply; if
		// no currency is selected yet, nothing is sent and the screen still closes.
		Button customCurrency = (Button) findViewById(R.id.confirm_currency);
		customCurrency.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveCurrency();
				finish();
			}
		});

		loadingBar = (ProgressBar) findViewById(R.id.loading);
		loadingBar.setVisibility(View.VISIBLE);
		overlayView = (Button) findViewById(R.id.overlay);
		overlayView.setVisibility(View.VISIBLE);

		loadingBar.setVisibility(View.VISIBLE);
		overlayView.setVisibility(View.VISIBLE);

		// Loads the saved currency and the full list; the reply arrives in onResult.
		// RequestBuilder.command is static, so it must be set right before build().
		RequestBuilder.command = "get_curr|" + accountInfo.userId + "|"
				+ accountInfo.ledgerId;
		String queryCurr = RequestBuilder.build();
		ActionTask accountTask = new ActionTask(this, 2);
		accountTask.execute(new String[] { queryCurr });

		sessionTracker = new BalancePresenter(this, accountInfo.userId,
				accountInfo.ledgerId);
		currencyRefresher = new CurrencyBalanceUpdater(this);
		// First balance refresh runs 1.5 s after creation.
		refreshHandler.postDelayed(currencyRefresher, 1500);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Arms the background timeout unless it has already fired.
		if (!timedOut) {
			timeoutTimer.start();
		}
		refreshHandler.removeCallbacks(currencyRefresher);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		// Hiding the overlay on pause and resume means a request still in progress no longer
		// blocks the form once the user returns.
		loadingBar.setVisibility(View.INVISIBLE);
		overlayView.setVisibility(View.INVISIBLE);
		sessionTracker.stopRefresh();
	}

	@Override
	public final void onResume() {
		super.onResume();
		timeoutTimer.cancel();
		// Removing before reposting keeps at most one refresh from this handler queued.
		refreshHandler.removeCallbacks(currencyRefresher);
		refreshHandler.postDelayed(currencyRefresher, 1500);

		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		loadingBar.setVisibility(View.INVISIBLE);
		overlayView.setVisibility(View.INVISIBLE);
		sessionTracker.requestBalance();
	}

	/**
	 * Sends the full spinner entry built in onResult, so a choice shown as "B : Beta" goes to the
	 * server as "B : Beta", not just "B".
	 */
	public final void saveCurrency() {
		// Until the list has arrived there is no choice to save.
		if (((Spinner) findViewById(R.id.currency)).getSelectedItem() == null) {
			return;
		}
		// Stays visible until onResult or a pause hides it.
		loadingBar.setVisibility(View.VISIBLE);
		overlayView.setVisibility(View.VISIBLE);

		String currency = ((Spinner) findViewById(R.id.currency))
				.getSelectedItem().toString();

		RequestBuilder.command = "set_curr|" + accountInfo.userId + "|"
				+ accountInfo.ledgerId + "|" + currency;
		String queryCurr = RequestBuilder.build();
		RequestTask requestTask = new RequestTask(13, this);
		requestTask.execute(new String[] { queryCurr });
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps the timer from calling finish on a destroyed screen.
		timeoutTimer.cancel();
	}

	@Override
	public final void onRestart() {
		super.onRestart();
	}

	@Override
	public final boolean onTouch(View view, MotionEvent me) {
		// Only the finger lifting toggles; returning true consumes every touch on these three
		// views.
		if (MotionEvent.ACTION_UP == me.getAction()) {
			if (balanceActualView.getVisibility() == View.INVISIBLE) {
				balanceActualView.setVisibility(View.VISIBLE);
				hideShowLabel.setText(R.string.action_tap_to_hide);
				balanceFakeView.setVisibility(View.INVISIBLE);
			} else {
				balanceActualView.setVisibility(View.INVISIBLE);
				balanceFakeView.setVisibility(View.VISIBLE);
				hideShowLabel.setText(R.string.action_tap_to_show);
			}
		}
		return true;
	}

	// Response format: "current#symbol|name^symbol|name^..."
	@Override
	public final void onResult(String response) {
		// A reply without any "|" counts as a failure and gets the error dialog instead.
		if (response.indexOf("|") > -1) {
			// For "B : Beta#A|Alpha^B|Beta", cur is "B : Beta" and the entries are "A : Alpha" and
			// "B : Beta"; cur is matched against whole entries, so it selects index 1 only when it
			// is in that same "symbol : name" form.
			String cur = response.split("#")[0];
			String currs = response.split("#")[1];
			String[] c = currs.split("\\^");
			ArrayList<String> curlist = new ArrayList<>();
			for (int i = 0; i < c.length; i++) {
				// Every part between "^" must hold a symbol and a name separated by "|".
				String[] curSym = c[i].split("\\|");
				String curSymStr = curSym[0] + " : " + curSym[1];
				curlist.add(curSymStr);
			}

			Spinner currency = (Spinner) findViewById(R.id.currency);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinners, curlist);
			currency.setAdapter(adapter);
			currency.setSelection(curlist.indexOf(cur));

		} else {
			Boolean finishOnClose = false;
			final MessageDialog dialog = new MessageDialog(this);
			dialog.noText = "";
			dialog.yesText = "OK";
			dialog.title = "Error";
			dialog.message = "Could not retrieve currencies list.";
			dialog.show();
			Button yesBtn = (Button) dialog.findViewById(R.id.btn_yes);
			yesBtn.setOnClickListener(new CurrencyDialogFinishListener(this,
					dialog, finishOnClose));
			// Only the OK button is offered.
			Button noBtn = (Button) dialog.findViewById(R.id.btn_no);
			noBtn.setVisibility(View.INVISIBLE);
		}
		// Both branches end by clearing the loading state that onCreate set.
		overlayView.setVisibility(View.INVISIBLE);
		loadingBar.setVisibility(View.INVISIBLE);
	}

	// Closes the screen with result "1" once it has stayed in the background too long.
	public final class CurrencyTimeoutTimer extends CountDownTimer {
		public CurrencyTimeoutTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public final void onFinish() {
			// Marked first so that a later pause cannot start the timer again.
			timedOut = true;
			Intent resultIntent = new Intent();
			resultIntent.putExtra("result", "1");
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}

		@Override
		public final void onTick(long millisUntilFinished) {
		}
	}
}
