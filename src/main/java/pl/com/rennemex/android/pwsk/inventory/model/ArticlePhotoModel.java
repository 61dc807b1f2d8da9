/*
 * Represents a photo attached to an article: a row in article_photos that holds an article
 * reference and a URI string for an image file. A model is loaded by row id or from a cursor,
 * stored with insert and removed by row id. toJSON resolves the URI to a file, decodes the image
 * and sends it as base64 together with the row id and the article reference.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.inventory.database.ArticlePhotoTable;

public class ArticlePhotoModel extends BaseModel implements ArticlePhotoTable {

    private final String TAG = ArticlePhotoModel.class.getSimpleName();

    private long
            articleRef;

    private String
            photoURI;

    /**
     * The first matching row fills the model. If no row has this id, the model stays cleared with
     * recordId -1 and articleRef 0.
     */
    public ArticlePhotoModel(long recordRef) {
        super("select * from article_photos where _id=?", new String[] { Long.toString(recordRef) });
    }

    /**
     * The URI is assigned directly, so the isValidURI check in setPhotoURI does not apply to it.
     * recordId stays -1 until insert is called.
     */
    public ArticlePhotoModel(long articleRef, String photoURI) {
        this.articleRef = articleRef;
        this.photoURI = photoURI;
    }

    public ArticlePhotoModel(Cursor cursor) {
        super(cursor);
    }

    @Override // BaseModel
    public void clear() {
        super.clear();
        setArticleRef(0);
        setPhotoURI(null);
    }

    @Override // BaseModel
    public void setFields(Cursor cursor) {
        // Fields are taken only when an aph_article_ref column exists and is non-null. Column 0 is
        // read as the row id, and the URI passes through setPhotoURI, so an invalid value is
        // stored as "".
        super.setFields(cursor);
        if (cursor != null) {
            if (cursor.getColumnIndex("aph_article_ref") != -1) {
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("aph_article_ref"))) {
                    setRecordId(cursor.getLong(0));
                    setArticleRef(cursor.getLong(cursor.getColumnIndexOrThrow("aph_article_ref")));
                    setPhotoURI(cursor.getString(cursor.getColumnIndexOrThrow("aph_uri")));
                }
            }
        }
    }

    public File getPhotoFile() {
        File res = null;
        if (!getPhotoURI().isEmpty()) {
            Uri uri = Uri.parse(getPhotoURI());
            if (uri != null) {
                String path = uri.getPath();
                if (path != null) {
                    res = new File(path);
                }
            }
        }
        return res;
    }

    @Override // BaseModel
    public JSONObject toJSON(String arrayName) {
        // The result stays null when there is no file, when the image cannot be decoded, or when
        // the base64 conversion returns null. Any exception is logged and also yields null, so
        // callers must handle a null result.
        JSONObject res = null;
        try {
            File photoFile = getPhotoFile();
            if (photoFile != null) {
                Bitmap photo = BitmapFactory.decodeFile(photoFile.getPath());
                if (photo != null) {
                    String base64photo = PwskUtils.convertBitmapToBase64(photo);
                    if (base64photo != null) {
                        res = new JSONObject()
                                .put(ArticlePhotoJSON.JSON_PHOTO_ID, getRecordId())
                                .put(ArticlePhotoJSON.JSON_ARTICLE_DETAIL_REF, getArticleRef())
                                .put(ArticlePhotoJSON.JSON_PHOTO, base64photo);
                    }
                }
            }
        } catch (Exception e) {
            PwskTracer.logDebug(TAG, e.toString());
        }
        return res;
    }

    /**
     * checkIfExists is not consulted. The id from executeInsert becomes recordId and is returned;
     * it is -1 when the insert fails.
     */
    @Override
    public long insert(SQLiteDatabase sqLiteDatabase, boolean checkIfExists) {
        try (SQLiteStatement stmt = sqLiteDatabase.compileStatement("insert into article_photos (aph_article_ref,aph_uri) values (?,?)")) {
            stmt.bindLong(1, getArticleRef());
            stmt.bindString(2, getPhotoURI());
            setRecordId(stmt.executeInsert());
            return getRecordId();
        }
    }

    public int delete(SQLiteDatabase sqLiteDatabase) {
        // The row is matched only by recordId, so the model must have been loaded or inserted
        // before deleting.
        try (SQLiteStatement stmt = sqLiteDatabase.compileStatement("delete from article_photos where _id=?")) {
            stmt.bindLong(1, getRecordId());
            return stmt.executeUpdateDelete();
        }
    }

    public long getArticleRef() {
        return articleRef;
    }

    public void setArticleRef(long articleRef) {
        this.articleRef = articleRef;
    }

    public String getPhotoURI() {
        return photoURI;
    }

    /**
     * Any value that PwskUtils.isValidURI rejects is stored as "", which getPhotoFile treats as
     * "no file".
     */
    public void setPhotoURI(String photoURI) {
        this.photoURI = !PwskUtils.isValidURI(photoURI) ? "" : photoURI;
    }
}
