package app.net;

/**
 * An empty marker interface; it requires no methods of implementers.
 */
public interface NotificationResponseListener {
}
