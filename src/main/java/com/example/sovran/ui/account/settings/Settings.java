/*
 * Shows the account settings menu. Each button opens a settings screen for the account passed in
 * under the "AcctMngr" extra, opens a web page in an external app, or asks whether to log off.
 * Child screens are started with request code 1. The launchingChild flag is set before each launch
 * so that onPause does not start the idle timer while that child is in front. onPause starts a
 * four-minute countdown, onResume cancels it, and when it runs out the screen closes. A child that
 * returns RESULT_OK with result "1" makes this screen return the same result and finish, which
 * passes the signal on to whatever started it.
 */
package com.example.sovran.ui.account.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.model.AccountInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.example.sovran.ui.account.AntiPhish;
import com.example.sovran.ui.account.ChangePass;
import com.example.sovran.ui.account.Currency;
import com.example.sovran.ui.account.Fees;
import com.example.sovran.ui.account.Language;
import com.example.sovran.ui.account.Notifications;
import com.example.sovran.ui.account.Privacy;
import com.example.sovran.ui.account.Referral;
import com.example.sovran.ui.account.SetupPin;
import com.example.sovran.ui.account.Status;
import com.example.sovran.ui.account.Terms;
import com.example.sovran.ui.account.TwoFA;
import com.sovran.sov.R;

import dialog.MessageDialog;

import app.model.ConfirmationDialogDismissListener;
import listeners.YesClickListener;

public class Settings extends AppCompatActivity {
	public static final int ZERO_CODE = 000;
	/**
	 * Account read from the launching intent in onCreate and handed unchanged to every child
	 * screen under the same "AcctMngr" key.
	 */
	public AccountInfo account=null;

	public CountDownTimer idleTimer=null;

