/*
 * Maps a contractor between three forms: a JSON object from the server, a row of the contractors
 * table read through a Cursor, and the fields held on this object, on top of the shared state of
 * BaseModel. setFields loads either source. sync looks the row up by ctr_pwsk, updates it or
 * inserts a new one, and then hands on to the base sync. The pwsk reference is the key for every
 * lookup, update and delete, while the local record id is only filled in from query or insert
 * results. The info array is never held as null, so it can always be turned into text.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.ContractorTable;

public final class ContractorModel extends BaseModel implements ContractorTable {
    private static final String TAG = "ContractorModel";

    /**
     * Zero after clear and when the JSON lacks ODDZIAL_PK, since optLong falls back to 0.
     */
    private long branchPwskRef;
    private JSONArray info;

    public ContractorModel(final JSONObject jsonObject) {
        super(jsonObject);
    }

    public ContractorModel(Cursor cursor) {
        super(cursor);
    }

    /**
     * Passes a lookup of the contractors row by ctr_pwsk, with the reference as its only bound
     * argument, to the base constructor.
     */
    public ContractorModel(long pwskRef) {
        super("select * from contractors where ctr_pwsk=?", new String[]{Long.toString(pwskRef)});
    }

    @Override
    public synchronized void clear() {
        // Base fields are reset first, then the contractor fields; info ends up as an empty array,
        // not null, through setInfo.
        super.clear();
        setBranchPwskRef(0L);
        setInfo(null);
    }

    @Override
    public synchronized void copyFields(Object object) {
        super.copyFields(object);
        if (object instanceof ContractorModel) {
            ContractorModel other = (ContractorModel) object;
            setBranchPwskRef(other.getBranchPwskRef());
            // The info array is shared by reference, not copied, so a later change to its contents
            // shows through both models.
            setInfo(other.getInfo());
        }
    }

    @Override
    public synchronized void setFields(final JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (jsonObject!=null) {
            // Missing keys fall back to org.json defaults: 0 for both references, an empty string
            // for the name, and an empty array for info through setInfo.
            setPwskRef(jsonObject.optLong("KONT_PK"));
            setBranchPwskRef(jsonObject.optLong("ODDZIAL_PK"));
            setDescription(jsonObject.optString("NAZWA"));
            setInfo(jsonObject.optJSONArray("INFO_INW"));
        }
    }

    @Override
    public synchronized void setFields(final Cursor cursor) {
        super.setFields(cursor);
        // Only a cursor with a non-null ctr_pwsk column is read; any other cursor leaves the
        // fields as the base class set them.
        if (cursor!=null && cursor.getColumnIndex("ctr_pwsk")!=-1 && !cursor.isNull(cursor.getColumnIndexOrThrow("ctr_pwsk"))) {
            // The record id is read from column 0, not by name, so the cursor's first column must
            // be the row id.
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("ctr_inner")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("ctr_pwsk")));
            setBranchPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("ctr_branch")));
            setDescription(cursor.getString(cursor.getColumnIndexOrThrow("ctr_description")));
            // The stored ctr_info text is turned back into an array; a null result still becomes
            // an empty array in setInfo.
            setInfo(PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("ctr_info"))));
            setUhfCode(cursor.getString(cursor.getColumnIndexOrThrow("ctr_uhf_code")));
            setNfcCode(cursor.getString(cursor.getColumnIndexOrThrow("ctr_nfc_code")));
            setRfidCode(cursor.getString(cursor.getColumnIndexOrThrow("ctr_rfid_code")));
        }
    }

    /*___CRUD___________________________________________________________*/

    @Override
    public long sync(SQLiteDatabase db) {
        try (Cursor c = new SQLAccess(db).rawQuery(TAG,
                                                   "select * from contractors where (ctr_pwsk=?)",
                                                   new String[]{ getPwskRefString() })) {
            // An existing row supplies its _id as the record id before the update, which itself
            // matches on ctr_pwsk.
            if (c.moveToFirst()) {
                setRecordId(c.getLong(c.getColumnIndexOrThrow("_id")));
                update(db, false);
            }
            else {
                insert(db, false);
            }
        }
        return super.sync(db);
    }

    public long init(SQLiteDatabase db) {
        return insert(db, false);
    }

    @Override
    public long insert(SQLiteDatabase db, boolean notSync) {
        try (SQLiteStatement stmt = db.compileStatement("insert into contractors (" +
                                                                "ctr_inner," +
                                                                "ctr_pwsk," +
                                                                "ctr_branch," +
                                                                "ctr_description," +
                                                                "ctr_description_lowercase," +
                                                                "ctr_info," +
                                                                "ctr_uhf_code," +
                                                                "ctr_nfc_code," +
                                                                "ctr_rfid_code) " +
                                                                "values (?,?,?,?,?,?,?,?,?)")) {
            stmt.bindLong(1, getInnerRef());
            stmt.bindLong(2, getPwskRef());
            stmt.bindLong(3, getBranchPwskRef());
            stmt.bindString(4, getDescription());
            // A lowercased copy of the description goes into its own column beside the original.
            stmt.bindString(5, getDescription().toLowerCase());
            // info is never null, so an empty array is stored as the text [].
            stmt.bindString(6, getInfo().toString());
            stmt.bindString(7, getUhfCode());
            stmt.bindString(8, getNfcCode());
            stmt.bindString(9, getRfidCode());
            setRecordId(stmt.executeInsert());
            // executeInsert returns -1 when no row was inserted; success yields the pwsk
            // reference, while the new row id is kept in the record id.
            return getRecordId()!=-1 ? getPwskRef() : -1L;
        }
    }

    @Override
    public int update(SQLiteDatabase db, boolean notSync) {
        // Every column except ctr_inner and ctr_pwsk is rewritten in the row chosen by ctr_pwsk;
        // the count of changed rows is returned, 0 when none matched.
        try (SQLiteStatement stmt = db.compileStatement("update contractors set " +
                                                                "ctr_branch=?," +
                                                                "ctr_description=?," +
                                                                "ctr_description_lowercase=?," +
                                                                "ctr_info=?," +
                                                                "ctr_uhf_code=?," +
                                                                "ctr_nfc_code=?," +
                                                                "ctr_rfid_code=? where ctr_pwsk=?")) {
            stmt.bindLong(1, getBranchPwskRef());
            stmt.bindString(2, getDescription());
            stmt.bindString(3, getDescription().toLowerCase());
            stmt.bindString(4, getInfo().toString());
            stmt.bindString(5, getUhfCode());
            stmt.bindString(6, getNfcCode());
            stmt.bindString(7, getRfidCode());
            stmt.bindLong(8, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    /**
     * Writes only the given array to this contractor's ctr_info and leaves the info field of this
     * object unchanged; returns the number of rows changed.
     */
    public int updateInfo(SQLiteDatabase db, JSONArray info) {
        try (SQLiteStatement stmt = db.compileStatement("update contractors set " +
                                                                "ctr_info=? where ctr_pwsk=?")) {
            stmt.bindString(1, info.toString());
            stmt.bindLong(2, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase db) {
        // Without a pwsk reference there is no key to match, so nothing is deleted and 0 is
        // returned.
        if (isNullPwskRef()) {
            return 0;
        }
            else {
            try (SQLiteStatement stmt = db.compileStatement("delete from contractors where " +
                                                                    "ctr_pwsk=?")) {
                stmt.bindLong(1, getPwskRef());
                return stmt.executeUpdateDelete();
            }
        }
    }

    /*___GETTERS_SETTERS_______________________________________________*/

    public long getBranchPwskRef() { return branchPwskRef; }
    public void setBranchPwskRef(long branchPwskRef) { this.branchPwskRef = branchPwskRef; }

    public JSONArray getInfo() { return info; }
    /**
     * Null becomes a new empty array, which keeps getInfo().toString() in insert and update from
     * throwing.
     */
    public void setInfo(JSONArray info) { this.info = info==null ? new JSONArray() : info; }

}
