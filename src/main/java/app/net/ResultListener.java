package app.net;

/**
 * An empty interface; implementing it requires no methods.
 */
public interface ResultListener {
}
