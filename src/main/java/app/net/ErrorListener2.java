package app.net;

/**
 * An empty interface; implementing it requires no methods at all.
 */
public interface ErrorListener2 {
}
