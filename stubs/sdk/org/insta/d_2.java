/* Stand-in for the org.insta filter module d_2: warm (more red, less blue). */
package org.insta;

import android.content.Context;

public final class d_2 extends t_2 {

    public d_2(Context context) {
        super(scale(1.15f, 1.05f, 0.85f, 0f));
    }
}
