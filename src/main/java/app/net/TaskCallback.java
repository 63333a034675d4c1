package app.net;

/**
 * Has no methods; implementing it adds only this type.
 */
public interface TaskCallback {
}
