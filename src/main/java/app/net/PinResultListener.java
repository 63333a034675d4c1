package app.net;

/**
 * Has no methods; implementers gain only this type.
 */
public interface PinResultListener {
}
