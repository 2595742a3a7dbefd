/*
 * Shows platform toasts. The resource variant resolves its string id and delegates, and duration
 * goes to Toast.makeText unchanged.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil
{
    private static String TAG = "ToastHelper";

    public static void showToastResId(Context context, int resId, int duration)
    {
        showToast(context, context.getResources().getString(resId), duration);
    }

    public static void showToast(Context context, CharSequence text, int duration)
    {
        Toast.makeText(context, text, duration).show();
    }
}
