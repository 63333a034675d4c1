/*
 * Shows the outcome of a transfer. When the "res" extra is "TRUE", the layout image is started as
 * an animation and a success text is shown; otherwise a failure text and a cross image are shown.
 * The back button and a four-minute ResultTimer both stop any running animation, return RESULT_OK
 * with an int "result" of 0 and close the screen. resultSent records that, so onPause no longer
 * starts the timer; otherwise the timer runs while the screen is paused and is cancelled on resume
 * and on destroy.
 */
package com.example.sovran.ui.account;

import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sovran.sov.R;

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

public class TransferResult extends AppCompatActivity {
    public ResultTimer timer = null;
    public ImageView resultImage = null;
    public AnimatedVectorDrawable vectorDrawable = null;
    public AnimatedVectorDrawableCompat checkDrawable = null;
    public boolean resultSent = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_result);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        resultImage = findViewById(R.id.img_result);

        // 240000 ms countdown with one-second ticks; it is created idle and only onPause starts
        // it.
        timer = new ResultTimer(2 * 120000, 1000);
        Button b = findViewById(R.id.btnBack2);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both drawables are stopped and cleared before finish(), so no animation keeps
                // running after the screen closes.
                resultSent = true;
                Intent intent = new Intent();
                intent.putExtra("result", 0);
                setResult(RESULT_OK, intent);
                if (vectorDrawable != null) {
                    if (vectorDrawable.isRunning()) {
                        vectorDrawable.stop();
                    }
                    vectorDrawable = null;
                }
                if (checkDrawable != null) {
                    if (checkDrawable.isRunning()) {
                        checkDrawable.stop();
                    }
                    checkDrawable = null;
                }
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        String txResult = extras.getString("res");
        Drawable d = resultImage.getDrawable();
        // Only the exact, case-sensitive value "TRUE" counts as success; any other value takes the
        // failure branch, and a missing "res" extra leaves txResult null so equals throws.
        if (txResult.equals("TRUE")) {
            if (d != null) {
                if (d instanceof AnimatedVectorDrawableCompat) {
                    checkDrawable = (AnimatedVectorDrawableCompat) d;
                    checkDrawable.start();
                } else {
                    // Any drawable that is not an AnimatedVectorDrawableCompat is cast to
                    // AnimatedVectorDrawable, so the layout image must be one of these two types.
                    vectorDrawable = (AnimatedVectorDrawable) d;
                    vectorDrawable.start();
                }
                TextView t = findViewById(R.id.txtResult);
                t.setText(R.string.success);
            }
        } else {
            TextView t = findViewById(R.id.txtResult);
            t.setText(R.string.failed);
            resultImage.setImageResource(R.drawable.x_mark2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!resultSent) {
            timer.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        timer.cancel();
    }

    // Stops the animations and closes the screen once the countdown runs out
    public class ResultTimer extends CountDownTimer {
        public ResultTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // resultSent is set before finish() so the pause that follows does not start this
            // timer again.
            resultSent = true;
            Intent intent = new Intent();
            intent.putExtra("result", 0);
            setResult(RESULT_OK, intent);
            if (vectorDrawable != null) {
                if (vectorDrawable.isRunning()) {
                    vectorDrawable.stop();
                }
                vectorDrawable = null;
            }
            if (checkDrawable != null) {
                if (checkDrawable.isRunning()) {
                    checkDrawable.stop();
                }
                checkDrawable = null;
            }
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
