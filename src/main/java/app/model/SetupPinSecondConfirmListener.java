package app.model;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.example.sovran.ui.account.SetupPin;
import com.sovran.sov.R;

import app.net.RequestTask;
import request.RequestBuilder;

/**
 * Second entry of a new PIN: the same PIN as the first entry is stored at the server (an empty one
 * removes it), another one shakes the button and vibrates.
 */
public final class SetupPinSecondConfirmListener implements View.OnClickListener {

    public final SetupPin pinScreen;
    public final PinDialog pinDialog;

    public SetupPinSecondConfirmListener(final SetupPin pinScreen, final PinDialog pinDialog) {
        this.pinScreen = pinScreen;
        this.pinDialog = pinDialog;
    }

    @Override
    public void onClick(final View v) {
        final EditText pinInput = pinDialog.findViewById(R.id.Pincode);
        // Trimmed before comparing, so leading or trailing spaces never reach the stored PIN.
        final String candidate = pinInput.getText().toString().trim();
        // Cleared on both outcomes, so the next entry always starts empty.
        pinInput.setText("");
        if (candidate.equals(pinScreen.newPin)) {
            pinDialog.dismiss();
            // Fields are account id, credential and PIN; if the first entry was empty, the empty
            // PIN is sent as is.
            RequestBuilder.command = "set_acct_pin|" + pinScreen.account.userId + "|" + pinScreen.account.ledgerId + "|" + candidate;
            new RequestTask(12, pinScreen).execute(RequestBuilder.build());
        } else {
            pinDialog.findViewById(R.id.cPin).startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.shake));
            final Vibrator vibrator = (Vibrator) pinScreen.getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists only from API 26 (O); older devices use the duration
            // overload, 100 ms here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationHelper.createOneShotVibration());
            } else {
                vibrator.vibrate(100L);
            }
        }
    }
}
