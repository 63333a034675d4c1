package oblanex;

/**
 * A dependency that DependencyProvider takes from its provider.
 */
public class e0_2 {
}
