/* Stand-in for the org.insta filter module s_2: red accent (red kept, green and blue turned grey). */
package org.insta;

import android.content.Context;

public final class s_2 extends t_2 {

    public s_2(Context context) {
        super(new float[]{1, 0, 0, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0});
    }
}
