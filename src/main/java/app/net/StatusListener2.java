package app.net;

/**
 * An empty marker interface with nothing to implement.
 */
public interface StatusListener2 {
}
