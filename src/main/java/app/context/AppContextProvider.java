package app.context;

import android.content.Context;

/**
 * A provider of a shared {@link AppContextHolder} that uses the application context when possible.
 */
public final class AppContextProvider {

    public static final AppContextProvider INSTANCE = new AppContextProvider();

    public AppContextHolder holder = null;

    /**
     * Return the shared holder, creating it on first use.
     * Uses application context when it is available, otherwise uses original.
     *
     * @param context the context whose application context will be held if available
     */
    public static AppContextHolder get(Context context) {
        // Locking on INSTANCE makes the null check and the creation one step, so concurrent
        // callers all receive the same holder.
        synchronized (AppContextProvider.INSTANCE) {
            if (AppContextProvider.INSTANCE.holder == null) {
                // Only the first caller's context is kept. Contexts passed after the holder exists
                // have no effect.
                Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                AppContextProvider.INSTANCE.holder = new AppContextHolder(appContext);
            }
            return AppContextProvider.INSTANCE.holder;
        }
    }

}
