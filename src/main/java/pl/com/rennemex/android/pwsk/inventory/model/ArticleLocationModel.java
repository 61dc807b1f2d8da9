/*
 * Represents one row of articles_locations, which ties an article to a location together with
 * branch, contractor, place, order and cost-center references. Data comes in from a PWSK JSON
 * record (keys such as NARZPRZ_PK and LOKALIZACJA_PK) or from a cursor row. It goes back out
 * through toJSON under the same keys, or into SQLite through insert, and delete removes rows by
 * article and location. The BaseModel constructors call the overridden clear and setFields, so the
 * seven references are reset to 0 before any source is read.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.inventory.database.ArticleLocationTable;

public final class ArticleLocationModel extends BaseModel implements ArticleLocationTable {

    private static final String TAG = ArticleLocationModel.class.getSimpleName();

    /**
     * These fields must stay without initializers. The BaseModel constructors call clear and
     * setFields before subclass field initializers run, so an initializer would overwrite the
     * values loaded from JSON or the cursor.
     */
    private long
            articleRef,
            locationRef,
            branchRef,
            contractorRef,
            placeRef,
            orderRef,
            costCenterRef;

    public ArticleLocationModel() {
        super();
    }

    public ArticleLocationModel(JSONObject record) {
        super(record);
    }

    public ArticleLocationModel(Cursor cursor) {
        super(cursor);
    }

    @Override // BaseModel
    public void clear() {
        // The base fields are reset first, with recordId at -1 and the strings at "", then each
        // reference is set back to 0.
        super.clear();
        setArticleRef(0);
        setLocationRef(0);
        setBranchRef(0);
        setContractorRef(0);
        setPlaceRef(0);
        setOrderRef(0);
        setCostCenterRef(0);
    }

    @Override // BaseModel
    public void setFields(JSONObject field) {
        // super.setFields calls clear, which dispatches to the override above, so the whole object
        // is reset before the keys are read. optLong gives 0 for a missing or non-numeric key, so
        // an absent reference ends as 0; pwskRef is not read here and stays 0.
        super.setFields(field);
        if (field != null) {
            setArticleRef(field.optLong("NARZPRZ_PK"));
            setLocationRef(field.optLong("LOKALIZACJA_PK"));
            setBranchRef(field.optLong(BranchJSON.JSON_PWSK_REF));
            setContractorRef(field.optLong(ContractorJSON.JSON_PWSK_REF));
            setPlaceRef(field.optLong("MIEJSCE_PK"));
            setOrderRef(field.optLong("ZLECENIE_PK"));
            setCostCenterRef(field.optLong("MPK_PK"));
        }
    }

    /**
     * The row is taken only when an al_article column exists and is non-null; otherwise the object
     * stays cleared with recordId -1. Once al_article is present, every other al_ column must be
     * too, or getColumnIndexOrThrow throws. Column 0 is read as the row id, so the query has to
     * put the id first.
     */
    @Override // BaseModel
    public void setFields(Cursor cursor) {
        super.setFields(cursor);
        if (cursor != null) {
            if (cursor.getColumnIndex("al_article") != -1) {
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("al_article"))) {
                    setRecordId(cursor.getLong(0));
                    setArticleRef(cursor.getLong(cursor.getColumnIndexOrThrow("al_article")));
                    setLocationRef(cursor.getLong(cursor.getColumnIndexOrThrow("al_location")));
                    setBranchRef(cursor.getLong(cursor.getColumnIndexOrThrow("al_branch")));
                    setContractorRef(cursor.getLong(cursor.getColumnIndexOrThrow("al_contractor")));
                    setPlaceRef(cursor.getLong(cursor.getColumnIndexOrThrow("al_place")));
                    setOrderRef(cursor.getLong(cursor.getColumnIndexOrThrow("al_order")));
                    setCostCenterRef(cursor.getLong(cursor.getColumnIndexOrThrow("al_cost_center")));
                }
            }
        }
    }

    /**
     * arrayName is not used. If a put throws JSONException, the error is logged and the BaseModel
     * result, null, is returned.
     */
    @Override // BaseModel
    public JSONObject toJSON(String arrayName) {
        try {
            return new JSONObject()
                    .put("NARZPRZ_PK", getArticleRef())
                    .put("LOKALIZACJA_PK", getLocationRef())
                    .put(BranchJSON.JSON_PWSK_REF, getBranchRef())
                    .put(ContractorJSON.JSON_PWSK_REF, getContractorRef())
                    .put("MIEJSCE_PK", getPlaceRef())
                    .put("ZLECENIE_PK", getOrderRef())
                    .put("MPK_PK", getCostCenterRef());
        } catch (JSONException e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
            return super.toJSON(arrayName);
        }
    }

    /**
     * checkIfExists is not consulted, so each call runs an insert. The id from executeInsert
     * becomes recordId and is returned; it is -1 when the insert fails.
     */
    public long insert(SQLiteDatabase sqLiteDatabase, boolean checkIfExists) {
        try (SQLiteStatement stmt = sqLiteDatabase.compileStatement("insert into articles_locations (al_article,al_location,al_branch,al_contractor,al_place,al_order,al_cost_center) values (?,?,?,?,?,?,?)")) {
            stmt.bindLong(1, getArticleRef());
            stmt.bindLong(2, getLocationRef());
            stmt.bindLong(3, getBranchRef());
            stmt.bindLong(4, getContractorRef());
            stmt.bindLong(5, getPlaceRef());
            stmt.bindLong(6, getOrderRef());
            stmt.bindLong(7, getCostCenterRef());
            setRecordId(stmt.executeInsert());
            return getRecordId();
        }
    }

    public int delete(SQLiteDatabase sqLiteDatabase) {
        // While pwskRef is 0 nothing is deleted and 0 is returned. None of the loaders in this
        // class set pwskRef, so a caller must set it before deleting.
        if (isNullPwskRef()) {
            return 0;
        }
        // Every row with this article and location pair is removed, whatever its other references
        // are. The result is the number of rows deleted.
        try (SQLiteStatement stmt = sqLiteDatabase.compileStatement("delete from articles_locations where (al_article=?) and (al_location=?)")) {
            stmt.bindLong(1, getArticleRef());
            stmt.bindLong(2, getLocationRef());
            return stmt.executeUpdateDelete();
        }
    }

    public long getArticleRef() {
        return articleRef;
    }

    public void setArticleRef(long articleRef) {
        this.articleRef = articleRef;
    }

    public long getLocationRef() {
        return locationRef;
    }

    public void setLocationRef(long locationRef) {
        this.locationRef = locationRef;
    }

    public long getBranchRef() {
        return branchRef;
    }

    public void setBranchRef(long branchRef) {
        this.branchRef = branchRef;
    }

    public long getContractorRef() {
        return contractorRef;
    }

    public void setContractorRef(long contractorRef) {
        this.contractorRef = contractorRef;
    }

    public long getPlaceRef() {
        return placeRef;
    }

    public void setPlaceRef(long placeRef) {
        this.placeRef = placeRef;
    }

    public long getOrderRef() {
        return orderRef;
    }

    public void setOrderRef(long orderRef) {
        this.orderRef = orderRef;
    }

    public long getCostCenterRef() {
        return costCenterRef;
    }

    public void setCostCenterRef(long costCenterRef) {
        this.costCenterRef = costCenterRef;
    }
}
