package app.net;

/**
 * A marker with no methods; implementing it adds no obligation.
 */
public interface ResponseListener {
}
