package oblanex;

/**
 * A dependency that DependencyProvider takes from its provider.
 */
public class p0_2 {
}
