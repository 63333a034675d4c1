package oblanex;

/**
 * An extraction dependency handed over by its provider.
 */
public class ChunkStore {
}
