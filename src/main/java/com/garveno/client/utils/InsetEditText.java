/*
 * An EditText whose three-argument constructor sets the selectable_edit_text drawable as the
 * background. The one- and two-argument constructors leave the inherited background in place.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garveno.client.R;

public class InsetEditText extends EditText {

    public InsetEditText(Context context) {
        super(context);
    }

    public InsetEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsetEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.selectable_edit_text);
    }

}
