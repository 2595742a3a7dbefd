/*
 * Scale type that centres the child at half the largest size that fits wholly inside the parent
 * rectangle; the focus point is not used.
 */
package com.garveno.client.global;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

public final class HalfCenterScaleType implements ScalingUtils.ScaleType {

    @Override
    public Matrix getTransform(Matrix matrix, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY) {
        float scaleX = (float) parentRect.width() / (float) childWidth / 2.0f;
        float scaleY = (float) parentRect.height() / (float) childHeight / 2.0f;
        float scale = Math.min(scaleX, scaleY);

        // Example: a 200x100 parent and a 100x100 child give scale min(1, 0.5) = 0.5 and a 50x50
        // image, so dx = left + 75 and dy = top + 25; adding 0.5 before the int cast rounds these
        // positive offsets to whole pixels.
        float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
        float dy = parentRect.top + (parentRect.height() - childHeight * scale) * 0.5f;

        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        return matrix;
    }
}
