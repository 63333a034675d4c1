/*
 * Creates heartbeat worker threads, each named "heartbeat-information-executor", with default
 * settings otherwise.
 */
package app.heartbeat;

import java.util.concurrent.ThreadFactory;

public class HeartBeatThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }
}
