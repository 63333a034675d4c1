package app.net;

/**
 * Has no methods; it serves only as a type to implement.
 */
public interface DialogCallback {
}
