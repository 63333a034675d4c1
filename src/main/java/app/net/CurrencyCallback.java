package app.net;

/**
 * Declares no methods, so implementers gain only the type.
 */
public interface CurrencyCallback {
}
