package app.qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class QrEncoder {

    /**
     * The returned matrix is width by height modules; text that cannot be encoded throws
     * WriterException.
     */
    public static BitMatrix encode(String text, int width, int height) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
    }
}
