/*
 * Shows the terms page in an embedded WebView with the action bar hidden. A 4-minute timer runs
 * only while the screen is paused. On expiry it sets timedOut, returns RESULT_OK with result "1"
 * to the caller, and finishes; onResume cancels it.
 */
package com.example.sovran.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.sovran.sov.R;

public class Terms extends AppCompatActivity {
    public final Handler handler = new Handler();
    public CountDownTimer timer = null;
    public boolean timedOut = false;
    public WebView termsView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        termsView = findViewById(R.id.wbTerms);
        termsView.setWebViewClient(new WebViewClient()); // stay within the webview
        termsView.loadUrl("https://account.example/terms_app.php");
        termsView.setWebViewClient(new TermsWebViewClient());
        // Built stopped; onPause starts it unless it has already fired.
        timer = new CountDownTimer(240000, 1000) {
            public void onFinish() {
                timedOut = true;
                Intent intent = new Intent();
                intent.putExtra("result", "1");
                setResult(RESULT_OK, intent);
                finish();
            }
            public void onTick(long millisUntilFinished) {
            }
        };
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the timer from finishing an activity that is already gone.
        timer.cancel();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (!timedOut)
            timer.start();
        handler.removeCallbacks(null);
        overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
    }

    @Override
    public final void onResume() {
        super.onResume();
        timer.cancel();
        handler.removeCallbacks(null);
        handler.postDelayed(null, 1500);
        overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
    }
}
