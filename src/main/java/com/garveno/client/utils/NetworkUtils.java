/*
 * Reports whether the device has an active network that is connected or still connecting; with no
 * active network the result is false.
 */
package com.garveno.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garveno.client.GarvenoApplication;

public final class NetworkUtils {

    public static boolean isConnected() {
        Context context = GarvenoApplication.getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
