/*
 * Configures a Fresco SimpleDraweeView to show its image cropped to a circle, with a default
 * avatar drawable shown both while loading and when loading fails. Each constructor that lets the
 * superclass build the hierarchy calls setup right after the superclass constructor, so the
 * settings apply to the hierarchy the view already holds.
 */
package com.garveno.client.global;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garveno.client.R;

public class CircularImageView<DH extends DraweeHierarchy> extends SimpleDraweeView {

    /**
     * Does not call setup, so the given hierarchy keeps whatever placeholder, scale type and
     * rounding the caller gave it.
     */
    public CircularImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CircularImageView(Context context) {
        super(context);
        setup();
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CircularImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircularImageView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void setup() {
        // The cast holds for the GenericDraweeHierarchy that SimpleDraweeView builds itself; each
        // call here replaces the earlier value of that setting.
        GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) getHierarchy();

        hierarchy.setPlaceholderImage(R.drawable.default_avatar);
        hierarchy.setFailureImage(R.drawable.default_avatar);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        hierarchy.setRoundingParams(RoundingParams.asCircle());
    }
}
