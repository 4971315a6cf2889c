/*
 * Keeps attendance logs that could not be sent in one SQLite table and lets callers read or remove
 * them by row id. onCreate makes the table, and onUpgrade discards it and makes it again.
 * getFailedLogs and deleteLog both work on a database handle the caller passes in instead of
 * opening one.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

/** Attendance records that could not be sent, each kept as Base64 text under its row id. */
public class FailedLogDbHelper extends SQLiteOpenHelper {

    public FailedLogDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after rows are deleted, so an id read earlier
        // never points to a newer log.
        db.execSQL("CREATE TABLE IF NOT EXISTS log_list (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, log_data TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored log and starts again with an empty table.
        db.execSQL("DROP TABLE IF EXISTS log_list");
        onCreate(db);
    }

    public SparseArray<String> getFailedLogs(SQLiteDatabase db) {
        SparseArray<String> logs = new SparseArray<>();
        // Ordered by id, so logs come back oldest first. Each one is keyed by its id in the
        // SparseArray.
        Cursor cursor = db.rawQuery("SELECT _id, log_data FROM log_list ORDER BY _id", null);
        while (cursor.moveToNext()) {
            logs.put(cursor.getInt(0), cursor.getString(1));
        }
        // The cursor is closed only after the loop completes.
        cursor.close();
        return logs;
    }

    public boolean deleteLog(SQLiteDatabase db, int id) {
        // Returns true only when a row matched, and false when the id is already gone.
        return db.delete("log_list", "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
