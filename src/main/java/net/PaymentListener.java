package net;

/**
 * An empty interface; an implementer only takes on this type.
 */
public interface PaymentListener {
}
