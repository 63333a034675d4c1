package viewmodel;

import android.view.View;
import android.widget.EditText;

import com.example.sovran.ui.login.LoginActivity;
import com.sovran.sov.R;

import app.model.PinDialog;
import app.net.ApiTask;
import request.RequestBuilder;

/**
 * Signs in with the user name and the PIN typed in the dialog; the reply goes to loginWithPin.
 */
public final class PinSubmitListener implements View.OnClickListener {

    public final LoginActivity loginScreen;
    public final PinDialog pinDialog;

    public PinSubmitListener(final LoginActivity loginScreen, final PinDialog pinDialog) {
        this.loginScreen = loginScreen;
        this.pinDialog = pinDialog;
    }

    @Override
    public void onClick(final View view) {
        final EditText pinInput = pinDialog.findViewById(R.id.Pincode);
        // Trimmed, so spaces around the PIN are not sent.
        final String pin = pinInput.getText().toString().trim();
        pinDialog.dismiss();
        loginScreen.showLoading();
        // The form is pin_login|user|pin; build() reads this shared field, so it must be set
        // first.
        RequestBuilder.command = "pin_login|" + loginScreen.usernameInput.getText().toString() + "|" + pin;
        // The dialog is already dismissed and loading shown before the request leaves.
        new ApiTask(4, loginScreen).execute(RequestBuilder.build());
    }
}
