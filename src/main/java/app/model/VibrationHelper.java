package app.model;

import android.content.Context;
import android.content.Intent;
import android.os.VibrationEffect;

public final class VibrationHelper {

    // 150 ms at the default amplitude
    public static VibrationEffect createOneShotVibration() {
        // -1 is VibrationEffect.DEFAULT_AMPLITUDE. This API exists only from API 26, so callers
        // must check the version first.
        return VibrationEffect.createOneShot(150L, -1);
    }

    /**
     * startForegroundService needs API 26 or newer, and the started service must call
     * startForeground soon after it starts.
     */
    public static void startForegroundServiceCompat(final Context context, final Intent timerServiceIntent) {
        context.startForegroundService(timerServiceIntent);
    }
}
