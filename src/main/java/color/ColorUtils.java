/*
 * Composites two ARGB colors with the standard "over" rule, color1 drawn on top of color2, and
 * replaces a color's alpha byte. All the math is integer work on channels from 0 to 255.
 */
package color;

import android.graphics.Color;

public final class ColorUtils {

  private static final ThreadLocal<double[]> blendBuffer = new ThreadLocal<>();

  public static int blend(int color1, int color2) {
    int alpha2 = Color.alpha(color2);
    int alpha1 = Color.alpha(color1);
    int combinedAlpha = combinedAlpha(alpha1, alpha2);
    int combinedRed = blendChannel(Color.red(color1), alpha1,
        Color.red(color2), alpha2, combinedAlpha);
    int combinedGreen = blendChannel(Color.green(color1), alpha1,
        Color.green(color2), alpha2, combinedAlpha);
    int combinedBlue = blendChannel(Color.blue(color1), alpha1,
        Color.blue(color2), alpha2, combinedAlpha);
    return Color.argb(combinedAlpha, combinedRed, combinedGreen, combinedBlue);
  }

  private static int combinedAlpha(int c1alpha, int c2alpha) {
    // This is the coverage of both layers together. For example, alpha1 128 over alpha2 255 gives
    // 255 - 0*127/255 = 255, so the result is opaque.
    return 255 - (255 - c2alpha) * (255 - c1alpha) / 255;
  }

  private static int blendChannel(int color1, int alpha1, int color2, int alpha2, int combinedAlpha) {
    // Red 255 at alpha 128 over red 0 at alpha 255 gives (255*128*255 + 0) / (255*255) = 128. The
    // sum of both products stays under about 33 million, so the int does not overflow.
    int product1 = 255 * alpha1 * color1;
    int product2 = alpha2 * color2 * (255 - alpha1);
    // Both layers are fully transparent here, so the method returns 0 instead of dividing by zero.
    if (combinedAlpha == 0) return 0;
    return (product1 + product2) / (combinedAlpha * 255);
  }

  public static int withAlpha(int color, int alpha) {
    if (alpha < 0 || alpha > 255) {
      throw new IllegalArgumentException("alpha must be between 0 and 255.");
    }
    // Masks off the top byte and ORs the new alpha into bits 24 to 31.
    return color & 0x00ffffff | alpha << 24;
  }
}
