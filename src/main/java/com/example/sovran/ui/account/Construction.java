package com.example.sovran.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import util.AmountFormatter;

import request.RequestBuilder;

import dialog.MessageDialog;

import app.model.DialogFinishListener;
import app.model.ConstructionBalanceRefresher;

import app.net.BalanceListener;
import app.net.RequestTask;
import app.net.ResponseParser;

/**
 * Balance screen opened with "UID", "P" and "ALL" extras. It polls for updates and masks the
 * balance until tapped.
 */
public class Construction extends AppCompatActivity implements View.OnTouchListener, BalanceListener, ResponseParser {

	public TextView hideShowLabel = null;

	public TextView balanceActual = null;
	public TextView balanceFake = null;

	public String userId = "";
	public String password = "";
	public String label = "";

	public String allDetails = "";
	
	public AmountFormatter balanceLoader;
	public ConstructionBalanceRefresher poller = null;
	public final Handler handler = new Handler();

	public CountDownTimer expiryTimer = null;

	public boolean timedOut = false;

	@Override
	public final void parseResponse(String message) {
		// A reply containing "|" is treated as a balance, and its first field is shown. Any other
		// reply shows an error dialog that leaves this screen open.
		if (message.indexOf("|") > -1) {
			String[] res = message.split("\\|");
			label = res[0];
			balanceActual.setText(label);
		} else {
			Boolean finishParent = Boolean.FALSE;
			MessageDialog dialog = new MessageDialog(this);
			dialog.noText = "";
			dialog.yesText = "OK";
			dialog.title = "Error";
			dialog.message = "Could not retrieve balance.";
			dialog.show();
			((Button) dialog.findViewById(R.id.btn_yes)).setOnClickListener(new DialogFinishListener(this, dialog, finishParent));
			((Button) dialog.findViewById(R.id.btn_no)).setVisibility(View.INVISIBLE);
		}		
	}

	@Override
	public final void onBalanceUpdated(final String balance) {

		
		// A follow-up request is sent only for a non-empty balance other than "0".
		if ((!balance.isEmpty()) &&
				(!balance.equals("0"))) {
			
			// These credentials are the ones onCreate parsed from "ALL", not the original extras.
			String sendMessage = "bal2|" + userId+"|"+password;
			RequestBuilder.command = sendMessage;
			String sendableStr = RequestBuilder.build();

			new RequestTask(3, this).execute(new String[]{sendableStr});
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.construction);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.hide();
		}

		userId = getIntent().getStringExtra("UID");
		password = getIntent().getStringExtra("P");

		balanceLoader = new AmountFormatter(getApplicationContext());

		balanceActual = ((TextView) findViewById(R.id.txtBalanceActual));
		balanceFake = ((TextView) findViewById(R.id.txtBalanceFake));

		hideShowLabel = ((TextView) findViewById(R.id.txtHideShow));

		hideShowLabel.setText("tap to show");

		hideShowLabel.setOnTouchListener(this);
		balanceActual.setOnTouchListener(this);

		balanceActual.setVisibility(View.INVISIBLE);

		balanceFake = ((TextView) findViewById(R.id.txtBalanceFake));

		balanceFake.setVisibility(View.VISIBLE);
		balanceFake.setOnTouchListener(this);

		// Closes the screen with result "1" once the inactivity time has run out.
		expiryTimer = new CountDownTimer(240000, 1000) {

			@Override
			public void onFinish() {
				timedOut = true;

				Intent intent = new Intent();
				intent.putExtra("result", "1");
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};

		((ImageButton) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The first request uses the "UID" and "P" extras, before "ALL" is parsed and replaces
		// them.
		RequestBuilder.command = ("bal|" + userId+"|"+password);
		String sendableStr = RequestBuilder.build();

		new RequestTask(3, this).execute(new String[]{sendableStr});
		
        poller = new ConstructionBalanceRefresher(this);
        handler.postDelayed(poller, 1500);
        
        allDetails = getIntent().getExtras().getString("ALL");
        String[] parts = allDetails.split("\\|");
        
        // A five-field "ALL" gets userId and password appended. For example, "a|b|c|d|e" becomes
        // "a|b|c|d|e|uid|pw". That gives seven fields, so parts[6] exists. Any other count below
        // seven throws at that index.
        if(parts.length==5){
        	allDetails = allDetails+"|"+userId+"|"+password;
        	parts = allDetails.split("\\|");
        }
        	
		String secondRow = parts[1];
		String firstRow = parts[0];
		
		// The label comes from the seventh field, and parseResponse overwrites it when a balance
		// arrives.
		label = parts[6];
		String thirdRow = parts[2];
		userId = parts[3];
		password = parts[4];
		
	}

	@Override
	public final void onPause() {
		super.onPause();

		// The timer starts only if this pause is not part of a timed-out close. onResume cancels
		// it.
		if (!timedOut) {
			expiryTimer.start();
		}

		handler.removeCallbacks(poller);

		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps onFinish from running on a destroyed activity.
		expiryTimer.cancel();
	}

	@Override
	public final void onResume() {
		super.onResume();

		expiryTimer.cancel();

		handler.removeCallbacks(poller);
		handler.postDelayed(poller, 1500);

		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {

		// The toggle happens only on ACTION_UP, and returning true consumes the whole gesture.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			if (balanceActual.getVisibility() == View.INVISIBLE) {
				balanceActual.setVisibility(View.VISIBLE);
				hideShowLabel.setText(getResources().getString(R.string.action_tap_to_hide));
				balanceFake.setVisibility(View.INVISIBLE);
			} else {
				balanceActual.setVisibility(View.INVISIBLE);

				balanceFake.setVisibility(View.VISIBLE);
				hideShowLabel.setText(getResources().getString(R.string.action_tap_to_show));
			}
		}
		return true; 
	}
}
