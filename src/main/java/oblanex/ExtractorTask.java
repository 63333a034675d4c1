/*
 * Adds no behaviour; it only passes the coordinator and callback to ExtractionTaskBase.
 */
package oblanex;

import tasks.CompletionSource;

public final class ExtractorTask extends ExtractionTaskBase {
    public ExtractorTask(final ExtractionCoordinator coordinator, final CompletionSource callback) {
        super(coordinator, callback);
    }
}
