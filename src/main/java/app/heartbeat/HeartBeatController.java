/*
 * Turns a key into a heartbeat code from 1 to 4. It records "seen today" for that key and for the
 * shared "fire-global" key in a HeartBeatStorage, then combines the two outcomes. The storage is
 * built lazily through a Lazy provider, so SharedPreferences are not opened until the first
 * getHeartBeatCode call.
 */
package app.heartbeat;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

public final class HeartBeatController implements HeartBeatChecker  {
    public final Provider<HeartBeatStorage> storage;
    public static final HeartBeatThreadFactory threadFactory = new HeartBeatThreadFactory();

    public HeartBeatController(Context context) {
        // The lambda runs on the first storage.get(); later calls return that same
        // HeartBeatStorage.
        this.storage = new Lazy<>(() -> new HeartBeatStorage(context));
        ExecutorService backgroundExecutor =
                new ThreadPoolExecutor(
                        0,
                        1,
                        30L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        threadFactory
                );
    }

    @Override
    public int getHeartBeatCode(String key) {
        long current = System.currentTimeMillis();
        boolean success = this.storage.get().tryRecordHeartBeat(key, current);
        HeartBeatStorage storageInstance = this.storage.get();
        // The per-key record above ran before this lock was taken, so only the global record
        // happens under the storage's monitor.
        synchronized(storageInstance) {
            boolean globalTry = storageInstance.tryRecordHeartBeat("fire-global", current);
            if (success && globalTry) {
                return 4;
            } else if (globalTry) {
                return 3;
            } else {
                // Case trace: key new today and global new gives 4; only global new gives 3; only
                // key new gives 2; neither new gives 1.
                return success ? 2 : 1;
            }
        }
    }
}
