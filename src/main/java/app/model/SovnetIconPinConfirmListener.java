package app.model;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.example.sovran.ui.account.SovnetIcon;
import com.sovran.sov.R;

/**
 * Checks the entered PIN on the icon screen and confirms the pending exchange on a match.
 */
public final class SovnetIconPinConfirmListener implements View.OnClickListener {

    public final PinDialog dialog;
    public final SovnetIcon iconScreen;

    public SovnetIconPinConfirmListener(final SovnetIcon iconScreen, final PinDialog dialog) {
        this.iconScreen = iconScreen;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        final EditText pinEnter = dialog.findViewById(R.id.Pincode);
        final String candidate = pinEnter.getText().toString();
        final SovnetIcon screen = iconScreen;

        // The input is captured before the field is cleared. A null stored pinCode never matches.
        final boolean match = candidate.equals(screen.pinCode);
        pinEnter.setText("");

        if (match) {
            dialog.dismiss();

            // Dismissal happens first, so confirmExchange() runs with the PIN dialog closed.
            screen.confirmExchange();
        } else {
            // On a wrong PIN, the submit button shakes and the device vibrates.
            final Animation shake = AnimationUtils.loadAnimation(view.getContext(), R.anim.shake);
            final Button submitBtn = dialog.findViewById(R.id.cPin);
            submitBtn.startAnimation(shake);
            final Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibration lasts 150 ms on every API level: the helper covers API 26 and up,
            // vibrate(long) covers older ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationHelper.createOneShotVibration());
            } else {
                vibrator.vibrate(150L);
            }
        }
    }
}
