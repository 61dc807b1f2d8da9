/*
 * Maps a cost center between a JSON object from the server, a row of the cost_centers table and
 * the fields of this object, on top of BaseModel. setFields loads either source. sync finds the
 * row by cc_pwsk and then updates or inserts it, and delete removes it by the same key. Besides
 * the description it keeps a trimmed mnemonic and an info array, neither held as null once set.
 * toString joins mnemonic and description, and that text is also what goes lowercased into the
 * search column.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.CostCenterTable;

public final class CostCenterModel extends BaseModel implements CostCenterTable {
    private static final String TAG = "CostCenterModel";

    private String mnemonic;
    private JSONArray info;

    public CostCenterModel(final JSONObject jsonObject) {
        super(jsonObject);
    }

    public CostCenterModel(Cursor cursor) {
        super(cursor);
    }

    public CostCenterModel(long pwskRef) {
        // Hands a cc_pwsk lookup, with the reference as its argument, to the base constructor.
        super("select * from cost_centers where cc_pwsk=?", new String[]{Long.toString(pwskRef)});
    }

    @Override
    public synchronized void clear() {
        super.clear();
        setMnemonic(null);
        setInfo(null);
    }

    @Override
    public synchronized void copyFields(Object object) {
        super.copyFields(object);
        if (object instanceof CostCenterModel) {
            CostCenterModel other = (CostCenterModel) object;
            // The mnemonic passes through the setter and is trimmed again, while the info array is
            // shared, not copied.
            setMnemonic(other.getMnemonic());
            setInfo(other.getInfo());
        }
    }

    @Override
    public synchronized void setFields(final JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (jsonObject!=null) {
            setPwskRef(jsonObject.optLong(CostCenterJSON.JSON_PWSK_REF));
            // JSON_MNEMONIC and JSON_TABLE_NAME are both MPK. Missing keys yield 0, empty strings
            // and, through setInfo, an empty array.
            setMnemonic(jsonObject.optString(CostCenterJSON.JSON_MNEMONIC));
            setDescription(jsonObject.optString(CostCenterJSON.JSON_description));
            setInfo(jsonObject.optJSONArray("INFO_INW"));
        }
    }

    @Override
    public synchronized void setFields(final Cursor cursor) {
        super.setFields(cursor);
        // Cursors without a non-null cc_pwsk column are skipped; unlike the contractor model, the
        // barcode is read from the row, and no tag codes are.
        if (cursor!=null && cursor.getColumnIndex("cc_pwsk")!=-1 && !cursor.isNull(cursor.getColumnIndexOrThrow("cc_pwsk"))) {
            // Column 0 is taken as the record id, so the cursor must list the row id first.
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("cc_inner")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("cc_pwsk")));
            setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("cc_barcode")));
            setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("cc_mnemonic")));
            setDescription(cursor.getString(cursor.getColumnIndexOrThrow("cc_description")));
            setInfo(PwskUtils.toJSONArray(cursor.getString(cursor.getColumnIndexOrThrow("cc_info"))));
        }
    }

    /*___CRUD___________________________________________________________*/

    @Override
    public long sync(SQLiteDatabase db) {
        try (Cursor c = new SQLAccess(db).rawQuery(TAG,
                                                   "select * from cost_centers where (cc_pwsk=?)",
                                                   new String[]{ Long.toString(getPwskRef()) } )) {
            // A row that is found provides its _id as the record id before update runs.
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
        try (SQLiteStatement stmt = db.compileStatement("insert into cost_centers (" +
                                                                "cc_inner," +
                                                                "cc_pwsk," +
                                                                "cc_barcode," +
                                                                "cc_mnemonic," +
                                                                "cc_description," +
                                                                "cc_description_lowercase," +
                                                                "cc_info ) " +
                                                                "values (?,?,?,?,?,?,?)")) {
            stmt.bindLong(1, getInnerRef());
            stmt.bindLong(2, getPwskRef());
            stmt.bindString(3, getBarcode());
            stmt.bindString(4, getMnemonic());
            stmt.bindString(5, getDescription());
            // The lowercase column gets toString, so it holds mnemonic and description together:
            // mnemonic A1 with description Main store is stored as a1 main store.
            stmt.bindString(6, toString().toLowerCase());
            stmt.bindString(7, getInfo().toString());
            setRecordId(stmt.executeInsert());
            // Returns the pwsk reference on success and -1 when executeInsert fails; the new row
            // id goes into the record id.
            return getRecordId()!=-1 ? getPwskRef() : -1L;
        }
    }

    @Override
    public int update(SQLiteDatabase db, boolean notSync) {
        // Rewrites every column but cc_inner and cc_pwsk in the row matched by cc_pwsk and returns
        // the number of rows changed.
        try (SQLiteStatement stmt = db.compileStatement("update cost_centers set " +
                                                                "cc_barcode=?," +
                                                                "cc_mnemonic=?," +
                                                                "cc_description=?," +
                                                                "cc_description_lowercase=?," +
                                                                "cc_info=? where cc_pwsk=?")) {
            stmt.bindString(1, getBarcode());
            stmt.bindString(2, getMnemonic());
            stmt.bindString(3, getDescription());
            stmt.bindString(4, toString().toLowerCase());
            stmt.bindString(5, getInfo().toString());
            stmt.bindLong(6, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    /**
     * Writes the given array into this cost center's row only; the info field here stays as it
     * was.
     */
    public int updateInfo(SQLiteDatabase db, JSONArray info) {
        try (SQLiteStatement stmt = db.compileStatement("update cost_centers set " +
                                                                "cc_info=? where cc_pwsk=?")) {
            stmt.bindString(1, info.toString());
            stmt.bindLong(2, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase db) {
        // A missing pwsk reference leaves no key to match, so 0 is returned and the table is
        // untouched.
        if (isNullPwskRef()) {
            return 0;
        }
            else {
            try (SQLiteStatement stmt = db.compileStatement("delete from cost_centers where " +
                                                                    "cc_pwsk=?")) {
                stmt.bindLong(1, getPwskRef());
                return stmt.executeUpdateDelete();
            }
        }
    }

    /*__Object__________________________________________________________*/

    @Override
    public String toString() {
        // The mnemonic and a space come before the description only when a mnemonic is set; an
        // empty mnemonic leaves the description alone.
        return (getMnemonic().isEmpty() ? "" : getMnemonic() +" ") + getDescription();
    }

    /*___GETTERS_SETTERS________________________________________________*/

    public String getMnemonic() { return mnemonic; }
    /**
     * Null and empty become empty, and any other value is trimmed, so a value of only spaces also
     * ends up empty and drops out of toString.
     */
    public void setMnemonic(String mnemonic) { this.mnemonic = mnemonic==null || mnemonic.isEmpty() ? "" : mnemonic.trim(); }

    public JSONArray getInfo() { return info; }
    public void setInfo(JSONArray info) { this.info = info==null ? new JSONArray() : info; }

}
