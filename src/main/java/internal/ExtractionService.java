package internal;

import android.os.Bundle;
import android.os.RemoteException;

import oblanex.ChunkDescriptorCallback;
import oblanex.KeepAliveCallback;

/**
 * The Play Store's asset-pack extraction service; whoever runs the extraction tasks hands it in.
 */
public interface ExtractionService {

    /**
     * The answer comes through the callback, not a return value; a failed binder call throws
     * RemoteException.
     */
    void getChunkFileDescriptor(String packName, Bundle chunk, Bundle extras, ChunkDescriptorCallback callback) throws RemoteException;

    void keepAlive(String packName, Bundle extras, KeepAliveCallback callback) throws RemoteException;
}
