/*
 * Maps a row of the kst table to and from a cursor, a JSON object and SQLite statements. A model
 * is filled from a cursor, from JSON keys KST_PK, KST_NR and NAZWA, or by loading the row whose
 * kst_pwsk matches a given reference. sync looks that reference up and then updates or inserts
 * accordingly, so kst_pwsk acts as the business key and _id is only recorded.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.KSTTable;

public class KSTModel extends BaseModel implements KSTTable
{

    public String kstId;
    public String name;

    public KSTModel(Cursor cursor)
    {
        super(cursor);
    }

    public KSTModel(JSONObject json)
    {
        super(json);
    }

    public KSTModel(long pwskRef)
    {
        super(KSTTable.selectByPwskRef,new String[]{ Long.toString(pwskRef) });
    }

    @Override
    public int delete(SQLiteDatabase database)
    {
        // Without a pwsk reference there is no row to target, so it reports 0 rows deleted.
        if (isNullPwskRef()) {
            return 0;
        }

        try (SQLiteStatement statement = database.compileStatement("delete from kst where kst_pwsk=?")) {
            statement.bindLong(1, getPwskRef());

            return statement.executeUpdateDelete();
        }

    }

    public String getKstId()
    {
        return  this.kstId;
    }

    public String getName()
    {
        return  this.name;
    }

    public long init(SQLiteDatabase database)
    {
        return insert(database, false);
    }

    @Override
    public long insert(SQLiteDatabase database,boolean checkIfExists)
    {
        try (SQLiteStatement statement = database.compileStatement("insert into kst (kst_pwsk,kst_pwsk_id,kst_name) values (?,?,?)"))
        {
            statement.bindLong(1,getPwskRef());
            statement.bindString(2,getKstId());
            statement.bindString(3,getName());

            setRecordId(statement.executeInsert());

            // executeInsert yields -1 on failure; on success the caller gets the pwsk reference
            // rather than the new _id, which stays in the record id.
            return  (getRecordId() != -1) ? getPwskRef() : -1;
        }
    }

    @Override
    public void setFields(Cursor cursor)
    {
        super.setFields(cursor);

        // Fields are copied only when the kst_pwsk column exists and is non-null, so a cursor from
        // another table or a null join leaves the model untouched.
        if (   (cursor != null)
            && (   (cursor.getColumnIndex(KSTTable.DB_PWSK_REF)) != -1
                && (!cursor.isNull(cursor.getColumnIndexOrThrow(KSTTable.DB_PWSK_REF)))
               )
            )
        {
            // Column 0 is _id under the table's column order.
            setRecordId(cursor.getLong(0));

            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow(KSTTable.DB_PWSK_REF)));

            setKstId(cursor.getString(cursor.getColumnIndexOrThrow(KSTTable.DB_PWSK_ID)));
            setName(cursor.getString(cursor.getColumnIndexOrThrow(KSTTable.DB_NAME)));
        }
    }

    @Override
    public void setFields(JSONObject json)
    {
        super.setFields(json);

        if (json != null)
        {
            // optLong gives 0 for a missing KST_PK and optString gives "" for missing text keys.
            setPwskRef(json.optLong("KST_PK"));

            setKstId(json.optString("KST_NR"));
            setName(json.optString("NAZWA"));
        }
    }

    public void setKstId(String kstId)
    {
        // Null becomes "" so bindString in insert and update never receives null.
        this.kstId                      =   kstId != null ? kstId : "";
    }

    public void setName(String name)
    {
        this.name                       =   name != null ? name : "";
    }

    @Override
    public long sync(SQLiteDatabase database)
    {
        try (Cursor cursor = new SQLAccess(database).rawQuery("KSTModel",KSTTable.syncSelection,new String[]{ this.getPwskRefString() }))
        {
            if (cursor.moveToFirst())
            {
                // Storing the existing _id keeps the model pointing at the row that update then
                // rewrites through kst_pwsk.
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow(KSTTable._ID)));

                update(database,false);
            }
            else
            {
                insert(database,false);
            }
        }

        return super.sync(database);
    }

    @Override
    public String toString()
    {
        // Gives "id name", e.g. "12 Sales", the same shape selectByIdAndName compares after
        // lowercasing.
        return  (isNullPwskRef()) ? "" : getKstId() + " " + getName();
    }

    @Override
    public int update(SQLiteDatabase database,boolean checkIfExists)
    {
        try (SQLiteStatement statement = database.compileStatement("update kst set kst_pwsk_id=?,kst_name=? where kst_pwsk=?"))
        {
            statement.bindString(1,getKstId());
            statement.bindString(2,getName());

            statement.bindLong(3,getPwskRef());

            // Returns the number of rows changed, 0 when no row has this kst_pwsk.
            return statement.executeUpdateDelete();
        }
    }

}
