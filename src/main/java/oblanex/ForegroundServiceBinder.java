/*
 * Binder holding a reference to the ExtractionForegroundService it was built with, exposed through
 * the public service field.
 */
package oblanex;

import android.os.Binder;

import com.google.android.play.core.assetpacks.ExtractionForegroundService;

public final class ForegroundServiceBinder extends Binder {
    public final ExtractionForegroundService service;

    public ForegroundServiceBinder(final ExtractionForegroundService service) {
        super();
        this.service = service;
    }
}
