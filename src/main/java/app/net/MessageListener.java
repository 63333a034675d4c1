package app.net;

/**
 * Called with one message string; no format is defined here.
 */
public interface MessageListener {
    void onMessage(String message);
}
