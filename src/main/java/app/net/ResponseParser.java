package app.net;

/**
 * Called with the whole response string; parsing is left to the implementer.
 */
public interface ResponseParser {
    void parseResponse(String response);
}
