/*
 * Result for one slice that carries its chunk number, file size and slice id, with the pack name
 * and code passed to ExtractionResult.
 */
package oblanex;

public final class SliceStatusResult extends ExtractionResult {
    public final int chunkNumber;
    public final long fileSize;
    public final String sliceId;

    public SliceStatusResult(final int code, final String packName, final int chunkNumber, final long fileSize, final String sliceId) {
        super(packName, code);
        this.chunkNumber = chunkNumber;
        this.fileSize = fileSize;
        this.sliceId = sliceId;
    }
}
