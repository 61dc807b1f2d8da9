/*
 * Maps a branch between PWSK JSON, with ODDZIAL_PK and NAZWA, and the local branches table, keyed
 * by the PWSK reference br_pwsk. sync is the upsert path: it finds the row by br_pwsk and then
 * either updates the description or inserts. init inserts without looking. delete removes by
 * br_pwsk and skips a zero key.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.BranchTable;

public class BranchModel extends BaseModel implements BranchTable {

    private static final String TAG = BranchModel.class.getSimpleName();

    public BranchModel(JSONObject record) {
        super(record);
    }

    public BranchModel(Cursor cursor) {
        super(cursor);
    }

    /**
     * Loads the first branch with this PWSK key. If none exists, the model stays cleared, with
     * recordId -1 and pwskRef 0.
     */
    public BranchModel(long branchPwskRef) {
        super("select * from branches where br_pwsk=?", new String[]{ Long.toString(branchPwskRef) });
    }

    @Override // BaseModel
    synchronized public void setFields(JSONObject field) {
        // super.setFields clears the object and reads the scan codes first. A missing ODDZIAL_PK
        // then gives pwskRef 0, and a missing NAZWA gives an empty description.
        super.setFields(field);
        if (field != null) {
            setPwskRef(field.optLong(BranchJSON.JSON_PWSK_REF));
            setDescription(field.optString(BranchJSON.JSON_DESCRIPTION));
        }
    }

    @Override // BaseModel
    synchronized public void setFields(Cursor cursor) {
        super.setFields(cursor);
        if (cursor != null) {
            // Nothing is read unless br_pwsk exists and is non-null. Column 0 is taken as the row
            // id, so the query must return _id first, as select * on branches is expected to.
            if (cursor.getColumnIndex("br_pwsk") != -1) {
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("br_pwsk"))) {
                    setRecordId(cursor.getLong(0));
                    setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("br_inner")));
                    setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("br_pwsk")));
                    setDescription(cursor.getString(cursor.getColumnIndexOrThrow("br_description")));
                }
            }
        }
    }

    /**
     * For example, with pwskRef 12 and an existing row of _id 5 and br_pwsk 12, recordId becomes
     * 5, the description is updated and 12 is returned. With no such row, a new row is inserted
     * and 12 is still returned, whether or not the insert succeeded.
     */
    @Override
    public long sync(SQLiteDatabase sqLiteDatabase) {
        try (Cursor cursor = new SQLAccess(sqLiteDatabase).rawQuery(TAG, "select * from branches where (br_pwsk=?)",
                new String[]{getPwskRefString()})) {
            if (cursor.moveToFirst()) {
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                update(sqLiteDatabase, false);
            } else {
                insert(sqLiteDatabase, false);
            }
        }
        return super.sync(sqLiteDatabase);
    }

    public long init(SQLiteDatabase sqLiteDatabase) {
        return insert(sqLiteDatabase, false);
    }

    /**
     * The result is the PWSK key on success, or -1 when executeInsert fails; it is not the local
     * row id, which goes into recordId.
     */
    @Override
    public long insert(SQLiteDatabase sqLiteDatabase, boolean checkIfExists) {
        try (SQLiteStatement stmt = sqLiteDatabase.compileStatement("insert into branches (br_inner,br_pwsk,br_description) values (?,?,?)")) {
            stmt.bindLong(1, getInnerRef());
            stmt.bindLong(2, getPwskRef());
            stmt.bindString(3, getDescription());
            setRecordId(stmt.executeInsert());
            return getRecordId() != -1 ? getPwskRef() : -1;
        }
    }

    /**
     * Only the description is rewritten, for every row with this br_pwsk. The result is the number
     * of rows changed.
     */
    public int update(SQLiteDatabase sqLiteDatabase, boolean checkIfExists) {
        try (SQLiteStatement stmt = sqLiteDatabase.compileStatement("update branches set br_description=? where br_pwsk=?")) {
            stmt.bindString(1, getDescription());
            stmt.bindLong(2, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    /**
     * With pwskRef 0 nothing is deleted and 0 is returned; otherwise every row with that br_pwsk
     * is removed.
     */
    public int delete(SQLiteDatabase sqLiteDatabase) {
        if (isNullPwskRef()) {
            return 0;
        }

        try (SQLiteStatement stmt = sqLiteDatabase.compileStatement("delete from branches where br_pwsk=?")) {
            stmt.bindLong(1, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }
}
