/* Stand-in for the org.insta filter module l_2: channel swap (red to green, green to blue, blue to red). */
package org.insta;

import android.content.Context;

public final class l_2 extends t_2 {

    public l_2(Context context) {
        super(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0});
    }
}
