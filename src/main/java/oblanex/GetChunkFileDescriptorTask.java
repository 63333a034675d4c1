/*
 * When executed, requests a file descriptor for one chunk of a slice from the remote extraction
 * service. execute packs the session, module, slice and chunk identifiers into a Bundle and sends
 * it with the pack name and shared extras. The reply goes to a ChunkDescriptorCallback built from
 * the coordinator and callback. A RemoteException is logged and completes callback with a
 * RuntimeException that wraps it.
 */
package oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import internal.ExtractionService;
import internal.TaskBase;
import tasks.CompletionSource;

public final class GetChunkFileDescriptorTask extends TaskBase {
    public final ExtractionCoordinator coordinator;
    public final int sessionId;
    public final String moduleName;
    public final String sliceId;
    public final int chunkNumber;
    public final CompletionSource callback;

    @Override
    public final void execute() {
        try{
            // Takes the service from coordinator.components, unlike KeepAliveTask, which goes
            // through coordinator.client.
            final ExtractionService service = coordinator.components.service;
            final String packName = coordinator.packName;
            final Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            bundle.putString("module_name", moduleName);
            bundle.putString("slice_id", sliceId);
            bundle.putInt("chunk_number", chunkNumber);
            service.getChunkFileDescriptor(packName,
                    bundle,
                    ExtractionCoordinator.getExtras(),
                    new ChunkDescriptorCallback(coordinator,callback));

        }catch(final RemoteException e){
            ExtractionCoordinator.logger.logError("getChunkFileDescriptor(%s, %s, %d, session=%d)", moduleName,sliceId,chunkNumber,sessionId);
            // Nothing else completes callback once the binder call has thrown, so without this
            // line anyone waiting on it would never get an answer.
            callback.setException(new RuntimeException(e));
        }
    }

    /**
     * completionSource goes to TaskBase, while callback is the source completed on failure and
     * handed to ChunkDescriptorCallback.
     */
    public GetChunkFileDescriptorTask(final ExtractionCoordinator coordinator, final CompletionSource completionSource, final int sessionId, final String moduleName, final String sliceId, final int chunkNumber, final CompletionSource callback){
        super(completionSource);
        this.coordinator = coordinator;
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.callback = callback;
    }
}
