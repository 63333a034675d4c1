package app.context;

import android.content.Context;

/**
 * Holds the context handed out by {@link AppContextProvider}.
 */
public class AppContextHolder {

    /**
     * Fixed at construction. AppContextProvider passes the application context whenever one is
     * available.
     */
    public final Context context;

    public AppContextHolder(Context context) {
        this.context = context;
    }
}
