package zenrora.facechnagerinvideo.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import zenrora.facechnagerinvideo.Global;

/**
 * The adjustments of the editing screen. Each call makes a new bitmap from the picture that was in
 * Global.bitmap when this was made, so a new value replaces the last result instead of stacking on it.
 */
public class LightenEffect {
    private final Bitmap source;

    public LightenEffect(Context context) {
        source = Global.bitmap;
    }

    /** 50 leaves the picture as it is; 0 takes 127 from each channel, 100 adds 127. */
    public Bitmap doBrightness(int progress) {
        float shift = (progress - 50) * 2.55f;
        return applyColorMatrix(new ColorMatrix(new float[]{
                1, 0, 0, 0, shift,
                0, 1, 0, 0, shift,
                0, 0, 1, 0, shift,
                0, 0, 0, 1, 0}));
    }

    /** 50 leaves the picture as it is; 0 makes it flat mid-grey, 100 doubles the distance from mid-grey. */
    public Bitmap adjustedContrast(int progress) {
        float scale = progress / 50f;
        float shift = 128 * (1 - scale);
        return applyColorMatrix(new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0}));
    }

    /** 0 is grey, 1 leaves the picture as it is, 2 is twice as saturated. */
    public Bitmap setSaturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return applyColorMatrix(matrix);
    }

    /**
     * A 3x3 kernel: each channel gains amount times the difference from its four neighbours, where
     * amount is progress / 50; 0 leaves the picture as it is. Edge pixels take themselves for the
     * neighbours that they lack.
     */
    public Bitmap sharpenImage(int progress) {
        float amount = progress / 50f;
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] sharpened = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int center = pixels[y * width + x];
                int[] neighbours = {
                        pixels[y * width + Math.max(x - 1, 0)], pixels[y * width + Math.min(x + 1, width - 1)],
                        pixels[Math.max(y - 1, 0) * width + x], pixels[Math.min(y + 1, height - 1) * width + x]};
                int color = center & 0xFF000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int value = (center >> shift) & 255;
                    int sum = 0;
                    for (int neighbour : neighbours) {
                        sum += (neighbour >> shift) & 255;
                    }
                    int result = Math.round(value + amount * (4 * value - sum));
                    color |= Math.max(0, Math.min(255, result)) << shift;
                }
                sharpened[y * width + x] = color;
            }
        }
        return Bitmap.createBitmap(sharpened, width, height, Bitmap.Config.ARGB_8888);
    }

    private Bitmap applyColorMatrix(ColorMatrix matrix) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
