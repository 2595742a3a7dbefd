/*
 * Reads screen width and density from the default display on every call, through the application
 * context's window manager. It classifies the layout as a tablet once, at class load, when the
 * size class is large or extra large.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garveno.client.GarvenoApplication;

public final class ScreenUtil
{
    /**
     * Set during class initialization, so GarvenoApplication.getContext() must already return a
     * context before ScreenUtil is first used.
     */
    private static final boolean isTablet = isTabletLayout();

    public static int getScreenWidth()
    {
        return getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(float dp)
    {
        // Example: density 2.0 turns 16 dp into 32 px.
        return (dp * getDisplayMetrics().density);
    }

    private static DisplayMetrics getDisplayMetrics()
    {
        WindowManager windowManager = (WindowManager) GarvenoApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }

    private static boolean isTabletLayout()
    {
        Context context = GarvenoApplication.getContext();
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);

        return (xlarge == true || large == true);
    }
}
