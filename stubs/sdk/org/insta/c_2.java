/* Stand-in for the org.insta filter module c_2: invert (negative). */
package org.insta;

import android.content.Context;

public final class c_2 extends t_2 {

    public c_2(Context context) {
        super(scale(-1f, -1f, -1f, 255f));
    }
}
