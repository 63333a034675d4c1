package app.net;

/**
 * Declares no methods, so implementing it costs nothing.
 */
public interface PinCallback {
}
