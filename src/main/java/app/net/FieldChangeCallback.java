package app.net;

/**
 * Declares nothing; an implementer only takes on this type.
 */
public interface FieldChangeCallback {
}
