/* Stand-in for the org.insta filter module q_2: golden (warm and vivid). */
package org.insta;

import android.content.Context;

public final class q_2 extends t_2 {

    public q_2(Context context) {
        super(concat(saturation(1.4f), scale(1.2f, 1.1f, 0.8f, 10f)));
    }
}
