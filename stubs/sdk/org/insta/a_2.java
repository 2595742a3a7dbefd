/* Stand-in for the org.insta filter module a_2: grayscale. */
package org.insta;

import android.content.Context;

public final class a_2 extends t_2 {

    public a_2(Context context) {
        super(saturation(0f));
    }
}
