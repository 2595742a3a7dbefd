/* Stand-in for the org.insta filter module m_2: magenta tint (green lowered). */
package org.insta;

import android.content.Context;

public final class m_2 extends t_2 {

    public m_2(Context context) {
        super(scale(1.1f, 0.8f, 1.1f, 0f));
    }
}
