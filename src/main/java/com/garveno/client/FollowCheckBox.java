package com.garveno.client;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * The follow box of a photo row: checked means the author is followed. Its label follows the
 * state ("Follow" / "Following"); the constructor's setChecked sets the first one.
 */
public class FollowCheckBox extends AppCompatCheckBox {

    public FollowCheckBox(Context context) {
        super(context);
    }

    public FollowCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateLabel();
    }

    private void updateLabel() {
        setText(isChecked() ? R.string.profile_following : R.string.profile_follow);
    }
}
