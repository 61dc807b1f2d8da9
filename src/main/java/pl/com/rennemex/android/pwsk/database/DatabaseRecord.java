/*
 * Contract for a record filled from JSON or the current cursor row, copied from another object,
 * and serialized back to JSON.
 */
package pl.com.rennemex.android.pwsk.database;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * A record as data: filled from JSON or a cursor row, copied, and written back as JSON.
 */
public interface DatabaseRecord {
    void setFields(JSONObject record);

    void setFields(Cursor cursor);

    void copyFields(Object source);

    JSONObject toJSON(String arrayName);
}
