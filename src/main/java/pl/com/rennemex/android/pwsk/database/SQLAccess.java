/*
 * Wraps one SQLiteDatabase for read queries: rawQuery runs the statement and logs failures, while
 * isQueryEmpty and countQueryRows build on it and close their own cursors.
 */
package pl.com.rennemex.android.pwsk.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import pl.com.rennemex.android.pwsk.PwskTracer;

/**
 * Queries on one SQLite database. A failing query is logged under the caller's tag and thrown.
 */
public class SQLAccess {
    private static final String TAG = SQLAccess.class.getSimpleName();

    private final SQLiteDatabase db;

    public SQLAccess(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Never null; args may be null when the query has no ?. The caller closes the cursor.
     */
    public Cursor rawQuery(String tag, String sql, String[] args) {
        try {
            return db.rawQuery(sql, args);
        } catch (SQLException e) {
            // The debug log joins the exception message with the SQL text, and rethrowing keeps
            // the failure visible to the caller.
            PwskTracer.logDebug(tag, e.getMessage() + ": " + sql);
            throw e;
        }
    }

    public boolean isQueryEmpty(String sql, String[] args) {
        // Failures here are logged under this class's tag, not a caller's; try-with-resources
        // closes the cursor even when moveToFirst throws.
        try (Cursor cursor = rawQuery(TAG, sql, args)) {
            return !cursor.moveToFirst();
        }
    }

    public int countQueryRows(String tag, String sql, String[] args) {
        try (Cursor cursor = rawQuery(tag, sql, args)) {
            return cursor.getCount();
        }
    }
}
