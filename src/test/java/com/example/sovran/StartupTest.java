package com.example.sovran;

import android.content.Intent;
import android.widget.EditText;

import com.example.sovran.ui.login.LoginActivity;
import com.sovran.sov.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartupTest extends LedgerTest {

    @Test
    public void splashOpensTheLoginForm() {
        SplashScreen splash = launch(SplashScreen.class, new Intent());
        Intent next = started(splash);
        // The splash screen must hand over to the login screen.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Launched with the intent the splash started, extras included.
        LoginActivity login = launch(LoginActivity.class, next);
        await(() -> login.versionChecked);
        assertTrue(login.findViewById(R.id.username) instanceof EditText);
    }
}
