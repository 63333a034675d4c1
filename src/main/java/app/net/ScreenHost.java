package app.net;

/**
 * Has no methods, so an implementer takes on only the type.
 */
public interface ScreenHost {
}
