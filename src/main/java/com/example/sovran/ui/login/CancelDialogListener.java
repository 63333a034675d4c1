/*
 * Closes the two-factor PIN dialog it was built with whenever the view it is attached to is
 * clicked.
 */
package com.example.sovran.ui.login;

import android.view.View;

import app.model.TwoFAPopupDialog;

public final class CancelDialogListener implements View.OnClickListener {
    public final TwoFAPopupDialog dialog;

    public CancelDialogListener(TwoFAPopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override public void onClick(View v) {
        dialog.dismiss();
    }
}
