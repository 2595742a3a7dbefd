/*
 * Stand-in for the org.insta photo filter modules (not served by any registry): t_2 is the base of
 * the 18 filters that com.garveno.client.utils.ModuleFactory constructs with a Context. Each filter
 * is one colour transform, a 4x5 RGBA matrix laid out as android.graphics.ColorMatrix's.
 */
package org.insta;

import android.graphics.Bitmap;

public abstract class t_2 {

    /** Row-major 4x5 matrix: each output channel is a weighted sum of R, G, B, A plus an offset. */
    private final float[] matrix;

    protected t_2(float[] matrix) {
        this.matrix = matrix;
    }

    /** Returns a new ARGB_8888 bitmap: the source with this filter's colour transform applied. */
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] m = matrix;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24, r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            pixels[i] = channel(m, 15, r, g, b, a) << 24 | channel(m, 0, r, g, b, a) << 16
                    | channel(m, 5, r, g, b, a) << 8 | channel(m, 10, r, g, b, a);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int channel(float[] m, int row, int r, int g, int b, int a) {
        int value = Math.round(m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 3] * a + m[row + 4]);
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /** Scales R, G and B and adds offset to each; alpha is kept. */
    static float[] scale(float r, float g, float b, float offset) {
        return new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0};
    }

    /** Saturation as ColorMatrix.setSaturation: 0 is grey, 1 the identity, above 1 stronger colour. */
    static float[] saturation(float s) {
        float ir = 0.213f * (1 - s), ig = 0.715f * (1 - s), ib = 0.072f * (1 - s);
        return new float[]{
                ir + s, ig, ib, 0, 0,
                ir, ig + s, ib, 0, 0,
                ir, ig, ib + s, 0, 0,
                0, 0, 0, 1, 0};
    }

    /** The classic sepia tone. */
    static float[] sepia() {
        return new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0};
    }

    /** The matrix that applies first, then second (second x first). */
    static float[] concat(float[] first, float[] second) {
        float[] out = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 5; col++) {
                float v = col == 4 ? second[row * 5 + 4] : 0;
                for (int k = 0; k < 4; k++) {
                    v += second[row * 5 + k] * first[k * 5 + col];
                }
                out[row * 5 + col] = v;
            }
        }
        return out;
    }
}
