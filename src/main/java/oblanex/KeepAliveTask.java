/*
 * Sends a keep-alive call for the coordinator's pack to the remote service and routes the reply to
 * a KeepAliveCallback. A RemoteException is logged and completes callback with a wrapping
 * RuntimeException.
 */
package oblanex;

import android.os.RemoteException;

import internal.TaskBase;
import tasks.CompletionSource;

public final class KeepAliveTask extends TaskBase {
    public final ExtractionCoordinator coordinator;
    public final CompletionSource callback;

    @Override
    public final void execute() {
        try{
            coordinator.client.service.keepAlive(coordinator.packName, ExtractionCoordinator.getExtras(), new KeepAliveCallback(coordinator, callback));
        }catch (final RemoteException e) {
            ExtractionCoordinator.logger.logException(e, "keepAlive");
            callback.setException(new RuntimeException(e));
        }
    }

    /**
     * source goes to TaskBase; callback is the source completed on failure and passed to
     * KeepAliveCallback.
     */
    public KeepAliveTask(final ExtractionCoordinator coordinator, final CompletionSource source , final CompletionSource callback) {
        super(source);
        this.coordinator = coordinator;
        this.callback = callback;
    }
}
