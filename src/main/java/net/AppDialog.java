package net;

/**
 * A marker with no methods; implementing it requires nothing.
 */
public interface AppDialog {
}
