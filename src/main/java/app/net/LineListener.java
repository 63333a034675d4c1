package app.net;

/**
 * Called with one line; this interface fixes no format for it.
 */
public interface LineListener {
    void onLine(String line);
}
