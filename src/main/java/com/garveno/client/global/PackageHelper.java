package com.garveno.client.global;

import com.garveno.client.GarvenoApplication;

public final class PackageHelper {

    /**
     * Returns the package name of the context held by GarvenoApplication.
     */
    public static String getPackageName() {
        return GarvenoApplication.getContext().getPackageName();
    }
}
