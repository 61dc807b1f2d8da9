/*
 * Common base for the inventory records. It holds the local row id, the PWSK key, an inner
 * reference, a description and four scan codes (barcode, UHF, NFC and RFID), and gives do-nothing
 * defaults for the DatabaseTable and DatabaseRecord operations that subclasses override. Each
 * constructor calls clear and then fills the fields from JSON, a cursor, or the first row of a
 * query. clear and setFields are virtual, so a subclass override runs during construction, before
 * that subclass's own field initializers.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.DatabaseRecord;
import pl.com.rennemex.android.pwsk.database.DatabaseTable;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

public class BaseModel implements DatabaseTable, DatabaseRecord {

    private static final String TAG = BaseModel.class.getSimpleName();

    private long
            recordId, 	// klucz glowny w bazie
            pwskRef,	// klucz glowny w PWSK
            innerRef;
    /**
     * Each string passes through a setter that turns null into "" and trims it. Because of that,
     * these getters never return null once the object is constructed.
     */
    private String
            description,
            barcode,
            uhfCode,		// code from UHF reader
            nfcCode,		// code from NFC reader
            rfidCode;		// code from RFID reader

    public BaseModel() {
        clear();
    }

    public BaseModel(JSONObject record) {
        clear();
        setFields(record);
    }

    public BaseModel(Cursor cursor) {
        clear();
        setFields(cursor);
    }

    /**
     * The query runs on the readable database from Database. When no row comes back, the object
     * stays cleared, with recordId -1 marking that it is not stored.
     */
    public BaseModel(String SQL, String[] SQLargs) {
        clear();
        SQLAccess db = new SQLAccess(Database.getReadable());
        try (Cursor cursor = db.rawQuery(TAG, SQL, SQLargs)) {
            if (cursor.moveToFirst()) {
                setFields(cursor);
            }
        }
    }

    /**
     * -1 is the marker for "no local row". Both references are reset to 0, which isNullPwskRef
     * treats as unset.
     */
    public void clear() {
        setRecordId(-1L);
        setInnerRef(0);
        setPwskRef(0);
        setDescription(null);
        setBarcode(null);
        setUhfCode(null);
        setNfcCode(null);
        setRfidCode(null);
    }

    public boolean isNullPwskRef() {
        return getPwskRef() == 0;
    }

    @Override
    public int update(SQLiteDatabase sqLiteDatabase, boolean checkIfExists) {
        return 0;
    }

    @Override // DatabaseRecord
    public void setFields(JSONObject field) {
        // The object is cleared first, so a key missing from this record gives "", since optString
        // returns "" for an absent key. Only the scan codes are read here; the references are left
        // to the subclasses.
        clear();
        if (field != null) {
            setBarcode(field.optString("BARCODE"));
            setUhfCode(field.optString("RFID_UHF"));
            setNfcCode(field.optString("RFID_NFC"));
            setRfidCode(field.optString("RFID"));
        }
    }

    @Override // DatabaseRecord
    public void setFields(Cursor cursor) {
        // Only clears; each subclass reads its own columns after calling this.
        clear();
    }

    @Override
    public void copyFields(Object source) {
        // A row copied onto itself keeps its fields; a source that is not a BaseModel leaves this
        // object cleared.
        if (source == this)
            return;
        // This clear is the subclass override, so any subclass-only fields are reset and not
        // copied. Only the base fields below are taken from the source.
        clear();
        if (source instanceof BaseModel) {
            BaseModel src = (BaseModel) source;
            setRecordId(src.getRecordId());
            setInnerRef(src.getInnerRef());
            setPwskRef(src.getPwskRef());
            setDescription(src.getDescription());
            setBarcode(src.getBarcode());
            setUhfCode(src.getUhfCode());
            setNfcCode(src.getNfcCode());
            setRfidCode(src.getRfidCode());
        }
    }

    @Override
    public long insert(SQLiteDatabase sqLiteDatabase, boolean checkIfExists) {
        return 0;
    }

    @Override
    public long insertIfNotExists(SQLiteDatabase sqLiteDatabase, boolean checkIfExists) {
        return 0;
    }

    @Override
    public int delete(SQLiteDatabase sqLiteDatabase) {
        return 0;
    }

    @Override
    public JSONObject toJSON(String arrayName) {
        return null;
    }

    /**
     * The base sync stores nothing and only reports the PWSK key. BranchModel calls it after its
     * own upsert to produce its return value.
     */
    @Override
    public long sync(SQLiteDatabase sqLiteDatabase) {
        return getPwskRef();
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getInnerRef() {
        return innerRef;
    }

    public void setInnerRef(long innerRef) {
        this.innerRef = innerRef;
    }

    public long getPwskRef() {
        return pwskRef;
    }

    public String getPwskRefString() {
        return Long.toString(pwskRef);
    }

    public void setPwskRef(long pwskRef) {
        this.pwskRef = pwskRef;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description.trim();
    }

    public String getBarcode() {
        // The setter already stores the barcode in upper case; upper-casing again here keeps
        // lookups case-insensitive even for a value set by another path.
        return barcode.toUpperCase();
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode == null ? "" : barcode.trim().toUpperCase();
    }

    public String getUhfCode() {
        return uhfCode;
    }

    public void setUhfCode(String uhfCode) {
        this.uhfCode = uhfCode == null ? "" : uhfCode.trim();
    }

    public String getNfcCode() {
        return nfcCode;
    }

    public void setNfcCode(String nfcCode) {
        this.nfcCode = nfcCode == null ? "" : nfcCode.trim();
    }

    public String getRfidCode() {
        return rfidCode;
    }

    public void setRfidCode(String rfidCode) {
        this.rfidCode = rfidCode == null ? "" : rfidCode.trim();
    }

    @Override
    public void refreshRecord(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
