package app.net;

/**
 * Declares nothing, so implementers owe no methods.
 */
public interface ToggleListener {
}
