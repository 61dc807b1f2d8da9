/*
 * Holds one inventory document item and moves it between three forms: server JSON
 * (setFields(JSONObject) and toJSON), rows of the SQLite table document_items (setFields(Cursor),
 * insert, update, delete) and other instances (copyFields). sync is the way in for server data: it
 * looks the pwskRef up in doi_pwsk and then updates the existing row or inserts a new one.
 * Single-row updates and delete match on doi_pwsk, while deleteKit matches on document and kit.
 * The setters normalise input so that strings and BigDecimals are never null and dates are either
 * positive milliseconds or -1, and the SQLite binds depend on that. insert and update stamp the
 * acting user from ContextUser and the current time before binding.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.database.DocumentItemTable;

public final class DocumentItemModel extends BaseModel implements DocumentItemTable {

    public static final String TAG = DocumentItemModel.class.getSimpleName();

    private long documentRef;

    private long branchRef;

    private long statusRef;

    private long contractorRef;

    /**
     * Never null: setQuantity turns null into ZERO, and clear starts it at ONE.
     */
    private BigDecimal quantity;

    private long userRef;

    /**
     * Creation time in epoch milliseconds, or -1 when unknown; setDate maps 0 and negatives to -1.
     */
    private long date;

    private long editUserRef;

    private long lastDate;

    private String note;

    private boolean problem;

    private String problemDescription;

    private boolean permanent;

    private boolean found;

    private long articleRef;

    /**
     * A value of 0 means the item is not part of a kit; isKitElement tests exactly this.
     */
    private long kitRef;

    private String kitName;

    private BigDecimal kitArticleQuantity;

    public DocumentItemModel() {
    }

    public DocumentItemModel(long pwskRef) {
        super("select * from document_items where doi_pwsk=?", new String[]{Long.toString(pwskRef)});
    }

    public DocumentItemModel(Cursor cursor) {
        super(cursor);
    }

    public boolean isKitElement() {
        return getKitRef() != 0;
    }

    /**
     * Resets every item field after the base fields. The null strings passed here are stored as ""
     * by the setters. A fresh item counts as found with quantity 1.
     */
    @Override
    public synchronized void clear() {
        super.clear();
        setDocumentRef(0);
        setBranchRef(0);
        setStatusRef(0);
        setContractorRef(0);
        setQuantity(BigDecimal.ONE);
        setUserRef(0);
        setDate(-1);
        setEditUserRef(0);
        setLastDate(-1);
        setNote(null);
        setProblem(false);
        setProblemDescription(null);
        setPermanent(false);
        setFound(true);
        setArticleRef(0);
        setKitRef(0);
        setKitName(null);
        setKitArticleQuantity(BigDecimal.ZERO);
    }

    /**
     * Missing keys fall back to the org.json defaults: 0 from optLong and "" from optString.
     * problem and problemDescription are not read here, so they keep their current values.
     */
    @Override
    public synchronized void setFields(JSONObject json) {
        super.setFields(json);
        if (json != null) {
            setPwskRef(json.optLong("INWP_PK"));
            setDocumentRef(json.optLong("INW_PK"));
            setBranchRef(json.optLong("ODDZIAL_PK"));
            setStatusRef(json.optLong("STATUS_PK"));
            setContractorRef(json.optLong("KONT_PK"));
            setQuantity(PwskUtils.toBigDecimal(json.optString("ILOSC")));
            setUserRef(json.optLong("OPER_WPR_PK"));
            // A date that cannot be parsed gives a null Calendar, which is stored as -1.
            Calendar calendar = PwskUtils.toCalendar(json.optString("DATA_WPR"), "yyyy-MM-dd HH:mm:ss");
            setDate(calendar == null ? -1 : calendar.getTimeInMillis());
            setEditUserRef(json.optLong("OPER_POP_PK"));
            calendar = PwskUtils.toCalendar(json.optString("DATA_POP"), "yyyy-MM-dd HH:mm:ss");
            setLastDate(calendar == null ? -1 : calendar.getTimeInMillis());
            setNote(json.optString("UWAGI"));
            // A case-insensitive comparison, so "T" and "t" both give true and any other value,
            // including a missing key, gives false.
            setPermanent(json.optString("PERMANENT").equalsIgnoreCase("t"));
            setFound(json.optString("FOUND").equalsIgnoreCase("t"));
            setArticleRef(json.optLong("NARZPRZ_PK"));
            setKitRef(json.optLong("KOMPLET_NARZPRZ_PK"));
            setKitName(json.optString("NAZWA_KOMPLET"));
            setKitArticleQuantity(PwskUtils.toBigDecimal(json.optString("KOMPLET_ILOSC")));
        }
    }

    /**
     * Fills the fields only when the cursor has a doi_pwsk column with a non-null value. Otherwise
     * the item keeps whatever super.setFields left.
     */
    @Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);
        if ((cursor != null) && (cursor.getColumnIndex("doi_pwsk") != -1)
                && (!cursor.isNull(cursor.getColumnIndexOrThrow("doi_pwsk")))) {
            // The record id is read by position from column 0, not by name, so the query must
            // return _id first.
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("doi_inner")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("doi_pwsk")));
            setDocumentRef(cursor.getLong(cursor.getColumnIndexOrThrow("doi_document")));
            setBranchRef(cursor.getLong(cursor.getColumnIndexOrThrow("doi_branch")));
            setStatusRef(cursor.getLong(cursor.getColumnIndexOrThrow("doi_status")));
            setContractorRef(cursor.getLong(cursor.getColumnIndexOrThrow("doi_contractor")));
            setQuantity(PwskUtils.toBigDecimal(cursor.getString(cursor.getColumnIndexOrThrow("doi_quantity"))));
            setUserRef(cursor.getLong(cursor.getColumnIndexOrThrow("doi_user")));
            setDate(cursor.getLong(cursor.getColumnIndexOrThrow("doi_date")));
            setEditUserRef(cursor.getLong(cursor.getColumnIndexOrThrow("doi_edit_user")));
            setLastDate(cursor.getLong(cursor.getColumnIndexOrThrow("doi_last_date")));
            setNote(cursor.getString(cursor.getColumnIndexOrThrow("doi_note")));
            // Booleans are stored as integers, and only 1 counts as true.
            setProblem(cursor.getInt(cursor.getColumnIndexOrThrow("doi_problem")) == 1);
            setProblemDescription(cursor.getString(cursor.getColumnIndexOrThrow("doi_problem_desc")));
            setPermanent(cursor.getInt(cursor.getColumnIndexOrThrow("doi_permanent")) == 1);
            setFound(cursor.getInt(cursor.getColumnIndexOrThrow("doi_found")) == 1);
            setArticleRef(cursor.getLong(cursor.getColumnIndexOrThrow("doi_article")));
            setKitRef(cursor.getLong(cursor.getColumnIndexOrThrow("doi_kit_ref")));
            setKitName((cursor.getString(cursor.getColumnIndexOrThrow("doi_kit_name"))));
            setKitArticleQuantity(PwskUtils.toBigDecimal(cursor.getString(cursor.getColumnIndexOrThrow("doi_kit_article_quantity"))));
        }
    }

    /**
     * Copies the fields only when the source is a DocumentItemModel. For any other object, only
     * the base class copy applies.
     */
    @Override
    public synchronized void copyFields(Object object) {
        super.copyFields(object);
        if (object instanceof DocumentItemModel) {
            DocumentItemModel model = (DocumentItemModel) object;
            setDocumentRef(model.getDocumentRef());
            setBranchRef(model.getBranchRef());
            setStatusRef(model.getStatusRef());
            setContractorRef(model.getContractorRef());
            setQuantity(model.getQuantity());
            setUserRef(model.getUserRef());
            setDate(model.getDate());
            setEditUserRef(model.getEditUserRef());
            setLastDate(model.getLastDate());
            setNote(model.getNote());
            setProblem(model.isProblem());
            setProblemDescription(model.getProblemDescription());
            setPermanent(model.isPermanent());
            setFound(model.isFound());
            setArticleRef(model.getArticleRef());
            setKitRef(model.getKitRef());
            setKitName(model.getKitName());
            setKitArticleQuantity(model.getKitArticleQuantity());
        }
    }

    /**
     * Builds the upload payload, or returns null if any put throws JSONException. problem and
     * problemDescription are not sent.
     */
    @Override
    public JSONObject toJSON(String guid) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // The guid is sent only for items that have a local inner reference. When innerRef is
            // 0 or guid is null, UUID is the empty string.
            json.put("UUID", (getInnerRef() == 0) || (guid == null) ? "" : guid);
            json.put("INWP_PK", getPwskRef());
            json.put("INW_PK", getDocumentRef());
            json.put("ODDZIAL_PK", getBranchRef());
            json.put("NARZPRZ_PK", getArticleRef());
            json.put("KOMPLET_NARZPRZ_PK", getKitRef());
            json.put("NAZWA_KOMPLET", getKitName());
            json.put("KOMPLET_ILOSC", getKitArticleQuantity());
            json.put("ILOSC", getQuantity());
            json.put("STATUS_PK", getStatusRef());
            json.put("KONT_PK", getContractorRef());
            json.put("OPER_WPR_PK", getUserRef());
            json.put("DATA_WPR", PwskUtils.millisecondsToDateTimeString(getDate()));
            json.put("OPER_POP_PK", getEditUserRef());
            json.put("DATA_POP", PwskUtils.millisecondsToDateTimeString(getLastDate()));
            // Platform line separators in the note are replaced by the literal marker <LF>, so a
            // two-line note "a" + separator + "b" is sent as "a<LF>b".
            json.put("UWAGI", getNote().replace(System.lineSeparator(), "<LF>"));
            // Booleans are sent as "T" or "N", the upper-case form of what setFields accepts.
            json.put("PERMANENT", (isPermanent() ? "t" : "n").toUpperCase());
            json.put("FOUND", (isFound() ? "t" : "n").toUpperCase());
        } catch (JSONException ex) {
            json = null;
            PwskTracer.logDebug(TAG, ex.getMessage());
        }
        return json;
    }

    /**
     * Upserts by pwskRef. Neither path requests a new pwskRef, so the server's number is kept.
     */
    @Override
    public long sync(SQLiteDatabase database) {
        SQLAccess access = new SQLAccess(database);
        String query = "select * from document_items where (doi_pwsk=?)";
        try (Cursor cursor = access.rawQuery(TAG, query, new String[]{getPwskRefString()})) {
            if (cursor.moveToFirst()) {
                // The row's local _id is taken before update so the model refers to the existing
                // row.
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                update(database, false);
            } else {
                insert(database, false);
            }
        }
        return super.sync(database);
    }

    /**
     * Inserts without assigning a new pwskRef, so the row keeps the pwskRef the model already
     * holds.
     */
    public long init(SQLiteDatabase database) {
        return insert(database, false);
    }

    /**
     * After a successful insert, it can give the new row local numbers one past the highest
     * doi_pwsk. With max 41, both doi_inner and doi_pwsk become 42, and on an empty table coalesce
     * yields 0, so they become 1. It returns the resulting pwskRef, or -1 when executeInsert
     * reported failure with record id -1.
     */
    private long onAfterInsert(SQLiteDatabase database, boolean requestPwskRef) {
        if (getRecordId() != -1) {
            if (requestPwskRef) {
                SQLAccess access = new SQLAccess(database);
                String query = "select coalesce(max(doi_pwsk),0) from document_items";
                try (Cursor cursor = access.rawQuery(TAG, query, null);
                     SQLiteStatement statement = database.compileStatement("update document_items set doi_inner=?,doi_pwsk=? where _id=?")) {
                    if (cursor.moveToFirst()) {
                        long pwskRef = cursor.getLong(0);
                        statement.bindLong(1, pwskRef + 1);
                        statement.bindLong(2, pwskRef + 1);
                        statement.bindLong(3, getRecordId());
                        // The numbering row is found by _id, because its doi_pwsk is not yet
                        // unique at this point.
                        statement.executeUpdateDelete();
                        setInnerRef(pwskRef + 1);
                        setPwskRef(pwskRef + 1);
                    }
                }
            }
            return getPwskRef();
        }
        return -1;
    }

    @Override
    public long insert(SQLiteDatabase database, boolean requestPwskRef) {
        String query = "insert into document_items (doi_inner,doi_pwsk,doi_document,doi_branch,doi_status,doi_contractor,doi_quantity,doi_user,doi_date,doi_note,doi_problem,doi_problem_desc,doi_permanent,doi_found,doi_article,doi_kit_ref,doi_kit_name,doi_kit_article_quantity) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        try (SQLiteStatement statement = database.compileStatement(query)) {
            // The creation time and user are overwritten with now and the current context user, so
            // any values from JSON or a cursor are not stored by insert.
            setDate(Calendar.getInstance().getTimeInMillis());
            setUserRef(ContextUser.getUser().getPwskRef());
            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            statement.bindLong(3, getDocumentRef());
            statement.bindLong(4, getBranchRef());
            statement.bindLong(5, getStatusRef());
            statement.bindLong(6, getContractorRef());
            // Quantities are stored as plain decimal text, so 1E+3 is written as "1000" and no
            // precision is lost.
            statement.bindString(7, getQuantity().toPlainString());
            statement.bindLong(8, getUserRef());
            statement.bindLong(9, getDate());
            // bindString rejects null, which the string setters prevent by storing "".
            statement.bindString(10, getNote());
            statement.bindLong(11, PwskUtils.toInteger(isProblem()));
            statement.bindString(12, getProblemDescription());
            statement.bindLong(13, PwskUtils.toInteger(isPermanent()));
            statement.bindLong(14, PwskUtils.toInteger(isFound()));
            statement.bindLong(15, getArticleRef());
            statement.bindLong(16, getKitRef());
            statement.bindString(17, getKitName());
            statement.bindString(18, getKitArticleQuantity().toPlainString());
            setRecordId(statement.executeInsert());
            return onAfterInsert(database, requestPwskRef);
        }
    }

    @Override
    public int update(SQLiteDatabase database, boolean keepExistingPwskRef) {
        String query = "update document_items set doi_document=?,doi_branch=?,doi_status=?,doi_contractor=?,doi_quantity=?,doi_edit_user=?,doi_last_date=?,doi_note=?,doi_problem=?,doi_problem_desc=?,doi_permanent=?,doi_found=?,doi_article=?,doi_kit_ref=?,doi_kit_name=?,doi_kit_article_quantity=? where doi_pwsk=?";
        try (SQLiteStatement statement = database.compileStatement(query)) {
            // The edit user and edit time are stamped here, so every update records who changed
            // the row and when.
            setEditUserRef(ContextUser.getUser().getPwskRef());
            setLastDate(Calendar.getInstance().getTimeInMillis());
            statement.bindLong(1, getDocumentRef());
            statement.bindLong(2, getBranchRef());
            statement.bindLong(3, getStatusRef());
            statement.bindLong(4, getContractorRef());
            statement.bindString(5, getQuantity().toPlainString());
            statement.bindLong(6, getEditUserRef());
            statement.bindLong(7, getLastDate());
            statement.bindString(8, getNote());
            statement.bindLong(9, PwskUtils.toInteger(isProblem()));
            statement.bindString(10, getProblemDescription());
            statement.bindLong(11, PwskUtils.toInteger(isPermanent()));
            statement.bindLong(12, PwskUtils.toInteger(isFound()));
            statement.bindLong(13, getArticleRef());
            statement.bindLong(14, getKitRef());
            statement.bindString(15, getKitName());
            statement.bindString(16, getKitArticleQuantity().toPlainString());
            statement.bindLong(17, getPwskRef());
            return statement.executeUpdateDelete();
        }
    }

    /**
     * Writes only the two problem columns, leaving every other column and the edit stamp as they
     * are.
     */
    public int updateDueToProblem(SQLiteDatabase database) {
        String query = "update document_items set doi_problem=?,doi_problem_desc=? where doi_pwsk=?";
        try (SQLiteStatement statement = database.compileStatement(query)) {
            statement.bindLong(1, PwskUtils.toInteger(isProblem()));
            statement.bindString(2, getProblemDescription());
            statement.bindLong(3, getPwskRef());
            return statement.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase database) {
        String query = "delete from document_items where doi_pwsk=?";
        try (SQLiteStatement statement = database.compileStatement(query)) {
            statement.bindLong(1, getPwskRef());
            return statement.executeUpdateDelete();
        }
    }

    /**
     * Deletes every item of this document that shares this kitRef, returning the count. With
     * kitRef 0, it matches all of the document's rows that are not kit elements.
     */
    public int deleteKit(SQLiteDatabase database) {
        String query = "delete from document_items where (doi_document=?) and (doi_kit_ref=?)";
        try (SQLiteStatement statement = database.compileStatement(query)) {
            statement.bindLong(1, getDocumentRef());
            statement.bindLong(2, getKitRef());
            return statement.executeUpdateDelete();
        }
    }

    @Override
    public String toString() {
        return Long.toString(getInnerRef());
    }

    public long getDocumentRef() {
        return documentRef;
    }

    public void setDocumentRef(long documentRef) {
        this.documentRef = documentRef;
    }

    public long getBranchRef() {
        return branchRef;
    }

    public void setBranchRef(long branchRef) {
        this.branchRef = branchRef;
    }

    public long getStatusRef() {
        return statusRef;
    }

    public void setStatusRef(long statusRef) {
        this.statusRef = statusRef;
    }

    public long getContractorRef() {
        return contractorRef;
    }

    public void setContractorRef(long contractorRef) {
        this.contractorRef = contractorRef;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity == null ? BigDecimal.ZERO : quantity;
    }

    public long getUserRef() {
        return userRef;
    }

    public void setUserRef(long userRef) {
        this.userRef = userRef;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        // Maps 0 and any negative time to -1, so there is one marker for no date.
        this.date = date <= 0 ? -1 : date;
    }

    public long getEditUserRef() {
        return editUserRef;
    }

    public void setEditUserRef(long editUserRef) {
        this.editUserRef = editUserRef;
    }

    public long getLastDate() {
        return lastDate;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate <= 0 ? -1 : lastDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        // Trims the input and stores "" for null, so the SQLite binds and toJSON never get null.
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

    public void setProblemDescription(String problemDescription) {
        this.problemDescription = problemDescription == null ? "" : problemDescription.trim();
    }

    public boolean isPermanent() {
        return permanent;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public long getArticleRef() {
        return articleRef;
    }

    public void setArticleRef(long articleRef) {
        this.articleRef = articleRef;
    }

    public long getKitRef() {
        return kitRef;
    }

    public void setKitRef(long kitRef) {
        this.kitRef = kitRef;
    }

    public String getKitName() {
        return kitName;
    }

    public void setKitName(String kitName) {
        this.kitName = kitName == null ? "" : kitName.trim();
    }

    public BigDecimal getKitArticleQuantity() {
        return kitArticleQuantity;
    }

    public void setKitArticleQuantity(BigDecimal kitArticleQuantity) {
        this.kitArticleQuantity = kitArticleQuantity == null ? BigDecimal.ZERO : kitArticleQuantity;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof DocumentItemModel) {
            DocumentItemModel model = (DocumentItemModel) object;
            return (getPwskRef() == model.getPwskRef());
        }
        return false;
    }
}
