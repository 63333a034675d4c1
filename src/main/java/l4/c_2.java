package l4;

/**
 * A dependency that DependencyProvider takes from its provider.
 */
public class c_2 {
}
