/* Stand-in for the org.insta filter module p_2: noir (grayscale, then high contrast). */
package org.insta;

import android.content.Context;

public final class p_2 extends t_2 {

    public p_2(Context context) {
        super(concat(saturation(0f), scale(1.6f, 1.6f, 1.6f, -80f)));
    }
}
