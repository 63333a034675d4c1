package oblanex;

import android.os.Bundle;

import tasks.CompletionSource;

/**
 * Receives the extraction service's answer and completes the task's completion source with it.
 */
public final class KeepAliveCallback {

    public final ExtractionCoordinator coordinator;
    public final CompletionSource source;

    public KeepAliveCallback(ExtractionCoordinator coordinator, CompletionSource source) {
        this.coordinator = coordinator;
        this.source = source;
    }

    public void onResult(Bundle result) {
        // Only the first completion is kept, so a result after an error is dropped.
        source.setResult(result);
    }

    public void onError(int errorCode) {
        // The message carries the pack name, e.g. "maps: extraction error -1".
        source.setException(new RuntimeException(coordinator.packName + ": extraction error " + errorCode));
    }
}
