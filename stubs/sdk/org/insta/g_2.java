/* Stand-in for the org.insta filter module g_2: faded (low contrast). */
package org.insta;

import android.content.Context;

public final class g_2 extends t_2 {

    public g_2(Context context) {
        super(scale(0.7f, 0.7f, 0.7f, 40f));
    }
}
