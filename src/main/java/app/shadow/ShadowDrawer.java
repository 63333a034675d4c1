/*
 * Sets up the paints and colours used to draw an ambient shadow: black at three fading alpha
 * levels, a dithered fill paint, a copy of it for corners, and a paint in the starting shadow
 * colour. Static colour and stop arrays of three and four entries are shared by every instance.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {
    /**
     * Each colour array has the same length as its stop array and starts as all zeros.
     */
    public static final int[] shadowColors3 = new int[3];
    public static final float[] shadowStops3 = new float[]{0.0F, 0.5F, 1.0F};
    public static final int[] shadowColors4 = new int[4];
    /**
     * The first two stops are both 0, so the first two colours sit at the same offset.
     */
    public static final float[] shadowStops4 = new float[]{0.0F, 0.0F, 0.5F, 1.0F};

    public final Path path = new Path();

    public int ambientStartColor;
    public int ambientMiddleColor;
    public int ambientEndColor;

    public final Paint fillPaint;
    public final Paint cornerPaint;
    public final Paint shadowPaint;

    public ShadowDrawer() {
        // Alpha 68 of 255 is roughly 27% opaque black; the middle and end colours fade to about 8%
        // and to fully transparent.
        ambientStartColor = ColorUtils.setAlphaComponent(Color.BLACK, 68);
        ambientMiddleColor = ColorUtils.setAlphaComponent(Color.BLACK, 20);
        ambientEndColor = ColorUtils.setAlphaComponent(Color.BLACK, 0);
        fillPaint = new Paint(Paint.DITHER_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        shadowPaint = new Paint();
        shadowPaint.setColor(ambientStartColor);
        // Copies fillPaint's settings as they are now, so it starts as a dithered fill paint;
        // later changes to either paint do not carry over.
        cornerPaint = new Paint(fillPaint);
    }
}
