package com.example.sovran.ui.login;

import androidx.lifecycle.Observer;

import viewmodel.LoginResult;

/**
 * Observes the login result LiveData, but every change leaves the screen as it is.
 */
public final class LoginResultObserver implements Observer<LoginResult> {
    @Override public void onChanged(LoginResult loginResult) {
        // Login results are not acted upon here.
    }
}
