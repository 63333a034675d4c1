package oblanex;

import tasks.CompletionSource;

/**
 * An extraction task for a pack, which reports through its callback.
 */
public class ExtractionTaskBase {

    public final ExtractionCoordinator coordinator;
    /**
     * Completed with the task's outcome; once completed, later results and errors are ignored.
     */
    public final CompletionSource callback;

    public ExtractionTaskBase(ExtractionCoordinator coordinator, CompletionSource callback) {
        this.coordinator = coordinator;
        this.callback = callback;
    }
}
