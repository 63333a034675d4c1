package app.model;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.example.sovran.ui.account.SetupPin;
import com.sovran.sov.R;

/**
 * Checks the entered PIN against the setup screen's stored pin before the next setup step.
 */
public final class SetupPinConfirmListener implements View.OnClickListener {

    public final SetupPin pinScreen;
    public final PinDialog pinDialog;

    public SetupPinConfirmListener(final SetupPin pinScreen, final PinDialog pinDialog) {
        this.pinScreen = pinScreen;
        this.pinDialog = pinDialog;
    }

    @Override
    public void onClick(final View v) {
        final EditText pinInput = pinDialog.findViewById(R.id.Pincode);
        final String candidate = pinInput.getText().toString();
        final SetupPin context = pinScreen;

        // Compared before the field is cleared. If the stored pin is null, nothing matches.
        final boolean match = candidate.equals(context.pin);
        // Cleared on both paths, so every attempt starts from an empty field.
        pinInput.setText("");

        if (match) {
            pinDialog.dismiss();
            // The next setup dialog opens only after this one is dismissed.
            pinScreen.showPinSetupDialog();
        } else {
            final Animation shake = AnimationUtils.loadAnimation(v.getContext(), R.anim.shake);
            final Button submitBtn = pinDialog.findViewById(R.id.cPin);
            submitBtn.startAnimation(shake);
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // VibrationEffect exists only from API 26. Older devices use vibrate(long) at 100 ms,
            // while newer ones get the helper's 150 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationHelper.createOneShotVibration());
            } else {
                vibrator.vibrate(100L);
            }
        }
    }
}
