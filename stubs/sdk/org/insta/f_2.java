/* Stand-in for the org.insta filter module f_2: high contrast. */
package org.insta;

import android.content.Context;

public final class f_2 extends t_2 {

    public f_2(Context context) {
        super(scale(1.5f, 1.5f, 1.5f, -64f));
    }
}
