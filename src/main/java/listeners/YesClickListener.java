package listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.sovran.ui.account.settings.Settings;

import dialog.MessageDialog;

/**
 * Confirms signing out: closes Settings with result "1", which the screens below it pass on down
 * to the login.
 */
public final class YesClickListener implements View.OnClickListener {

    public final Settings settings;
    public final MessageDialog dialog;
    public final Boolean closeDialog;

    public YesClickListener(final Settings settings, final MessageDialog dialog, final Boolean closeDialog) {
        this.settings = settings;
        this.dialog = dialog;
        this.closeDialog = closeDialog;
    }

    @Override
    public void onClick(final View view) {
        // When closeDialog is false, the dialog stays open while Settings finishes.
        if (closeDialog) {
            dialog.dismiss();
        }
        final Intent data = new Intent();
        data.putExtra("result", "1");
        // setResult must come before finish, or the caller gets no data back.
        settings.setResult(Activity.RESULT_OK, data);
        settings.finish();
    }
}
