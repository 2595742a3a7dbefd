/* Stand-in for the org.insta filter module b_2: sepia. */
package org.insta;

import android.content.Context;

public final class b_2 extends t_2 {

    public b_2(Context context) {
        super(sepia());
    }
}
