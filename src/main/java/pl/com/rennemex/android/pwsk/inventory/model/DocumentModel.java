/*
 * Holds one inventory document and moves it between three forms: a JSON object with upper-case
 * keys, a row of the SQLite documents table, and this object. Rows come in through
 * setFields(Cursor), JSON through setFields(JSONObject), and toJSON writes the JSON form back out.
 * sync looks the row up by doc_pwsk and then updates it or inserts it. insert and update stamp the
 * current ContextUser and the current time onto the model before binding. The string setters turn
 * null into an empty string, and the bindString calls rely on that, since Android's bindString
 * rejects a null argument.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.database.DocumentTable;

public final class DocumentModel extends BaseModel implements DocumentTable {
    public static final String TAG = "DocumentModel";

    private String number;
    private long inventoryRef;
    private long locationRef;
    private long placeRef;
    private long contractorRef;
    private long costCenterRef;
    private long orderRef;
    private long userRef;
    /**
     * date and lastDate hold epoch milliseconds, with -1 for no date; clear sets -1, and toDate
     * returns -1 when a string cannot be parsed.
     */
    private long date;
    private long editUserRef;
    private long lastDate;
    private String note;
    private boolean problem;
    private String problemDescription;
    /**
     * Stored as 1 or 0 in doc_new_record and read from the JSON key NOWY. In toJSON, a true value
     * blanks the edit user and the edit date.
     */
    private boolean newRecord;
    /**
     * Never negative, because setCounter clamps the value at 0.
     */
    private int counter;

    public DocumentModel() { }

    public DocumentModel(final long pwskRef) {
        // Passes the select on doc_pwsk, with the key as its only argument, to the base
        // constructor.
        super("select * from documents where doc_pwsk=?", new String[] { Long.toString(pwskRef) });
    }

    public DocumentModel(final JSONObject jsonObject) {
        super(jsonObject);
    }

    public DocumentModel(final Cursor cursor) {
        super(cursor);
    }

    /**
     * Resets refs to 0, strings to "", both dates to -1 and the counter to 0, and marks the model
     * as a new record.
     */
    @Override
    public synchronized void clear() {
        super.clear();
        setNewRecord(true);
        setNumber(null);
        setInventoryRef(0L);
        setContractorRef(0L);
        setLocationRef(0L);
        setPlaceRef(0L);
        setCostCenterRef(0L);
        setOrderRef(0L);
        setUserRef(0L);
        setDate(-1L);
        setEditUserRef(0L);
        setLastDate(-1L);
        setNote(null);
        setProblem(false);
        setProblemDescription(null);
        setCounter(0);
    }

    /**
     * Keys missing from the JSON give 0 for refs through optLong and "" through optString, and
     * toDate turns "" into -1. Number, problem flag, problem description and counter are not read
     * here and keep their current values.
     */
    @Override
    public synchronized void setFields(JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (jsonObject != null) {
            setPwskRef(jsonObject.optLong("INW_PK"));
            setInventoryRef(jsonObject.optLong("INWENTARYZACJA_PK"));
            setContractorRef(jsonObject.optLong("KONT_PK"));
            setLocationRef(jsonObject.optLong("LOKALIZACJA_PK"));
            setPlaceRef(jsonObject.optLong("MIEJSCE_PK"));
            setCostCenterRef(jsonObject.optLong("MPK_PK"));
            setOrderRef(jsonObject.optLong("ZLECENIE_PK"));
            setUserRef(jsonObject.optLong("OPER_WPR_PK"));
            setDate(toDate(jsonObject.optString("DATA_WPR")));
            setEditUserRef(jsonObject.optLong("OPER_POP_PK"));
            setLastDate(toDate(jsonObject.optString("DATA_POP")));
            setNote(jsonObject.optString("UWAGI"));
            // Only "t" or "T" gives true; any other value, including a missing key, gives false.
            setNewRecord(jsonObject.optString("NOWY").equalsIgnoreCase("t"));
        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);
        // A cursor without a doc_pwsk column, or with a null doc_pwsk, leaves the model as the
        // base class set it.
        if (cursor != null && cursor.getColumnIndex("doc_pwsk") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("doc_pwsk"))) {
            // Reads the row id from column 0, so the cursor's first column must be _id.
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_inner")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_pwsk")));
            setNumber(cursor.getString(cursor.getColumnIndexOrThrow("doc_number")));
            setInventoryRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_inventory")));
            setContractorRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_contractor")));
            setLocationRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_location")));
            setPlaceRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_place")));
            setCostCenterRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_cost_center")));
            setOrderRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_order")));
            setUserRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_user")));
            setDate(cursor.getLong(cursor.getColumnIndexOrThrow("doc_date")));
            setEditUserRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_edit_user")));
            setLastDate(cursor.getLong(cursor.getColumnIndexOrThrow("doc_last_date")));
            setNote(cursor.getString(cursor.getColumnIndexOrThrow("doc_note")));
            // Flags are stored as integers, and only exactly 1 reads as true.
            setProblem(cursor.getInt(cursor.getColumnIndexOrThrow("doc_problem")) == 1);
            setProblemDescription(cursor.getString(cursor.getColumnIndexOrThrow("doc_problem_desc")));
            setNewRecord(cursor.getInt(cursor.getColumnIndexOrThrow("doc_new_record")) == 1);
            setCounter(cursor.getInt(cursor.getColumnIndexOrThrow("doc_counter")));
        }
    }

    @Override
    public synchronized void copyFields(Object object) {
        super.copyFields(object);
        // Only a DocumentModel source has its document fields copied; any other object gets just
        // what super.copyFields copies.
        if (object instanceof DocumentModel) {
            DocumentModel documentModel = (DocumentModel) object;
            setNumber(documentModel.getNumber());
            setInventoryRef(documentModel.getInventoryRef());
            setContractorRef(documentModel.getContractorRef());
            setLocationRef(documentModel.getLocationRef());
            setPlaceRef(documentModel.getPlaceRef());
            setCostCenterRef(documentModel.getCostCenterRef());
            setOrderRef(documentModel.getOrderRef());
            setUserRef(documentModel.getUserRef());
            setDate(documentModel.getDate());
            setEditUserRef(documentModel.getEditUserRef());
            setLastDate(documentModel.getLastDate());
            setNote(documentModel.getNote());
            setProblem(documentModel.isProblem());
            setProblemDescription(documentModel.getProblemDescription());
            setNewRecord(documentModel.isNewRecord());
            setCounter(documentModel.getCounter());
        }
    }

    @Override
    public JSONObject toJSON(final String uuid) {
        try {
            // UUID is sent only when innerRef is nonzero and uuid is not null, and as ""
            // otherwise. For a new record, OPER_POP_PK is sent as 0 and DATA_POP is formatted from
            // -1, whatever lastDate holds. Line separators in the note become the literal text
            // <LF>, which needs a non-null note.
            return (new JSONObject())
                    .put("NOWY", isNewRecord())
                    .put("UUID", getInnerRef() != 0 && uuid != null ? uuid : "")
                    .put("INW_PK", getPwskRef())
                    .put("DOKUMENT", getNumber())
                    .put("INWENTARYZACJA_PK", getInventoryRef())
                    .put("KONT_PK", getContractorRef())
                    .put("OPER_WPR_PK", getUserRef())
                    .put("DATA_WPR", PwskUtils.millisecondsToDateTimeString(getDate()))
                    .put("OPER_POP_PK", !isNewRecord() ? getEditUserRef() : 0L)
                    .put("DATA_POP", PwskUtils.millisecondsToDateTimeString(isNewRecord() ? -1L : getLastDate()))
                    .put("UWAGI", getNote().replace(System.lineSeparator(), "<LF>"))
                    .put("LOKALIZACJA_PK", getLocationRef())
                    .put("MIEJSCE_PK", getPlaceRef())
                    .put("MPK_PK", getCostCenterRef())
                    .put("ZLECENIE_PK", getOrderRef());
        } catch (JSONException exception) {
            // A JSONException is logged at debug level and null is returned, so callers must check
            // for null.
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(exception));
            return null;
        }
    }

    @Override
    public long sync(final SQLiteDatabase database) {
        // When a row with this doc_pwsk exists, its _id goes into the model before update.
        // Otherwise the row is inserted with assignNewRef false, so the model's current refs are
        // written as they are. The cursor is closed before super.sync runs.
        try (Cursor c = new SQLAccess(database).rawQuery(TAG, "select * from documents where doc_pwsk=?", new String[]{getPwskRefString()})) {
            if (c.moveToFirst()) {
                setRecordId(c.getLong(c.getColumnIndexOrThrow("_id")));
                update(database, false);
            } else {
                insert(database, false);
            }
        }
        // Returns the base class's sync result, not the row count or ref from update or insert.
        return super.sync(database);
    }

    //--[ INSERT, UPDATE, DELETE ]-------------------------------------------------------------------------------------

    public long init(final SQLiteDatabase database) {
        // Inserts with the model's current refs; returns the pwskRef, or -1 when the insert fails.
        return insert(database, false);
    }

    /**
     * Returns the document's pwskRef, or -1 when the insert failed. When assignNewRef is true,
     * both refs get the next value, max(doc_pwsk)+1. For example, a highest ref of 41 gives 42,
     * and an empty table gives 1 through coalesce. Otherwise the refs already in the model are
     * returned as they are.
     */
    private long onAfterInsert(final SQLiteDatabase database, final boolean assignNewRef) {
        long result = -1L;
        // executeInsert returns -1 on failure, and that value is stored as the record id, so a
        // failed insert skips the block and -1 is returned.
        if (getRecordId() != -1) {
            if (assignNewRef) {
                // The row is addressed by _id because doc_pwsk is the column being changed, and
                // doc_inner and doc_pwsk both receive the same new value.
                try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select coalesce(max(doc_pwsk),0) from documents", null);
                     SQLiteStatement statement = database.compileStatement("update documents set doc_inner=?,doc_pwsk=? where _id=?")) {
                    if (cursor.moveToFirst()) {
                        long nextPwskRef = cursor.getLong(0) + 1;
                        statement.bindLong(1, nextPwskRef);
                        statement.bindLong(2, nextPwskRef);
                        statement.bindLong(3, getRecordId());
                        statement.executeUpdateDelete();
                        // The model is changed only after the row update, so the model and the row
                        // hold the same refs.
                        setInnerRef(nextPwskRef);
                        setPwskRef(nextPwskRef);
                    }
                }
            }
            result = getPwskRef();
        }
        return result;
    }

    @Override
    public long insert(final SQLiteDatabase database, final boolean assignNewRef) {
        // doc_new_record and doc_edit_user are not in the column list, so this insert does not
        // write them.
        try (SQLiteStatement statement = database.compileStatement("insert into documents (doc_inner,doc_pwsk,doc_number,doc_inventory,doc_contractor," +
                "doc_location,doc_place,doc_cost_center,doc_order,doc_user,doc_date,doc_last_date,doc_note,doc_problem,doc_problem_desc,doc_counter) " +
                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
            // A single Calendar reading sets both the date and the number, so the two agree. The
            // number is the local time as 14 digits, from the four-digit year down to the seconds.
            Calendar calendar = Calendar.getInstance();
            // The creating user, the date and the number are always overwritten here, whatever
            // JSON or copyFields put into them.
            setUserRef(ContextUser.getUser().getPwskRef());
            setDate(calendar.getTimeInMillis());
            setNumber(((new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())).format(calendar.getTime())));
            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            // Number, note and problem description go through bindString, which works only because
            // their setters replace null with "".
            statement.bindString(3, getNumber());
            statement.bindLong(4, getInventoryRef());
            statement.bindLong(5, getContractorRef());
            statement.bindLong(6, getLocationRef());
            statement.bindLong(7, getPlaceRef());
            statement.bindLong(8, getCostCenterRef());
            statement.bindLong(9, getOrderRef());
            statement.bindLong(10, getUserRef());
            statement.bindLong(11, getDate());
            statement.bindLong(12, getLastDate());
            statement.bindString(13, getNote());
            statement.bindLong(14, PwskUtils.toInteger(isProblem()));
            statement.bindString(15, getProblemDescription());
            statement.bindLong(16, getCounter());
            // Stores the new row id, or -1 on failure, for onAfterInsert to check.
            setRecordId(statement.executeInsert());
            return onAfterInsert(database, assignNewRef);
        }
    }

    @Override
    public int update(final SQLiteDatabase database, final boolean triggersDisabled) {
        // Matches on doc_pwsk, not on the record id. Number, inventory, creating user and creation
        // date are left unchanged.
        try (SQLiteStatement statement = database.compileStatement("update documents set doc_new_record=?,doc_contractor=?,doc_location=?,doc_place=?," +
                "doc_cost_center=?,doc_order=?,doc_edit_user=?,doc_last_date=?,doc_note=?,doc_problem=?,doc_problem_desc=?,doc_counter=? where doc_pwsk=?")) {
            // The edit user and edit time are set on the model before binding, so after the call
            // the model holds the same values as the row.
            setEditUserRef(ContextUser.getUser().getPwskRef());
            setLastDate(Calendar.getInstance().getTimeInMillis());
            statement.bindLong(1, PwskUtils.toInteger(isNewRecord()));
            statement.bindLong(2, getContractorRef());
            statement.bindLong(3, getLocationRef());
            statement.bindLong(4, getPlaceRef());
            statement.bindLong(5, getCostCenterRef());
            statement.bindLong(6, getOrderRef());
            statement.bindLong(7, getEditUserRef());
            statement.bindLong(8, getLastDate());
            statement.bindString(9, getNote());
            statement.bindLong(10, PwskUtils.toInteger(isProblem()));
            statement.bindString(11, getProblemDescription());
            statement.bindLong(12, getCounter());
            statement.bindLong(13, getPwskRef());
            // Returns the number of changed rows, which is 0 when no row has this doc_pwsk.
            return statement.executeUpdateDelete();
        }
    }

    public int updateDueToProblem(final SQLiteDatabase database) {
        // Writes only the problem flag and description, and does not stamp the edit user or edit
        // time as update does.
        try (SQLiteStatement statement = database.compileStatement("update documents set doc_problem=?,doc_problem_desc=? where doc_pwsk=?")) {
            statement.bindLong(1, PwskUtils.toInteger(isProblem()));
            statement.bindString(2, getProblemDescription());
            statement.bindLong(3, getPwskRef());
            return statement.executeUpdateDelete();
        }
    }

    @Override
    public int delete(final SQLiteDatabase database) {
        try (SQLiteStatement statement = database.compileStatement("delete from documents where doc_pwsk=?")) {
            statement.bindLong(1, getPwskRef());
            // Returns the number of deleted rows; every row with this doc_pwsk is removed.
            return statement.executeUpdateDelete();
        }
    }

    public int deleteCascade(final SQLiteDatabase database)  {
        // Items linked by doi_document to this pwskRef are deleted first. Their count is dropped,
        // and only the document's row count is returned.
        try (SQLiteStatement statement = database.compileStatement("delete from document_items where doi_document=?")) {
            statement.bindLong(1, getPwskRef());
            statement.executeUpdateDelete();
            return delete(database);
        }
    }

    //--[ GET, SET ]---------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // Returns the document number; after insert this is the 14-digit timestamp.
        return getNumber();
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(final String number) {
        // Null becomes "" and other values are trimmed; setNote and setProblemDescription apply
        // the same rule.
        this.number = number == null ? "" : number.trim();
    }

    public long getInventoryRef() {
        return inventoryRef;
    }

    public void setInventoryRef(final long inventoryRef) {
        this.inventoryRef = inventoryRef;
    }

    public long getContractorRef() {
        return contractorRef;
    }

    public void setContractorRef(final long contractorRef) {
        this.contractorRef = contractorRef;
    }

    public long getUserRef() {
        return userRef;
    }

    public void setUserRef(final long userRef) {
        this.userRef = userRef;
    }

    public long getLocationRef() {
        return locationRef;
    }

    public void setLocationRef(final long locationRef) {
        this.locationRef = locationRef;
    }

    public long getPlaceRef() {
        return placeRef;
    }

    public void setPlaceRef(final long placeRef) {
        this.placeRef = placeRef;
    }

    public long getCostCenterRef() {
        return costCenterRef;
    }

    public void setCostCenterRef(final long costCenterRef) {
        this.costCenterRef = costCenterRef;
    }

    public long getOrderRef() {
        return orderRef;
    }

    public void setOrderRef(final long orderRef) {
        this.orderRef = orderRef;
    }

    public long getDate() {
        return date;
    }

    public void setDate(final long date) {
        this.date = date;
    }

    private long toDate(final String value) {
        // Parses "yyyy-MM-dd HH:mm:ss" into epoch milliseconds. When toCalendar returns null, as
        // it may for "", the result is -1, the same unset value that clear uses.
        Calendar calendar = PwskUtils.toCalendar(value, "yyyy-MM-dd HH:mm:ss");
        return calendar == null ? -1L : calendar.getTimeInMillis();
    }

    public long getEditUserRef() {
        return editUserRef;
    }

    public void setEditUserRef(final long editUserRef) {
        this.editUserRef = editUserRef;
    }

    public long getLastDate() {
        return lastDate;
    }

    public void setLastDate(final long lastDate) {
        this.lastDate = lastDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note == null ? "" : note.trim();
    }

    public boolean isProblem() {
        return problem;
    }

    public void setProblem(boolean problem) {
        this.problem = problem;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public void setProblemDescription(final String problemDescription) {
        this.problemDescription = problemDescription == null ? "" : problemDescription.trim();
    }

    public boolean isNewRecord() {
        return newRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.newRecord = newRecord;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(final int counter) {
        // Negative values become 0: -3 is stored as 0, and 5 stays 5.
        this.counter = Math.max(0, counter);
    }
}
