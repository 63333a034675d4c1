package dialog;

import android.view.View;

import com.example.sovran.ui.ResetPassword;

import app.net.ActionTask;
import request.RequestBuilder;

/**
 * Asks the server to send a password reset link to the e-mail typed on the screen.
 */
public final class ResetClickListener implements View.OnClickListener {

    public final ResetPassword resetScreen;

    public ResetClickListener(final ResetPassword resetScreen) {
        this.resetScreen = resetScreen;
    }

    @Override
    public void onClick(final View view) {
        // The address is only trimmed here; the reply for mode 0 goes to the reset screen's
        // onResult.
        RequestBuilder.command = "reset_pass|" + resetScreen.email.getText().toString().trim();
        new ActionTask(resetScreen, 0).execute(RequestBuilder.build());
    }
}
