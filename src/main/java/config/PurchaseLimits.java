package config;

/**
 * Holds only constants; the purchase minimum is a whole number of SVC.
 */
public final class PurchaseLimits {

    /**
     * The least SVC that can be bought in one purchase.
     */
    public static final int minimum = 10;
}
