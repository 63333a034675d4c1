package com.google.android.play.core.assetpacks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import oblanex.ForegroundServiceBinder;

/**
 * The service that keeps an asset-pack extraction in the foreground; clients in this process bind
 * to it directly.
 */
public class ExtractionForegroundService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder that holds this service for callers in the same process.
        return new ForegroundServiceBinder(this);
    }
}
