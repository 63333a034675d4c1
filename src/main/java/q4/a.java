package q4;

/**
 * A dependency that DependencyProvider takes from its provider.
 */
public class a {
}
