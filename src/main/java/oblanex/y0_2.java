package oblanex;

/**
 * A dependency that DependencyProvider takes from its provider.
 */
public class y0_2 {
}
