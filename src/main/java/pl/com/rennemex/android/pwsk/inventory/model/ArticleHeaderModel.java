/*
 * Holds one article header and moves it between three forms: a JSON object keyed by server field
 * names, a row of the local article_headers table, and the SQLite statements that write that row.
 * Objects are filled by setFields from JSON or a Cursor, by the pwskRef constructor that queries
 * the table, or by copyFields from another header. sync looks the row up by pwskRef and routes to
 * update or insert, and insert can then renumber the new row through onAfterInsert. String setters
 * turn null into an empty string and date setters turn missing or non-positive values into -1, so
 * the write methods bind these fields without null checks.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.database.ArticleHeaderTable;

public class ArticleHeaderModel extends BaseModel implements ArticleHeaderTable {
    public static final String TAG = "ArticleHeaderModel";
    private String name;
    private long unitMeasureRef;
    private String unitMeasure;
    private String index;
    private String indexExtra;
    private String catalog;
    /**
     * Defaults to true after clear, while the other three flags default to false.
     */
    private boolean unique;
    private boolean serial;
    private boolean toolKit;
    private long groupRef;
    private long typeRef;
    private long kstRef;
    private long manufacturerRef;
    private long insertUserRef;
    /**
     * Milliseconds since the epoch, or -1 when unknown; both setters store -1 for a missing or
     * non-positive value.
     */
    private long insertDate;
    private long editUserRef;
    private long editDate;
    private boolean problem;
    private String problemDescription;

    public ArticleHeaderModel() {
        super();
    }

    public ArticleHeaderModel(JSONObject json) {
        super(json);
    }

    public ArticleHeaderModel(Cursor cursor) {
        super(cursor);
    }

    /**
     * Loads the article_headers row whose ah_pwsk equals pwskRef.
     */
    public ArticleHeaderModel(long pwskRef) {
        // The row is found by ah_pwsk, the same key that update, delete, sync and
        // updateSetInnerData match on, and not by the local _id.
        super("select * from article_headers where ah_pwsk=?", new String[] {Long.toString(pwskRef)});
    }

    @Override
    public synchronized void clear() {
        // Base fields are reset first; the setters then make every string field empty, references
        // 0, both dates -1, unique true and the other flags false.
        super.clear();
        setName(null);
        setUnitMeasureRef(0L);
        setUnitMeasure(null);
        setIndex(null);
        setIndexExtra(null);
        setCatalog(null);
        setUnique(true);
        setSerial(false);
        setToolKit(false);
        setGroupRef(0L);
        setTypeRef(0L);
        setKstRef(0L);
        setManufacturerRef(0L);
        setInsertUserRef(0L);
        setInsertDate(-1L);
        setEditUserRef(0L);
        setEditDate(-1L);
        setProblem(false);
        setProblemDescription(null);
    }

    /**
     * Resets only the locally kept bookkeeping fields. sync calls this before update, so an
     * updated row gets ah_edit_user 0 and ah_edit_date -1, while ah_inner and the insert columns
     * keep their stored values because update does not write them.
     */
    public void clearInnerData() {
        setInnerRef(0L);
        setInsertUserRef(0L);
        setInsertDate(-1L);
        setEditUserRef(0L);
        setEditDate(-1L);
    }

    @Override
    public synchronized void setFields(JSONObject json) {
        super.setFields(json);
        if (json != null) {
            // optLong gives 0 and optString an empty string for a missing key, so absent numbers
            // become 0 and absent texts empty; innerRef, the problem flag and its description are
            // not read here and keep their earlier values.
            setPwskRef(                 json.optLong("NARZBASE_PK"));
            setName(                    json.optString("NAZWA"));
            setDescription(             json.optString("OPIS"));
            setUnitMeasureRef(          json.optLong("JEDNOSTKA_PK"));
            setUnitMeasure(             json.optString("JEDNOSTKA_MIARY"));
            setIndex(                   json.optString("INDEKS"));
            setIndexExtra(              json.optString("INDEKS_DODATKOWY"));
            setCatalog(                 json.optString("NUMER_KATALOGOWY"));
            // A flag is true only when its text equals "t" ignoring case: "T" and "t" give true,
            // while "N", an empty string or a missing key give false.
            setUnique(                  json.optString("UNIKATOWE").equalsIgnoreCase("t"));
            setToolKit(                 json.optString("SKLADANE").equalsIgnoreCase("t"));
            setSerial(                  json.optString("SERIA").equalsIgnoreCase("t"));
            setGroupRef(                json.optLong("GRUPA_PK"));
            setTypeRef(                 json.optLong("RODZAJ_PK"));
            setKstRef(                  json.optLong("KST_PK"));
            setManufacturerRef(         json.optLong("PRODUCENT_PK"));
            setInsertUserRef(           json.optLong("OPER_WPR_PK"));
            // Dates come as text and go through the String setters, which parse the "yyyy-MM-dd
            // HH:mm:ss" pattern and store -1 when no Calendar results.
            setInsertDate(              json.optString("DATA_WPR"));
            setEditUserRef(             json.optLong("OPER_POP_PK"));
            setEditDate(                json.optString("DATA_POP"));
        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);
        // A cursor without an ah_pwsk column, or a row where it is NULL, changes nothing beyond
        // the base call.
        if ((cursor != null) && (cursor.getColumnIndex("ah_pwsk") != -1)) {
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("ah_pwsk"))) {
                // The record id is read from column 0, so the query must return the row id first;
                // sync instead reads _id by name.
                setRecordId(                    cursor.getLong(0));
                setInnerRef(                    cursor.getLong(cursor.getColumnIndexOrThrow("ah_inner")));
                setPwskRef(                     cursor.getLong(cursor.getColumnIndexOrThrow("ah_pwsk")));
                setName(                        cursor.getString(cursor.getColumnIndexOrThrow("ah_name")));
                setDescription(                 cursor.getString(cursor.getColumnIndexOrThrow("ah_description")));
                setUnitMeasureRef(              cursor.getLong(cursor.getColumnIndexOrThrow("ah_unit_measure")));
                setUnitMeasure(                 cursor.getString(cursor.getColumnIndexOrThrow("ah_um_description")));
                setIndex(                       cursor.getString(cursor.getColumnIndexOrThrow("ah_index")));
                setIndexExtra(                  cursor.getString(cursor.getColumnIndexOrThrow("ah_index_extra")));
                setCatalog(                     cursor.getString(cursor.getColumnIndexOrThrow("ah_catalog")));
                // Flags are stored as integers and read back as true only for 1.
                setUnique(                      cursor.getInt(cursor.getColumnIndexOrThrow("ah_unique")) == 1);
                setToolKit(                     cursor.getInt(cursor.getColumnIndexOrThrow("ah_tool_kit")) == 1);
                setSerial(                      cursor.getInt(cursor.getColumnIndexOrThrow("ah_serial")) == 1);
                setGroupRef(                    cursor.getLong(cursor.getColumnIndexOrThrow("ah_group")));
                setTypeRef(                     cursor.getLong(cursor.getColumnIndexOrThrow("ah_type")));
                setKstRef(                      cursor.getLong(cursor.getColumnIndexOrThrow("ah_kst")));
                setManufacturerRef(             cursor.getLong(cursor.getColumnIndexOrThrow("ah_manufacturer")));
                setInsertUserRef(               cursor.getLong(cursor.getColumnIndexOrThrow("ah_insert_user")));
                setInsertDate(                  cursor.getLong(cursor.getColumnIndexOrThrow("ah_insert_date")));
                setEditUserRef(                 cursor.getLong(cursor.getColumnIndexOrThrow("ah_edit_user")));
                setEditDate(                    cursor.getLong(cursor.getColumnIndexOrThrow("ah_edit_date")));
                setProblem(                     cursor.getInt(cursor.getColumnIndexOrThrow("ah_problem")) == 1);
                setProblemDescription(          cursor.getString(cursor.getColumnIndexOrThrow("ah_problem_desc")));
            }
        }
    }

    @Override
    public synchronized void copyFields(Object object) {
        super.copyFields(object);
        // Base fields are copied by the super call; the header fields follow only when the source
        // is an ArticleHeaderModel, and any other object leaves them as they were.
        if (object instanceof ArticleHeaderModel) {
            final ArticleHeaderModel articleHeader = (ArticleHeaderModel)object;
            setName(articleHeader.getName());
            setUnitMeasureRef(articleHeader.getUnitMeasureRef());
            setUnitMeasure(articleHeader.getUnitMeasure());
            setIndex(articleHeader.getIndex());
            setIndexExtra(articleHeader.getIndexExtra());
            setCatalog(articleHeader.getCatalog());
            setUnique(articleHeader.isUnique());
            setToolKit(articleHeader.isToolKit());
            setSerial(articleHeader.isSerial());
            setGroupRef(articleHeader.getGroupRef());
            setTypeRef(articleHeader.getTypeRef());
            setKstRef(articleHeader.getKstRef());
            setManufacturerRef(articleHeader.getManufacturerRef());
            setInsertUserRef(articleHeader.getInsertUserRef());
            setInsertDate(articleHeader.getInsertDate());
            setEditUserRef(articleHeader.getEditUserRef());
            setEditDate(articleHeader.getEditDate());
            setProblem(articleHeader.isProblem());
            setProblemDescription(articleHeader.getProblemDescription());
        }
    }

    @Override
    public JSONObject toJSON(String dummy) {
        try {
            // Keys match those read by setFields(JSONObject), plus PROBLEM and KOMUNIKAT, which
            // are only written. Flags go out as "T" or "N", which setFields reads back through
            // equalsIgnoreCase("t"), so a round trip keeps them.
            return new JSONObject().put("NARZBASE_PK", getPwskRef())
                .put("NAZWA", getName())
                .put("OPIS", getDescription())
                .put("JEDNOSTKA_PK", getUnitMeasureRef())
                .put("JEDNOSTKA_MIARY", getUnitMeasure())
                .put("INDEKS", getIndex())
                .put("INDEKS_DODATKOWY", getIndexExtra())
                .put("NUMER_KATALOGOWY", getCatalog())
                .put("UNIKATOWE", (isUnique() ? "t" : "n").toUpperCase())
                .put("SERIA", (isSerial() ? "t" : "n").toUpperCase())
                .put("SKLADANE", (isToolKit() ? "t" : "n").toUpperCase())
                .put("GRUPA_PK", getGroupRef())
                .put("RODZAJ_PK", getTypeRef())
                .put("KST_PK", getKstRef())
                .put("PRODUCENT_PK", getManufacturerRef())
                .put("PROBLEM", (isProblem() ? "t" : "n").toUpperCase())
                .put("KOMUNIKAT", getProblemDescription())
                .put("OPER_WPR_PK", getInsertUserRef())
                .put("DATA_WPR", PwskUtils.millisecondsToDateTimeString(getInsertDate()))
                .put("OPER_POP_PK", getEditUserRef())
                .put("DATA_POP", PwskUtils.millisecondsToDateTimeString(getEditDate()));
        } catch (JSONException e) {
            // On a JSONException the message is only logged and the method falls through to return
            // null, so callers must handle a null result.
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        }
        return null;
    }

    /**
     * Synchronizes this object with data store.  If an object with a given pwskRef exists in a data store,
     * it will be updated.  Otherwise, a new object will be created.
     * @param ds data source
     */
    @Override
    public long sync(SQLiteDatabase ds) {
        // The lookup binds pwskRef as text; try-with-resources closes the cursor before super.sync
        // runs.
        try (Cursor cursor = new SQLAccess(ds).rawQuery(TAG, "select * from article_headers where ah_pwsk=?", new String[] {getPwskRefString()})) {
            if (cursor.moveToFirst()) {
                // The local _id is taken over so the object refers to the existing row, though
                // update itself still matches by ah_pwsk.
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                clearInnerData();
                update(ds, false);
            } else {
                // No row has this pwskRef yet, so a new one is inserted; with storeInnerRefLocally
                // false the given pwskRef is kept rather than renumbered.
                insert(ds, false);
            }
        }

        // Runs after the local write, and its result is what sync returns.
        return super.sync(ds);
    }

    public long init(SQLiteDatabase ds) {
        // Inserts with the pwskRef already held, without renumbering, and returns that pwskRef, or
        // -1 when executeInsert wrote nothing.
        return this.insert(ds, false);
    }

    /**
     * When storeInnerRefLocally is set, gives the inserted record the next free pwskRef,
     * used as both its pwskRef and innerRef.
     * @param ds data source
     * @return pwskRef of this object, or -1 if no record was inserted
     */
    private long onAfterInsert(SQLiteDatabase ds, boolean storeInnerRefLocally) {
        // executeInsert gives -1 when no row was written, so -1 is passed on and no renumbering is
        // tried.
        if (getRecordId() != -1L) {
            if (storeInnerRefLocally) {
                // identify last pwsk_ref value
                try (Cursor cursor = new SQLAccess(ds).rawQuery(TAG, "select coalesce(max(ah_pwsk),0) " +
                        "from article_headers", null)) {
                    // change pwsk_ref
                    try (SQLiteStatement stm = ds.compileStatement("update article_headers set " +
                            "ah_inner=?,ah_pwsk=?,ah_insert_user=?,ah_insert_date=? " +
                            "where _id=?")) {
                        if (cursor.moveToFirst()) {
                            // The new number is one above the highest ah_pwsk: with a highest
                            // value of 41 the row gets 42, and on an empty table coalesce gives 0
                            // so the row gets 1. The maximum already includes the row just
                            // inserted under its old pwskRef.
                            long newPwskRef = cursor.getLong(0) + 1;
                            stm.bindLong(1, newPwskRef);
                            stm.bindLong(2, newPwskRef);
                            // ah_insert_user and ah_insert_date are filled here because insert
                            // does not write them; the date is the current time in milliseconds.
                            stm.bindLong(3, ContextUser.getUser().getPwskRef());
                            stm.bindLong(4, Calendar.getInstance().getTimeInMillis());
                            stm.bindLong(5, getRecordId());
                            stm.executeUpdateDelete();
                            // update THIS object
                            setInnerRef(newPwskRef);
                            // The object is changed only after the row, so its innerRef and
                            // pwskRef match what the table now holds.
                            setPwskRef(newPwskRef);
                        }
                    }
                }
            }
            // Returns the new number when renumbered, otherwise the pwskRef the object already
            // had.
            return getPwskRef();
        } else {
            return -1L;
        }
    }

    @Override
    public long insert(SQLiteDatabase ds, boolean storeInnerRefLocally) {
        // The insert and edit user and date columns are not part of this insert; onAfterInsert or
        // updateSetInnerData can fill the insert ones later.
        try (SQLiteStatement stm = ds.compileStatement("insert into article_headers (" +
                "ah_inner," +
                "ah_pwsk," +
                "ah_name," +
                "ah_name_lowercase," +
                "ah_description," +
                "ah_unit_measure," +
                "ah_um_description," +
                "ah_index," +
                "ah_index_extra," +
                "ah_catalog," +
                "ah_unique," +
                "ah_tool_kit," +
                "ah_serial," +
                "ah_group," +
                "ah_type," +
                "ah_kst," +
                "ah_manufacturer," +
                "ah_problem," +
                "ah_problem_desc" +
                ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
            stm.bindLong(1, getInnerRef());
            stm.bindLong(2, getPwskRef());
            // bindString does not accept null, which the setters avoid by storing empty strings;
            // ah_name_lowercase receives a lowercased copy of the name.
            stm.bindString(3, getName());
            stm.bindString(4, getName().toLowerCase());
            stm.bindString(5, getDescription());
            stm.bindLong(6, getUnitMeasureRef());
            stm.bindString(7, getUnitMeasure());
            stm.bindString(8, getIndex());
            stm.bindString(9, getIndexExtra());
            stm.bindString(10, getCatalog());
            stm.bindLong(11, PwskUtils.toInteger(isUnique()));
            stm.bindLong(12, PwskUtils.toInteger(isToolKit()));
            stm.bindLong(13, PwskUtils.toInteger(isSerial()));
            stm.bindLong(14, getGroupRef());
            stm.bindLong(15, getTypeRef());
            stm.bindLong(16, getKstRef());
            stm.bindLong(17, getManufacturerRef());
            stm.bindLong(18, PwskUtils.toInteger(isProblem()));
            stm.bindString(19, getProblemDescription());
            // The new row id, or -1 on failure, is stored before onAfterInsert checks it.
            setRecordId(stm.executeInsert());
            return onAfterInsert(ds, storeInnerRefLocally);
        }
    }

    @Override
    public int update(SQLiteDatabase ds, boolean storeInnerRefLocally) {
        // Matches by ah_pwsk, so pwskRef must already be set; ah_inner, ah_pwsk and the insert
        // columns are left unchanged.
        try (SQLiteStatement stm = ds.compileStatement("update article_headers set " +
                "ah_name=?," +
                "ah_name_lowercase=?," +
                "ah_description=?," +
                "ah_unit_measure=?," +
                "ah_um_description=?," +
                "ah_index=?," +
                "ah_index_extra=?," +
                "ah_catalog=?," +
                "ah_unique=?," +
                "ah_tool_kit=?," +
                "ah_serial=?," +
                "ah_group=?," +
                "ah_type=?," +
                "ah_kst=?," +
                "ah_manufacturer=?," +
                "ah_problem=?," +
                "ah_problem_desc=?," +
                "ah_edit_user=?," +
                "ah_edit_date=? " +
                "where ah_pwsk=?")) {
            stm.bindString(1, getName());
            stm.bindString(2, getName().toLowerCase());
            stm.bindString(3, getDescription());
            stm.bindLong(4, getUnitMeasureRef());
            stm.bindString(5, getUnitMeasure());
            stm.bindString(6, getIndex());
            stm.bindString(7, getIndexExtra());
            stm.bindString(8, getCatalog());
            stm.bindLong(9, PwskUtils.toInteger(isUnique()));
            stm.bindLong(10, PwskUtils.toInteger(isToolKit()));
            stm.bindLong(11, PwskUtils.toInteger(isSerial()));
            stm.bindLong(12, getGroupRef());
            stm.bindLong(13, getTypeRef());
            stm.bindLong(14, getKstRef());
            stm.bindLong(15, getManufacturerRef());
            stm.bindLong(16, PwskUtils.toInteger(isProblem()));
            stm.bindString(17, getProblemDescription());
            stm.bindLong(18, getEditUserRef());
            stm.bindLong(19, getEditDate());
            // where
            stm.bindLong(20, getPwskRef());
            // Returns the number of changed rows, 0 when no row has this pwskRef.
            return stm.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase ds) {
        int numberOfUpdate = 0;
        // When isNullPwskRef reports no pwskRef, no statement runs and 0 is returned.
        if (!isNullPwskRef()) {
            try (SQLiteStatement stm = ds.compileStatement("delete from article_headers " +
                    "where ah_pwsk=?")) {
                stm.bindLong(1, getPwskRef());
                numberOfUpdate = stm.executeUpdateDelete();
            }
        }
        return numberOfUpdate;
    }

    /**
     * Moves an article to a new pwskRef: article_details rows pointing at the old value are
     * repointed first, then the header row. The header changes only when at least one detail row
     * changed, and only the header count is returned, so 0 means no details matched or no header
     * matched. The object's own pwskRef stays the old value.
     */
    public int updateCascadePwskRef(SQLiteDatabase ds, long newPwskRef) {
        int lastUpdate = 0;
        try (SQLiteStatement headerStatement = ds.compileStatement("update article_headers " +
                "set ah_pwsk=? " +
                "where ah_pwsk=?");
             SQLiteStatement detailsStatement = ds.compileStatement("update article_details " +
                 "set ad_article_header=? " +
                 "where ad_article_header=?")) {
            // update details of article
            detailsStatement.bindLong(1, newPwskRef);
            detailsStatement.bindLong(2, getPwskRef());
            if (detailsStatement.executeUpdateDelete() > 0) {
                // update header of article
                headerStatement.bindLong(1, newPwskRef);
                headerStatement.bindLong(2, getPwskRef());
                lastUpdate = headerStatement.executeUpdateDelete();
            }
        }
        return lastUpdate;
    }

    /**
     * Writes the columns that update leaves alone, ah_inner and the insert user and date, together
     * with the edit and problem columns, for the row with this pwskRef, and returns the number of
     * changed rows.
     */
    public int updateSetInnerData(SQLiteDatabase ds) {
        try (SQLiteStatement stm = ds.compileStatement("update article_headers set ah_inner=?," +
                "ah_insert_user=?," +
                "ah_insert_date=?," +
                "ah_edit_user=?," +
                "ah_edit_date=?," +
                "ah_problem=?," +
                "ah_problem_desc=? " +
                "where ah_pwsk=?")) {
            stm.bindLong(1, getInnerRef());
            stm.bindLong(2, getInsertUserRef());
            stm.bindLong(3, getInsertDate());
            stm.bindLong(4, getEditUserRef());
            stm.bindLong(5, getEditDate());
            stm.bindLong(6, PwskUtils.toInteger(isProblem()));
            stm.bindString(7, getProblemDescription());
            // where
            stm.bindLong(8, getPwskRef());
            return stm.executeUpdateDelete();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Unlike the other string setters, the name is not trimmed; only null is replaced by an
        // empty string.
        this.name = (name != null) ? name : "";
    }

    public long getUnitMeasureRef() {
        return unitMeasureRef;
    }

    public void setUnitMeasureRef(long unitMeasureRef) {
        this.unitMeasureRef = unitMeasureRef;
    }

    public String getUnitMeasure() {
        return unitMeasure;
    }

    public void setUnitMeasure(String unitMeasure) {
        this.unitMeasure = (unitMeasure != null) ? unitMeasure.trim() : "";
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String unitIndex) {
        this.index = (unitIndex != null) ? unitIndex.trim() : "";
    }

    public String getIndexExtra() {
        return indexExtra;
    }

    public void setIndexExtra(String unitIndexExtra) {
        this.indexExtra = (unitIndexExtra != null) ? unitIndexExtra.trim() : "";
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalogNumber) {
        this.catalog = (catalogNumber != null) ? catalogNumber.trim() : "";
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isSerial() {
        return serial;
    }

    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public boolean isToolKit() {
        return toolKit;
    }

    public void setToolKit(boolean toolKit) {
        this.toolKit = toolKit;
    }

    public long getGroupRef() {
        return groupRef;
    }

    public void setGroupRef(long groupRef) {
        this.groupRef = groupRef;
    }

    public long getTypeRef() {
        return typeRef;
    }

    public void setTypeRef(long typeRef) {
        this.typeRef = typeRef;
    }

    public long getKstRef() {
        return kstRef;
    }

    public void setKstRef(long kstRef) {
        this.kstRef = kstRef;
    }

    public long getManufacturerRef() {
        return manufacturerRef;
    }

    public void setManufacturerRef(long manufacturerRef) {
        this.manufacturerRef = manufacturerRef;
    }

    public long getInsertUserRef() {
        return insertUserRef;
    }

    public void setInsertUserRef(long insertUserRef) {
        this.insertUserRef = insertUserRef;
    }

    public long getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(long insertDate) {
        // Any value at or below zero, such as 0, becomes -1, so every unknown date has the same
        // value.
        this.insertDate = (insertDate <= 0) ? -1 : insertDate;
    }

    public void setInsertDate(String jsonFormatCalendar) {
        // When PwskUtils.toCalendar returns null for the given text, -1 is stored.
        final Calendar calendar = PwskUtils.toCalendar(jsonFormatCalendar, "yyyy-MM-dd HH:mm:ss");
        this.insertDate = (calendar != null) ? calendar.getTimeInMillis() : -1L;
    }

    public long getEditUserRef() {
        return editUserRef;
    }

    public void setEditUserRef(long editUserRef) {
        this.editUserRef = editUserRef;
    }

    public long getEditDate() {
        return editDate;
    }

    public void setEditDate(long editDate) {
        this.editDate = (editDate <= 0) ? -1 : editDate;
    }

    public void setEditDate(String jsonFormatCalendar) {
        final Calendar calendar = PwskUtils.toCalendar(jsonFormatCalendar, "yyyy-MM-dd HH:mm:ss");
        this.editDate = (calendar != null) ? calendar.getTimeInMillis() : -1L;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public void setProblemDescription(String problemDescription) {
        this.problemDescription = (problemDescription != null) ? problemDescription.trim() : "";
    }

    public boolean isProblem() {
        return problem;
    }

    public void setProblem(boolean problem) {
        this.problem = problem;
    }
}
