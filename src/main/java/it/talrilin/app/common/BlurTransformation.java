package it.talrilin.app.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs an image: the bitmap is scaled down by SAMPLING, then a box
 * blur runs three times over it (rows, then columns), which comes close to a gaussian blur. The
 * radius follows the screen density, so the blur looks the same on every device. The result is
 * the smaller bitmap; the ImageView scales it back up.
 */
public class BlurTransformation implements Transformation {

    private static final int SAMPLING = 4;
    private static final int PASSES = 3;

    private final int radius;

    public BlurTransformation(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        radius = Math.max(1, Math.round(2 * density));
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = Math.max(1, source.getWidth() / SAMPLING);
        int height = Math.max(1, source.getHeight() / SAMPLING);

        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != source) {
            scaled.recycle();
        }

        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < PASSES; pass++) {
            // rows into buffer, then columns back into pixels
            boxBlur(pixels, buffer, width, height, 1, width);
            boxBlur(buffer, pixels, height, width, width, 1);
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        source.recycle();
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction. Lines are
     * lineCount lines of lineLength pixels; step is the index distance between neighbours in a
     * line and lineStep the distance between the starts of two lines. Edges repeat the end pixel.
     */
    private void boxBlur(int[] in, int[] out, int lineLength, int lineCount, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, lineLength) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < lineLength; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);

                int leaving = in[start + clamp(i - radius, lineLength) * step];
                int entering = in[start + clamp(i + radius + 1, lineLength) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }

    @Override
    public String key() {
        return "blur(radius=" + radius + ",sampling=" + SAMPLING + ")";
    }
}
