package com.example.sovran.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import request.RequestBuilder;

import dialog.MessageDialog;

import app.model.ChangePassBalanceUpdater;

import app.model.AccountInfo;

import app.net.ActionTask;
import app.net.BalancePresenter;
import app.net.ResultCallback;

/**
 * Change-password screen. It checks the three fields locally and then sends a single change
 * request.
 */
public class ChangePass extends AppCompatActivity implements View.OnTouchListener, ResultCallback {

    public TextView hideShowLabel = null;

    public TextView balanceActual = null;
    public TextView balanceFake = null;

    public ChangePassBalanceUpdater refreshTask = null;
    public final Handler handler = new Handler();

    public CountDownTimer expiryTimer = null;

    public boolean timedOut = false;

    public AccountInfo account = null;
    
    public BalancePresenter sessionMonitor = null;

    @Override
    public final void onResult(final String message) {
        // Only a reply of exactly "SUCCESS", after trimming, counts as success. Any other reply,
        // including an empty one, shows the failure dialog.
        boolean success = (message.trim().equals("SUCCESS"));

        if (success) {
        	// Boolean.TRUE means OK closes this screen with result "1". The fields are cleared so
        	// the passwords do not stay on screen.
        	showDialog("Change Password","Successfully changed password. Please login again.","OK","", Boolean.TRUE);
            
            ((TextView)findViewById(R.id.cPass)).setText("");
            ((TextView)findViewById(R.id.nPass)).setText("");
            ((TextView)findViewById(R.id.CNPass)).setText("");
            
            account.ledgerId = ((TextView) findViewById(R.id.CNPass)).getText().toString();           

        } else {
        	// Boolean.FALSE leaves the screen open so the user can try again.
        	showDialog("Change Password","Could not change password.","OK","", Boolean.FALSE);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_password);

        getSupportActionBar().hide();
        account = getIntent().getParcelableExtra("AcctMngr");

        balanceActual = ((TextView) findViewById(R.id.txtBalanceActual));
        balanceFake = ((TextView) findViewById(R.id.txtBalanceFake));

        hideShowLabel = ((TextView) findViewById(R.id.txtHideShow));
        
        hideShowLabel.setText(
        		getResources().getString(R.string.action_tap_to_show));

        hideShowLabel.setOnTouchListener(this);
        balanceActual.setOnTouchListener(this);

        balanceActual.setVisibility(View.INVISIBLE);

        balanceFake = ((TextView) findViewById(R.id.txtBalanceFake));

        balanceFake.setVisibility(View.VISIBLE);
        balanceFake.setOnTouchListener(this);

        ((TextView) findViewById(R.id.tvBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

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

        ((TextView) findViewById(R.id.txtPay)).setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.submitPass)).setOnClickListener(new Button.OnClickListener() {
        	 @Override
             public void onClick(final View v) {

        		 String currPass = ((TextView)findViewById(R.id.cPass)).getText().toString().trim();
    			 String nPass = ((TextView)findViewById(R.id.nPass)).getText().toString().trim();
     			 String cNPass = ((TextView)findViewById(R.id.CNPass)).getText().toString().trim();
    			 
    			 // The checks run in order and the first failure stops the submit. The values are
    			 // trimmed, so whitespace-only input counts as empty.
    			 if (currPass.equals("") ||
    					 nPass.equals("") || 
    					 cNPass.equals("")) {
    				 showDialog("New Password", "All fields are required.","OK","", Boolean.FALSE);
    				 return;
    			 }
    			 
    			 // Length is counted after trimming. For example, " abc1234 " is 7 characters and
    			 // is rejected.
    			 if (nPass.length() < 8 ||
    					 cNPass.length() < 8) {
    				 showDialog("New Password", "New password must be a minimum of 8 characters.","OK","", Boolean.FALSE);
    				 return;
    			 }

    			 if (!nPass.equals(cNPass)) {
    				 showDialog("New Password", "New password does not match confirm.","OK","", Boolean.FALSE);
    				 return;
    			 }
    			 
    			// The request has six "|"-separated fields: change_pass, userId, ledgerId,
    			// current, new and confirm.
    			String sendMessage = "change_pass|" + account.userId+"|"+account.ledgerId;
    			sendMessage += ("|" + currPass+"|"+nPass);
    			sendMessage += ("|"+cNPass);
    			RequestBuilder.command = sendMessage;
    			String sendableStr = RequestBuilder.build();
    			
   			 	// The request runs off the main thread, and its reply comes back through onResult.
   			 	new ActionTask(ChangePass.this, 2).execute(new String[]{sendableStr});
    			
   			} 
             
           });
        sessionMonitor = new BalancePresenter(this, account.userId,account.ledgerId);
		
        refreshTask = new ChangePassBalanceUpdater(this);
        handler.postDelayed(refreshTask, 1500);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        expiryTimer.cancel();
    }

    @Override
    public final void onPause() {
        super.onPause();

        // The timer starts only if this pause is not part of a timed-out close. onResume cancels
        // it.
        if (!timedOut) {
            expiryTimer.start();
        }

        handler.removeCallbacks(refreshTask);

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
    }

    @Override
    public final void onResume() {
        super.onResume();

        expiryTimer.cancel();

        // The task is removed before it is posted, so repeated resumes never queue it twice.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1500);

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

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
    
    // The button labels are fixed; yesLabel and noLabel are not used.
    public final void showDialog(String title, String message, String yesLabel, String noLabel, Boolean finishParent) {
		MessageDialog d = new MessageDialog(this);
		d.noText = "";
		d.yesText = "OK";
		d.title = title;
		d.message = message;
		d.show();

		final Activity self = this;
		// This value is unboxed when OK is tapped, so it must not be null.
		final Boolean finishOnClose = finishParent;
		final MessageDialog dialog = d;

		Button yes = (Button)d.findViewById(R.id.btn_yes);
		Button no = (Button)d.findViewById(R.id.btn_no);

		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				if (finishOnClose) {
					Intent intent = new Intent();
					intent.putExtra("result", "1");
					self.setResult(Activity.RESULT_OK, intent);
					self.finish();
				}
			}
		});
		// The No button is hidden, so OK is the only way to close the dialog. INVISIBLE keeps its
		// layout space.
		no.setVisibility(View.INVISIBLE);
	}
}
