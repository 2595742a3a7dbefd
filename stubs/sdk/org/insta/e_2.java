/* Stand-in for the org.insta filter module e_2: cool (more blue, less red). */
package org.insta;

import android.content.Context;

public final class e_2 extends t_2 {

    public e_2(Context context) {
        super(scale(0.85f, 1.0f, 1.2f, 0f));
    }
}
