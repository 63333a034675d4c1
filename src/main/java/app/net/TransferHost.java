package app.net;

/**
 * A marker interface; implementing it requires no methods at all.
 */
public interface TransferHost {
}
