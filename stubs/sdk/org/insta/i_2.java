/* Stand-in for the org.insta filter module i_2: darken. */
package org.insta;

import android.content.Context;

public final class i_2 extends t_2 {

    public i_2(Context context) {
        super(scale(0.7f, 0.7f, 0.7f, 0f));
    }
}
