/*
 * Lets the user enter an SVC amount, pick a cryptocurrency from a fixed list and ask for a price
 * estimate, then passes the choice on to the BTC screen to finish the purchase. The Calculate
 * handler checks the amount, builds an np_crypto_estimate command through the static
 * RequestBuilder and sends it with ApiTask while a loading overlay blocks the form. showEstimate
 * turns a reply into the note line and clears that overlay. The balance stays masked until tapped
 * and is refreshed by a delayed runnable and BalancePresenter. A four-minute timer runs only while
 * the screen is paused and closes it with result "1" if it fires.
 */
package com.example.sovran.ui.account;

import android.app.Activity;
import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import java.math.BigDecimal;

import org.json.JSONException;

import config.PurchaseLimits;
import dialog.MessageDialog;
import app.model.AccountInfo;
import app.model.CryptoBuyBalanceUpdater;
import app.net.ApiTask;
import app.net.BalancePresenter;
import app.net.BalanceVisibilityListener;
import request.RequestBuilder;

public class CryptoBuy extends AppCompatActivity implements View.OnTouchListener,
		BalanceVisibilityListener {
	/**
	 * Switches between the tap-to-show and tap-to-hide texts, following whichever balance view is
	 * currently visible.
	 */
	public TextView hideShowLabel = null;
	public TextView balanceActualView = null;
	public TextView balanceFakeView = null;

	public Spinner cryptoSpinner = null;

	public CryptoBuyBalanceUpdater balanceRefresher = null;
	public final Handler refreshHandler = new Handler();
	public BuyTimeoutTimer timeoutTimer = null;
	/**
	 * True once the timer has fired or the screen is leaving for BTC; while it is true, onPause
	 * does not arm the timer.
	 */
	public boolean timedOut = false;

	public BalancePresenter sessionTracker = null;

	public AccountInfo accountInfo = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_crypto);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The caller must pass this extra, because its userId and ledgerId are read at the end of
		// onCreate.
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

		// 240000 ms is four minutes; the 1000 ms tick has no visible effect because onTick is
		// empty.
		timeoutTimer = new BuyTimeoutTimer(240000, 1000);

		cryptoSpinner = (Spinner) findViewById(R.id.crypto);
		ArrayAdapter<CharSequence> CryptoToBuy = ArrayAdapter
				.createFromResource(this, R.array.cryptostobuy,
						R.layout.spinners);
		cryptoSpinner.setAdapter(CryptoToBuy);
		// Any selection, or none, resets the note line to the same fixed text, so an estimate
		// shown for the previous currency is cleared.
		cryptoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				TextView txt = (TextView) findViewById(R.id.Tranlastiontxt);
				String curNoteTxt = getString(R.string.buy_crypto_to_svc);
				txt.setText(curNoteTxt);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				TextView txt = (TextView) findViewById(R.id.Tranlastiontxt);
				String curNoteTxt = getString(R.string.buy_crypto_to_svc);
				txt.setText(curNoteTxt);
			}
		});

		Button btnCalculate = (Button) findViewById(R.id.calculate_purchase);
		btnCalculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ProgressBar) findViewById(R.id.loading))
						.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.overlay))
						.setVisibility(View.VISIBLE);

				String cryptoType = cryptoSpinner.getSelectedItem().toString();
				String amount;

				TextView Amount = (TextView) findViewById(R.id.SVCamount);

				// An empty amount field skips parsing and shows the minimum-purchase dialog;
				// text that is not a number, such as a lone ".", counts as 0 and shows it too.
				if (!Amount.getText().toString().equals("")) {
					Double amt;
					try {
						amt = Double.parseDouble(Amount.getText().toString());
					} catch (NumberFormatException e) {
						amt = 0.0;
					}
					// If PurchaseLimits.minimum were 10, input "9.5" would be rejected and "10"
					// accepted; the raw text, not the parsed double, goes into the command, so
					// "10.0" is sent exactly as typed.
					if (amt >= PurchaseLimits.minimum) {
						amount = Amount.getText().toString();

						// RequestBuilder.command is a shared static field, so it must be set
						// immediately before build() reads it.
						RequestBuilder.command = "np_crypto_estimate|" + amount + "|"
								+ cryptoType;
						String query = RequestBuilder.build();
						// No hideLoading on this path, so the overlay keeps blocking the form
						// until a reply is handled.
						ApiTask requestTask = new ApiTask(9, CryptoBuy.this);
						requestTask.execute(new String[] { query });
					} else {
						showMessageDialog("SVC " + getString(R.string.purchace),
								getString(R.string.minimum_purchase_of) + " "
								+ PurchaseLimits.minimum + " SVC.",
								getString(R.string.ok2), "", false);
					// Clearing the field after a rejection makes the next entry start empty.
					Amount.setText("");
					hideLoading();
					}
				} else {
					showMessageDialog("SVC " + getString(R.string.purchace),
							getString(R.string.minimum_purchase_of)
							+ PurchaseLimits.minimum + " SVC.",
							getString(R.string.ok2), "", false);
					Amount.setText("");
					hideLoading();
				}
			}
		});

		ImageButton back2 = (ImageButton) findViewById(R.id.back);
		back2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button confirmPurchase = (Button) findViewById(R.id.confirm_purchase);
		confirmPurchase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The selected crypto, the account and the raw amount text go to BTC; request code
				// 1 is the one onActivityResult checks.
				Intent intent = new Intent(CryptoBuy.this, BTC.class);
				intent.putExtra("CRYPTO", cryptoSpinner.getSelectedItem()
						.toString());

				intent.putExtra("AcctMngr", accountInfo);

				String price = ((EditText) findViewById(R.id.SVCamount))
						.getText().toString();
				// Nothing is launched on an empty amount, and the background timeout stays armed.
				if (!price.equals("")) {
					// Set before finish so that the onPause which follows does not arm the
					// timeout.
					timedOut = true;
					intent.putExtra("SVC", price);
					startActivityForResult(intent, 1);
					finish();
				}
			}
		});

		hideLoading();

		// Built after the views because it needs accountInfo; onResume asks it for the balance and
		// onPause stops its refresh.
		sessionTracker = new BalancePresenter(this, accountInfo.userId,
				accountInfo.ledgerId);
		balanceRefresher = new CryptoBuyBalanceUpdater(this);
		// First balance refresh runs 1.5 s after creation.
		refreshHandler.postDelayed(balanceRefresher, 1500);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Returning to the screen cancels a timeout armed by the last pause.
		timeoutTimer.cancel();
		// Removing before reposting keeps at most one refresh from this handler queued.
		refreshHandler.removeCallbacks(balanceRefresher);
		refreshHandler.postDelayed(balanceRefresher, 1500);

		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

		sessionTracker.requestBalance();
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	   	super.onActivityResult(requestCode, resultCode, data);
	   	// Only request 1 with RESULT_OK and result "1" closes this screen and passes "1" on to its
	   	// own caller; any other outcome just clears timedOut so the next pause arms the timer
	   	// again.
	   	if (requestCode == 1){
	   		if (resultCode == Activity.RESULT_OK){
	   			if (data.getStringExtra("result").equals("1")) {
			   		Intent resultIntent = new Intent();
			   		resultIntent.putExtra("result", "1");
			   		setResult(Activity.RESULT_OK, resultIntent);
			   		finish();
	   			}
	   		}
		   	timedOut = false;
	   	}
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Arms the background timeout unless the screen has already timed out or is handing off to
		// BTC.
		if (!timedOut) {
			timeoutTimer.start();
		}
		refreshHandler.removeCallbacks(balanceRefresher);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		sessionTracker.stopRefresh();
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
		// Only the finger lifting toggles; returning true for every action consumes the whole
		// gesture on these three views.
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

	/**
	 * Shows a message dialog. With a non-empty buttonLabel, the yes button dismisses it and, if
	 * finishOnClose is true, also closes the screen; in every case the no button ends up hidden.
	 */
	public final void showMessageDialog(String title, String body,
			String buttonLabel, String returnMessage, Boolean finishOnClose) {
		final MessageDialog dialog = new MessageDialog(this);
		dialog.noText = "";
		dialog.yesText = buttonLabel;
		dialog.title = title;
		dialog.message = body;
		dialog.show();
		if (buttonLabel.equalsIgnoreCase("")) {
			Button btn = (Button) dialog.findViewById(R.id.btn_no);
			btn.setVisibility(View.INVISIBLE);
		} else {
			Button yesBtn = (Button) dialog.findViewById(R.id.btn_yes);
			yesBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (finishOnClose)
						finish();
				}
			});
		}
		Button btn = (Button) dialog.findViewById(R.id.btn_no);
		btn.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the spinner and the overlay button that the Calculate handler shows before sending a
	 * request.
	 */
	public final void hideLoading() {
		((ProgressBar) findViewById(R.id.loading)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.overlay)).setVisibility(View.INVISIBLE);
	}

	public final void showEstimate(String response) throws JSONException {
		// toPlainString avoids exponent notation, so a reply of "1E-5" shows as "0.00001"; a reply
		// that is not a number makes the BigDecimal constructor throw NumberFormatException.
		String BTCSVC = new BigDecimal(response).toPlainString();
		TextView svcamt = (TextView) findViewById(R.id.SVCamount);

		TextView txt = (TextView) findViewById(R.id.Tranlastiontxt);
		// If the reply is "0.00002", BTC is selected and the field holds "10", the note reads
		// "0.00002 (current) BTC = 10 SVC"; the amount is read from the field now, so later edits
		// show up.
		String curNoteTxt = BTCSVC + " (current) "
				+ cryptoSpinner.getSelectedItem().toString() + " = "
				+ svcamt.getText().toString() + " SVC";
		txt.setText(curNoteTxt);

		hideLoading();
	}

	// Closes the screen with result "1" once it has stayed in the background too long.
	public final class BuyTimeoutTimer extends CountDownTimer {
		public BuyTimeoutTimer(long millisInFuture, long countDownInterval) {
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
