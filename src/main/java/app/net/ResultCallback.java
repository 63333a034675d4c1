package app.net;

/**
 * Called with the reply string; ActionTask calls it on the UI thread.
 */
public interface ResultCallback {
    void onResult(String result);
}
