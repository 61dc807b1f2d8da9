/*
 * Contract for keeping a record in a given SQLite database: inserting, inserting only when absent,
 * updating, deleting, syncing, and re-reading its stored row.
 */
package pl.com.rennemex.android.pwsk.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * A record as a table row: stored, changed, removed and re-read in the given database.
 */
public interface DatabaseTable {
    long insert(SQLiteDatabase db, boolean checkIfExists);

    long insertIfNotExists(SQLiteDatabase db, boolean checkIfExists);

    int update(SQLiteDatabase db, boolean checkIfExists);

    int delete(SQLiteDatabase db);

    long sync(SQLiteDatabase db);

    void refreshRecord(SQLiteDatabase db);
}
