package app.net;

/**
 * Declares nothing, so implementing it requires no methods.
 */
public interface ReadyListener {
}
