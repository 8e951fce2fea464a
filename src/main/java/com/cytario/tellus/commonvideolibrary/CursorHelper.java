package com.cytario.tellus.commonvideolibrary;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CursorHelper {
    /**
     * Retrieves a named column value from a cursor.
     *
     * @param context       to use to resolve the content URI.
     * @param uri           to resolve to a Cursor.
     * @param column        name to return the string for.
     * @param selection     WHERE clause for the URI query.
     * @param selectionArgs for the query, corresponding to ? parameters in selection clause.
     * @return the string value if found; null otherwise.
     */
    public static String GetColumn(
            Context context, Uri uri, String column, String selection, String[] selectionArgs) {

        String result = null;
        Cursor cursor = null;

        try {
            // Only the requested column is projected. A null sort order leaves row order to the
            // provider.
            cursor = context.getContentResolver().query(
                    uri,
                    new String[]{column},
                    selection,
                    selectionArgs,
                    null);

            // Only the first row is read. A null or empty cursor leaves the result null.
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException when the column is absent. The finally block
                // still closes the cursor.
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                result = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
}