	/**
	 * True from the moment a child screen is launched until onActivityResult sees request code 1.
	 * While it is true, onPause leaves the idle timer stopped.
	 */
	public boolean launchingChild=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		getSupportActionBar().hide();
		// The key must match the one the caller used. If the extra is absent, getParcelableExtra
		// returns null and that null is passed on to every child.
		AccountInfo aMngr = (AccountInfo) getIntent().getParcelableExtra(
				"AcctMngr");
		account=aMngr;
		TextView tBack = (TextView) findViewById(R.id.tvBack);
		tBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Settings.this.finish();
			
			}
		});

		// Closes the screen after four minutes in the background
		idleTimer = new CountDownTimer(240000, 1000) {
			// Ticks arrive once per second and are ignored; only the end of the 240000 ms
			// countdown matters.
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				
				Settings.this.finish();
				
			}
		};
		// The timer is only built here. Cancelling a timer that never started does nothing, so
		// counting begins only when onPause calls start().
		idleTimer.cancel();

		//The back button at the headder bar
		ImageButton backbtn = (ImageButton) findViewById(R.id.back);

		// This button and the "tvBack" text both close the screen directly, without the log-off
		// prompt that the system back key shows.
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Settings.this.finish();
			
				
			}
		});
		
		ImageButton btnSignOut = (ImageButton) findViewById(R.id.btnLogoff);

		btnSignOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String title = getResources()
						.getString(R.string.logoff);
				final String message = getResources().getString(
						R.string.confirm_logoff);
				String replyLeft = getResources()
						.getString(R.string.yes);
				String replyRight = getResources().getString(
						R.string.no);

				final Boolean wantToCloseDialog = true;

				// The text fields are filled in before show(), and the buttons are looked up
				// afterwards from the shown dialog.
				MessageDialog md = new MessageDialog(Settings.this);

				md.noText = replyRight;

				md.yesText = replyLeft;

				md.title = title;
				md.message = message;
				md.show();

				if (replyLeft.equalsIgnoreCase("")) {
					Button yes = (Button) md.findViewById(R.id.btn_no);

					yes.setVisibility(View.INVISIBLE);
				} else {
					((Button) md.findViewById(R.id.btn_yes))
							.setOnClickListener(new YesClickListener(
									Settings.this, md,
									wantToCloseDialog));
				}

				// An empty label hides the No button instead of giving it a listener.
				if (replyRight.equalsIgnoreCase("")) {
					Button yes = (Button) md.findViewById(R.id.btn_no);

					yes.setVisibility(View.INVISIBLE);
				} else {
					// if button is clicked, close the custom dialog
					((Button) md.findViewById(R.id.btn_no))
							.setOnClickListener(new ConfirmationDialogDismissListener(md));
				}
			}
		});

		//The Currency Button
		ImageButton currency = (ImageButton) findViewById(R.id.paymentCurrency);

		currency.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before launching so that the onPause which follows does not start the idle
				// timer. Request code 1 routes the child's answer to onActivityResult.
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						Currency.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);
			}
		});

		//The language Button
		ImageButton lang = (ImageButton) findViewById(R.id.sLanguage);

		lang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same launch pattern as the currency button; every child screen below is opened
				// this way.
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						Language.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);
			}
		});

		//The privacy button
		ImageButton privacy = (ImageButton) findViewById(R.id.sPrivacy);

		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						Privacy.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);
			}
		});

		//the terms and conditions button
		ImageButton terms = (ImageButton) findViewById(R.id.sTerms);

		terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						Terms.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);
			}
		});

		ImageButton referral = (ImageButton) findViewById(R.id.sReferral);
		referral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without the flag, leaving for this screen would start the countdown, and the
				// four-minute timeout would close Settings underneath the child.
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						Referral.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);
			}
		});

		final ImageButton statusButton = (ImageButton) findViewById(R.id.sStatus);
		statusButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						Status.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);

			}
		});

		final ImageButton webButton = (ImageButton) findViewById(R.id.sWebsite);
		webButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Opens in an external app without setting launchingChild. Once this screen is
				// paused, the idle timer starts, so four minutes away from the app closes it.
				String url = "https://wallet.example/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);

			}
		});

		final ImageButton feesButton = (ImageButton) findViewById(R.id.sFees);
		feesButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						Fees.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);

			}
		});

		// The contact button
		final ImageButton contButton = (ImageButton) findViewById(R.id.sContact);
		contButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Same as the website button: the idle timer runs while the external page is open.
				String url = "https://support.wallet.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		ImageButton notif = (ImageButton) findViewById(R.id.sNotif);
		notif.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						Notifications.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);
			}
		});

		ImageButton antip = (ImageButton) findViewById(R.id.sAntiPhish);
		antip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						AntiPhish.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);
			}
		});

		ImageButton pin = (ImageButton) findViewById(R.id.sPin);
		pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						SetupPin.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);
			}
		});

		ImageButton twoFA = (ImageButton) findViewById(R.id.s2FA);
		twoFA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						TwoFA.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);
			}
		});

		ImageButton changePCode = (ImageButton) findViewById(R.id.sChangePasscode);
		changePCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchingChild = true;
				Intent nextScreen = new Intent(Settings.this,
						ChangePass.class);
				nextScreen.putExtra("AcctMngr", account);
				startActivityForResult(nextScreen, 1);
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Any result for request code 1 clears launchingChild, whether or not the child succeeded.
		if (requestCode == 1) {
			if (responseCode == RESULT_OK) {
				String referredFrom = intent.getStringExtra("result");
				
				// A "1" from a child is passed upward unchanged. For example, if Privacy finishes
				// with result "1", Settings also finishes with RESULT_OK and result "1", so its
				// own caller receives the same signal.
				if (referredFrom.equals("1")) {
					
					final Intent returnIntent = new Intent();
					returnIntent.putExtra("result", "1");
					setResult(RESULT_OK, returnIntent);
					Settings.this.finish();
		
				}
			}
			launchingChild = false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any pending countdown so that onFinish cannot call finish() after the activity is
		// destroyed.
		idleTimer.cancel();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pauses caused by launching a child screen are skipped. Every other pause, such as
		// leaving the app or opening the web pages, starts the timeout.
		if (!launchingChild) {
			idleTimer.start();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning before 240000 ms have passed stops the countdown. The next pause calls start()
		// again, which counts the full four minutes from the beginning.
		idleTimer.cancel();
		
	}

	@Override
	public void onBackPressed() {

		// Back asks the same log-off question as the sign-out button. Yes only finishes this
		// screen, and No has a null listener, so it just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getResources().getString(R.string.logoff));
		builder.setMessage(getResources().getString(
				R.string.confirm_logoff));
		builder.setPositiveButton(
				getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Settings.this.finish();

					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no), null);
		builder.show();
	}

}
