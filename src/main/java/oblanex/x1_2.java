package oblanex;

import dagger.Lazy;

/**
 * What DependencyProvider builds from its dependencies.
 */
public final class x1_2 {

    public final u_2 balance;
    /**
     * Held lazily: the value is obtained only when get() is first called.
     */
    public final Lazy<Object> price;
    public final r_2 rate;
    public final Lazy<Object> settings;

    public x1_2(u_2 balance, Lazy<Object> price, r_2 rate, Lazy<Object> settings) {
        this.balance = balance;
        this.price = price;
        this.rate = rate;
        this.settings = settings;
    }
}
