package app.net;

/**
 * A marker with nothing to implement; it carries the type only.
 */
public interface PinListener {
}
