/*
 * Hosts the language screen; its code wires the masked-balance toggle, two back controls and
 * session upkeep. A refresh runnable is posted 1.5 s after creation, posted again on each resume
 * and removed on pause. Pausing also arms a four-minute timer that closes the screen with result
 * "1" unless a resume cancels it first. The BalancePresenter is built from the account's user and
 * ledger ids.
 */
package com.example.sovran.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import app.model.AccountInfo;
import app.model.LanguageBalanceUpdater;
import app.net.BalancePresenter;

public class Language extends AppCompatActivity implements View.OnTouchListener {
	public TextView hideShowLabel = null;
	public TextView balanceActualView = null;
	public TextView balanceFakeView = null;

	public LanguageBalanceUpdater languageRefresher = null;
	public final Handler refreshHandler = new Handler();
	public LanguageTimeoutTimer timeoutTimer = null;
	public boolean timedOut = false;

	public AccountInfo accountInfo = null;
	public BalancePresenter sessionTracker = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language);
		
		ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);
		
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
		back.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// Four minutes (240000 ms); the one-second tick does nothing because onTick is empty.
		timeoutTimer = new LanguageTimeoutTimer(240000, 1000);

		ImageButton back2 = (ImageButton) findViewById(R.id.back);
		back2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		sessionTracker = new BalancePresenter(this,
				accountInfo.userId,
				accountInfo.ledgerId);
		languageRefresher = new LanguageBalanceUpdater(this);
		// First balance refresh runs 1.5 s after creation.
		refreshHandler.postDelayed(languageRefresher, 1500);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps the timer from calling finish on a destroyed screen.
		timeoutTimer.cancel();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Arms the background timeout unless it has already fired.
		if (!timedOut) {
			timeoutTimer.start();
		}
		refreshHandler.removeCallbacks(languageRefresher);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public final void onRestart()	{
		super.onRestart();
	}

	@Override
	public final void onResume() {
		super.onResume();
		timeoutTimer.cancel();
		// Removing before reposting keeps at most one refresh from this handler queued.
		refreshHandler.removeCallbacks(languageRefresher);
		refreshHandler.postDelayed(languageRefresher, 1500);

		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public final boolean onTouch(View view, MotionEvent me) {
		// Only the finger lifting swaps the real and masked balance; returning true consumes every
		// touch on these views.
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

	// Closes the screen with result "1" once it has stayed in the background too long.
	public final class LanguageTimeoutTimer extends CountDownTimer {
		public LanguageTimeoutTimer(long millisInFuture, long countDownInterval) {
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
