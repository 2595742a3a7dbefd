/* Stand-in for the org.insta filter module j_2: vivid (saturation doubled). */
package org.insta;

import android.content.Context;

public final class j_2 extends t_2 {

    public j_2(Context context) {
        super(saturation(2f));
    }
}
