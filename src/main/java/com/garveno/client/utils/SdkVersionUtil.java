/*
 * Compares the running platform's SDK level against named version codes; each check is true at or
 * above that release. Also offers an inclusive random integer helper.
 */
package com.garveno.client.utils;

import android.os.Build;

import java.util.Random;

public final class SdkVersionUtil
{
    // Helper to determine the SDK version
    private static int getSdkInt()
    {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAtLeastKitKat()
    {
        return (getSdkInt() >= Build.VERSION_CODES.KITKAT ? true: false);
    }

    public static boolean isAtLeastLollipop()
    {
        return (getSdkInt() >= Build.VERSION_CODES.LOLLIPOP ? true: false);
    }

    public static boolean isAtLeastLollipopMr1()
    {
        return (getSdkInt() >= Build.VERSION_CODES.LOLLIPOP_MR1 ? true: false);
    }

    public static boolean isAtLeastIceCreamSandwich()
    {
        return (getSdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? true: false);
    }

    public static boolean isAtLeastHoneycomb()
    {
        return (getSdkInt() >= Build.VERSION_CODES.HONEYCOMB ? true: false);
    }

    public static boolean isAtLeastJellyBeanMr1()
    {
        return (getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? true: false);
    }

    public static int randomInt(int start, int end)
    {
        Random rand = new Random();
        int newStart = 0;
        // Shifts the range to start at zero: start 3 and end 5 give nextInt(3), so 0 to 2, then 3
        // to 5 once start is added back.
        int newEnd = end - start;
        // When end is below start the bound is zero or negative, and nextInt throws
        // IllegalArgumentException.
        int randInt = rand.nextInt(newEnd - newStart + 1) + newStart;
        return randInt + start;
    }
}
