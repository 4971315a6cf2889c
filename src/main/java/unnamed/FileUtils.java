/*
 * Turns a Uri into a path on the device. A file Uri gives its own path; any other Uri is queried
 * through the ContentResolver for the MediaStore DATA column. The result is null when the query
 * returns no cursor or no row.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves a file or content Uri to a path on the device (null when the provider gives none).
 */
public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read. The finally block closes the cursor even if reading the
            // column throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
