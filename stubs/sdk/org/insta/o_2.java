/* Stand-in for the org.insta filter module o_2: vintage (sepia, then faded). */
package org.insta;

import android.content.Context;

public final class o_2 extends t_2 {

    public o_2(Context context) {
        super(concat(sepia(), scale(0.8f, 0.8f, 0.8f, 30f)));
    }
}
