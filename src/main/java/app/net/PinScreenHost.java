package app.net;

/**
 * An empty interface; an implementing screen owes no methods.
 */
public interface PinScreenHost {
}
