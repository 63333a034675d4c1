/*
 * Launches LoginActivity right away, then holds the main thread for 1100 ms before finishing
 * itself. Finishing keeps the splash off the back stack.
 */
package com.example.sovran;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.sovran.ui.login.LoginActivity;

public class SplashScreen extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(SplashScreen.this, LoginActivity.class));

        try {
            Thread.sleep(1100L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // Once finished, pressing back from the login screen does not return here.
        SplashScreen.this.finish();
    }
}
