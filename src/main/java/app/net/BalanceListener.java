package app.net;

/**
 * A single callback that takes a balance string; no format is fixed here.
 */
public interface BalanceListener {
    void onBalanceUpdated(String balance);
}
