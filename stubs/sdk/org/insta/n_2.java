/* Stand-in for the org.insta filter module n_2: green tint. */
package org.insta;

import android.content.Context;

public final class n_2 extends t_2 {

    public n_2(Context context) {
        super(scale(0.85f, 1.2f, 0.85f, 0f));
    }
}
