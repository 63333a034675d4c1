package app.net;

/**
 * Has no methods; implementing it adds only the type.
 */
public interface NotificationCallback {
}
