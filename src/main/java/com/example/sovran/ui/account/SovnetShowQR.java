/*
 * Full-screen QR code of the current account, built from the AccountInfo parcel under AcctMngr.
 * The payload is name, number, balance, alias and currency joined by RequestBuilder, then
 * URI-encoded into a sign-in link and drawn pixel by pixel at 190 dp. A 4-minute timer runs while
 * the screen is paused; if it fires, it returns result "1" to the caller and closes. A balance
 * presenter is created and an updater runnable posted 1.5 s after creation.
 */
package com.example.sovran.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import com.sovran.sov.R;

import app.model.AccountInfo;
import app.model.SovnetShowQrBalanceUpdater;

import app.net.BalancePresenter;

import app.qr.QrEncoder;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import request.RequestBuilder;

public class SovnetShowQR extends AppCompatActivity {
    public final Handler handler = new Handler();
    public CountDownTimer	timer = null;
    /**
     * Set once the timer fires, so later pauses do not start it again.
     */
    public boolean timedOut = false;
    public AccountInfo accountInfo = null;
    public BalancePresenter sessionHelper = null;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_qr_code);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Intent intent = getIntent();
        accountInfo = intent.getParcelableExtra("AcctMngr");

        // QR code
        Context context = getApplicationContext();
        // On expiry it returns RESULT_OK with result "1", which SovnetMain treats as a signal to
        // log out.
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

        final Button vBack = (Button) findViewById(R.id.btnBack);
        // Back only finishes without setting a result, so the caller gets RESULT_CANCELED.
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            RequestBuilder.command = accountInfo.name+"|"+accountInfo.number+"|"+accountInfo.balance+"|"+accountInfo.alias+"|"+accountInfo.currency;
            // Uri.encode takes no charset name, so no checked encoding exception is thrown here.
            String url = "https://account.wallet.example/sign-in.php?p=" + Uri.encode(RequestBuilder.build());
            BitMatrix bitMatrix = QrEncoder.encode(url, Math.round(190 * context.getResources().getDisplayMetrics().density),Math.round(190 * context.getResources().getDisplayMetrics().density));
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            ImageView imageView = (ImageView) findViewById(R.id.imgQRCode);

            imageView.setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        sessionHelper = new BalancePresenter(this, accountInfo.userId, accountInfo.ledgerId);
        SovnetShowQrBalanceUpdater resetRunnable = new SovnetShowQrBalanceUpdater(this);
        handler.postDelayed(resetRunnable, 1500);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Counts down only while paused; onResume cancels it.
        if (!timedOut)
            timer.start();
        overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right );
    }

    @Override
    public final void onResume() {
        super.onResume();
        timer.cancel();
    }
}
