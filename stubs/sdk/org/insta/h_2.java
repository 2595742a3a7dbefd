/* Stand-in for the org.insta filter module h_2: brighten. */
package org.insta;

import android.content.Context;

public final class h_2 extends t_2 {

    public h_2(Context context) {
        super(scale(1f, 1f, 1f, 40f));
    }
}
