/*
 * Reports whether the primary external storage root lists at least one file or folder. It gives
 * false when listFiles returns null, as it does for an unreadable directory, or when any step
 * throws.
 */
package com.garveno.client.utils;

import android.os.Environment;

import java.io.File;

public final class StorageChecker {

    public static boolean hasExternalFiles() {

        boolean status = false;

        try {
            String directoryPath = Environment.getExternalStorageDirectory().getPath();

            File dir = new File(directoryPath);

            try {
                status = dir.listFiles().length != 0;
            } catch (NullPointerException n) {
            }
        } catch (Exception e) {
        }

        return status;
    }

}
