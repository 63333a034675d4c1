/*
 * Holds one chunk-file result: the chunk's identifying and size fields plus an open input stream,
 * with the pack name and code passed on to ExtractionResult. All fields are final and set once in
 * the constructor.
 */
package oblanex;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public final class ChunkFileResult extends ExtractionResult {
    public final int chunkNumber;
    public final long fileSize;
    public final String sliceId;
    public final String fileName;
    public final int flags;
    public final int status;
    public final int length;
    public final long timestamp;
    public final int count;
    /**
     * Declared as a plain InputStream, but the constructor requires a
     * ParcelFileDescriptor.AutoCloseInputStream, so closing it also closes the underlying
     * descriptor.
     */
    public final InputStream stream;


    public ChunkFileResult(final int code, final String packName, final int chunkNumber, final long fileSize, final String sliceId,
                    final String fileName, final int flags, final int status, final int length,
                    final long timestamp, final int count, final ParcelFileDescriptor.AutoCloseInputStream stream) {
        // The superclass takes the pack name first and the code second, the reverse of this
        // constructor's order.
        super(packName, code);
        this.chunkNumber = chunkNumber;
        this.fileSize = fileSize;
        this.sliceId = sliceId;
        this.fileName = fileName;
        this.flags = flags;
        this.status = status;
        this.length = length;
        this.timestamp = timestamp;
        this.count = count;
        this.stream = stream;
    }
}
