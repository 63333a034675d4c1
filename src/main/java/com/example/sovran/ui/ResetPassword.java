/*
 * Password reset form. The submit button's click handling goes to ResetClickListener, which gets
 * this activity. Any result delivered to onResult shows a fixed success dialog, and its OK button
 * closes the screen.
 */
package com.example.sovran.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import dialog.MessageDialog;
import dialog.ResetClickListener;
import app.net.ResultCallback;

import com.sovran.sov.R;

public class ResetPassword extends AppCompatActivity implements ResultCallback {

    public static final int REQUEST_CODE = 0;
    public EditText email = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        email = (EditText) findViewById(R.id.email);

        Button mSubmit = (Button) findViewById(R.id.btnPassReset);
        // The listener receives the whole activity, which is also the ResultCallback whose
        // onResult reports the outcome.
        mSubmit.setOnClickListener(new ResetClickListener(this));


    }

    @Override
    public void onResult(String result) {
        // The result text is not inspected, so any response shows the same success message and the
        // screen closes on OK.
        showDialog("Password Reset", "A password reset link was sent to the provided email", "OK", "", true);
    }

    public void showDialog(String title, String message, String button1text, String link, Boolean finish) {
        final MessageDialog dialog = new MessageDialog(this);

        dialog.noText = "";
        // The yes label is always "OK"; the button1text argument is not read.
        dialog.yesText = "OK";

        dialog.title = title;
        dialog.message = message;

        // The buttons are looked up after show(), once the dialog's layout is in place.
        dialog.show();
        Button yesBtn = (Button) dialog.findViewById(R.id.btn_yes);
        ((Button) dialog.findViewById(R.id.btn_no)).setVisibility(View.INVISIBLE);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // finish is a Boolean, so a null value would throw on unboxing here.
                if(finish){
                    ResetPassword.this.finish();
                }

            }
        });
    }
}
