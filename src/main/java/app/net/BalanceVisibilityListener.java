package app.net;

/**
 * A marker interface with no methods; implementing it adds no obligations.
 */
public interface BalanceVisibilityListener {
}
