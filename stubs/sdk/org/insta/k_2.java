/* Stand-in for the org.insta filter module k_2: muted (saturation 0.4). */
package org.insta;

import android.content.Context;

public final class k_2 extends t_2 {

    public k_2(Context context) {
        super(saturation(0.4f));
    }
}
