/*
 * Holds one entry of a kit, a row of article_kits that links the kit's pwskRef to an article
 * reference with a quantity. It is filled from a JSON entry under the ArticleKitJSON keys, from a
 * cursor row, or by the constructors that query article_kits, and insert writes it back as a new
 * row. The kit's own row is the one whose article reference equals its pwskRef.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.inventory.database.ArticleKitTable;

final public class ArticleKitModel extends BaseModel implements ArticleKitTable {
    private long articlePwskRef;
    /**
     * Never negative, because the setter clamps values below zero to 0.
     */
    private BigDecimal articleQuantity;

    public ArticleKitModel() {
        super();
    }

    public ArticleKitModel(JSONObject json) {
        super(json);
    }

    public ArticleKitModel(Cursor cursor) {
        super(cursor);
    }

    public ArticleKitModel(long pwskRef) {
        // Selects the row whose article reference equals the kit's own pwskRef, the kit's own row,
        // and not one of its member articles.
        super("select * from article_kits where (ak_pwsk_ref=?) and (ak_pwsk_ref=ak_article_ref)",
                new String[] {Long.toString(pwskRef)});
    }

    /**
     * kitPwskRef is matched against ak_pwsk_ref and articleRef against ak_article_ref.
     */
    public ArticleKitModel(long kitPwskRef, long articleRef) {
        super("select * from article_kits where (ak_pwsk_ref=?) and (ak_article_ref=?)",
                new String[] {Long.toString(kitPwskRef), Long.toString(articleRef)});
    }

    @Override
    public void clear() {
        super.clear();
        setArticlePwskRef(0);
        setArticleQuantity(BigDecimal.ZERO);
    }

    @Override
    public void setFields(JSONObject json) {
        super.setFields(json);
        if (json != null) {
            // Missing keys give 0 for both references; the quantity is parsed from its text by
            // PwskUtils.toBigDecimal.
            setPwskRef(        json.optLong(ArticleKitJSON.JSON_PWSK_REF));
            setArticlePwskRef( json.optLong(ArticleKitJSON.JSON_ARTICLE_PWSK_REF));
            setArticleQuantity(PwskUtils.toBigDecimal(json.optString(ArticleKitJSON.JSON_ARTICLE_QUANTITY)));
        }
    }

    @Override
    public void setFields(Cursor cursor) {
        super.setFields(cursor);
        if ((cursor != null) && (cursor.getColumnIndex("ak_pwsk_ref") != -1)) {
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("ak_pwsk_ref"))) {
                // The record id comes from column 0, so the query must return the row id first.
                setRecordId(               cursor.getLong(0));
                setInnerRef(               cursor.getLong(cursor.getColumnIndexOrThrow("ak_inner")));
                setPwskRef(                cursor.getLong(cursor.getColumnIndexOrThrow("ak_pwsk_ref")));
                setDescription(            cursor.getString(cursor.getColumnIndexOrThrow("ak_description")));
                setArticlePwskRef(         cursor.getLong(cursor.getColumnIndexOrThrow("ak_article_ref")));
                setArticleQuantity(PwskUtils.toBigDecimal(cursor.getString(cursor.getColumnIndexOrThrow("ak_article_quantity"))));
            }
        }
    }

    @Override
    public void copyFields(Object o) {
        super.copyFields(o);
        // Only another ArticleKitModel supplies the article reference and quantity; any other
        // object leaves these two fields unchanged.
        if (o instanceof ArticleKitModel) {
            final ArticleKitModel articleKit = (ArticleKitModel)o;
            setArticlePwskRef(         articleKit.getArticlePwskRef());
            setArticleQuantity(        articleKit.getArticleQuantity());
        }
    }

    @Override
    public long insert(SQLiteDatabase ds, boolean storeInnerRefLocally) {
        try (SQLiteStatement stm = ds.compileStatement("insert into article_kits (ak_inner,ak_pwsk_ref,ak_description,ak_article_ref,ak_article_quantity) " +
                "values (?,?,?,?,?)")) {
            stm.bindLong(1, getInnerRef());
            stm.bindLong(2, getPwskRef());
            stm.bindString(3, getDescription());
            stm.bindLong(4, getArticlePwskRef());
            // toPlainString writes no exponent, so a quantity of 1E+1 is stored as "10".
            stm.bindString(5, getArticleQuantity().toPlainString());
            setRecordId(stm.executeInsert());
            // Returns the new row id, or -1 when the insert failed, rather than the pwskRef that
            // ArticleHeaderModel returns.
            return getRecordId();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="getters/setters">
    public long getArticlePwskRef() { return articlePwskRef; }

    public void setArticlePwskRef(long articlePwskRef) { this.articlePwskRef = articlePwskRef; }

    public BigDecimal getArticleQuantity() { return articleQuantity; }

    /**
     * Negative quantities clamp to zero: -2.5 becomes 0, while 0 and 3.25 are kept unchanged.
     */
    public void setArticleQuantity(BigDecimal articleQuantity) { this.articleQuantity = articleQuantity.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : articleQuantity; }
    // </editor-fold>
}
