package app.model;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.example.sovran.ui.account.ScanActivity;
import com.sovran.sov.R;

/**
 * Checks the PIN typed before a transfer: the right one goes on to the amount check, a wrong one
 * shakes the button and vibrates.
 */
public final class PinConfirmListener implements View.OnClickListener {

    public final ScanActivity scanScreen;
    public final PinDialog dialog;

    public PinConfirmListener(final ScanActivity scanScreen, final PinDialog dialog) {
        this.scanScreen = scanScreen;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        final EditText pinInput = dialog.findViewById(R.id.Pincode);
        final boolean match = pinInput.getText().toString().equals(scanScreen.pin);
        // The field is cleared on both outcomes, so a retry always starts empty.
        pinInput.setText("");
        if (match) {
            dialog.dismiss();
            // The dialog is dismissed first, so it does not stay over the amount check.
            ScanActivity.confirmAmount(scanScreen);
        } else {
            dialog.findViewById(R.id.cPin).startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.shake));
            final Vibrator vibrator = (Vibrator) scanScreen.getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists only from API 26 (O); older devices use the duration
            // overload, 150 ms here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationHelper.createOneShotVibration());
            } else {
                vibrator.vibrate(150L);
            }
        }
    }
}
