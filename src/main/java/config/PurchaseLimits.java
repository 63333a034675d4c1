package config;

public final class PurchaseLimits {

    /**
     * The least SVC that can be bought in one purchase.
     */
    public static final double minimum = 10;
}
