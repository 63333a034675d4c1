package oblanex;

import android.os.Bundle;
import android.util.Log;

/**
 * One asset pack's extraction: its name and the service clients that its tasks call.
 */
public final class ExtractionCoordinator {

    public static final Logger logger = new Logger();

    public final String packName;
    public final ServiceClient components;
    public final ServiceClient client;

    public ExtractionCoordinator(String packName, ServiceClient components, ServiceClient client) {
        this.packName = packName;
        this.components = components;
        this.client = client;
    }

    /**
     * The options sent with every service call.
     */
    public static Bundle getExtras() {
        // Returns a new empty Bundle on every call, so changes made for one call never reach
        // another.
        return new Bundle();
    }

    public static final class Logger {

        public void logError(String format, Object... args) {
            // String.format throws when the format and its arguments disagree, so every format
            // string must match its arguments.
            Log.e("AssetPacks", String.format(format, args));
        }

        public void logException(Throwable error, String call) {
            Log.e("AssetPacks", call, error);
        }
    }
}
