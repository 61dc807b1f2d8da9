/*
 * Keeps one group, a key and a description, in step between its JSON form, the SQLite groups table
 * and this object. JSON is read through the GroupJSON keys and rows through setFields(Cursor).
 * sync then updates the row matching gr_pwsk or inserts a new one. insert and update both write a
 * lowercased copy of the description next to it, so the two columns stay in step.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.GroupTable;

public class GroupModel extends BaseModel implements GroupTable {
    private static final String TAG = "GroupModel";

    public GroupModel(final long pwskRef) {
        // Passes the select on gr_pwsk, with the key as its only argument, to the base
        // constructor.
        super("select * from groups where gr_pwsk=?", new String[]{Long.toString(pwskRef)});
    }

    public GroupModel(final JSONObject jsonObject) {
        super(jsonObject);
    }

    public GroupModel(final Cursor cursor) {
        super(cursor);
    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (jsonObject != null) {
            setPwskRef(jsonObject.optLong(GroupJSON.JSON_PWSK_REF));
            setDescription(jsonObject.optString(GroupJSON.JSON_DESCRIPTION));
        }
    }

    @Override
    public synchronized void setFields(final Cursor cursor) {
        super.setFields(cursor);
        // A cursor without a gr_pwsk column, or with a null value there, leaves the model as the
        // base class set it. The row id comes from column 0, which must be _id.
        if (cursor != null && cursor.getColumnIndex("gr_pwsk") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("gr_pwsk"))) {
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("gr_inner")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("gr_pwsk")));
            setDescription(cursor.getString(cursor.getColumnIndexOrThrow("gr_description")));
        }
    }

    @Override
    public long sync(SQLiteDatabase database) {
        // When a row exists, its _id goes into the model before update; otherwise the model's
        // current refs are inserted as they are.
        try (Cursor c = new SQLAccess(database).rawQuery(TAG, "select * from groups where (gr_pwsk=?)", new String[]{getPwskRefString()})) {
            if (c.moveToFirst()) {
                setRecordId(c.getLong(c.getColumnIndexOrThrow("_id")));
                update(database, false);
            } else {
                insert(database, false);
            }
        }
        return super.sync(database);
    }

    public long init(final SQLiteDatabase database) {
        return insert(database, false);
    }

    @Override
    public long insert(final SQLiteDatabase database, final boolean triggersDisabled) {
        // No new key is assigned here. Returns the pwskRef, or -1 when executeInsert fails and
        // stores -1 as the record id.
        try (SQLiteStatement statement = database.compileStatement("insert into groups (gr_inner,gr_pwsk,gr_description,gr_description_lowercase) values (?,?,?,?)")) {
            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            statement.bindString(3, getDescription());
            // toLowerCase() uses the device's default locale, so the lowercase column follows that
            // locale's case rules.
            statement.bindString(4, getDescription().toLowerCase());
            setRecordId(statement.executeInsert());
            return getRecordId() != -1 ? getPwskRef() : -1L;
        }
    }

    @Override
    public int update(final SQLiteDatabase database, final boolean triggersDisabled) {
        try (SQLiteStatement statement = database.compileStatement("update groups set gr_description=?,gr_description_lowercase=? where gr_pwsk=?")) {
            statement.bindString(1, getDescription());
            statement.bindString(2, getDescription().toLowerCase());
            statement.bindLong(3, getPwskRef());
            // Returns the number of rows changed, which is 0 when no row has this gr_pwsk.
            return statement.executeUpdateDelete();
        }
    }

    @Override
    public int delete(final SQLiteDatabase database) {
        // When isNullPwskRef reports no key, 0 is returned without touching the database.
        if (isNullPwskRef()) {
            return 0;
        }
        try (SQLiteStatement statement = database.compileStatement("delete from groups where gr_pwsk=?")) {
            statement.bindLong(1, getPwskRef());
            return statement.executeUpdateDelete();
        }
    }

}
