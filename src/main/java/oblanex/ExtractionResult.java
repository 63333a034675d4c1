package oblanex;

/**
 * What the extraction service reports for a pack, with its status code.
 */
public abstract class ExtractionResult {

    public final String packName;
    /**
     * The status code as the service reports it; nothing here interprets it.
     */
    public final int code;

    public ExtractionResult(String packName, int code) {
        this.packName = packName;
        this.code = code;
    }
}
