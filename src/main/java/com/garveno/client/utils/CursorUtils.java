/*
 * Reads a named string column from a cursor's current row, giving an empty string whenever the
 * lookup or the read throws.
 */
package com.garveno.client.utils;

import android.database.Cursor;

public final class CursorUtils {

    public static String getStringOrEmpty(Cursor cursor, String columnName) {
        String cursorValue = "";
        try {
            cursorValue = cursor.getString(cursor.getColumnIndex(columnName));

        } catch (Exception e) {
            cursorValue = "";
        }
        return cursorValue;
    }

}
