/*
 * Stores photo URIs against an article ref. The ref is held as text and neither column may be
 * null.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface ArticlePhotoTable extends BaseColumns {

    String TABLE_NAME = "article_photos";

    String DB_ARTICLE_REF = "aph_article_ref";
    String DB_PHOTO_URI   = "aph_uri";

    String createTable = "create table if not exists " + TABLE_NAME + " (" + _ID + " integer primary key," +
            DB_ARTICLE_REF + " text not null," +
            DB_PHOTO_URI + " text not null)";

    String selectByArticleRef = "select * from " + TABLE_NAME + " where " + DB_ARTICLE_REF + "=?";
    /**
     * Has no filter, so every photo row is returned for export.
     */
    String selectForExport = "select * from " + TABLE_NAME;

    /**
     * The literal _id is the same column as BaseColumns._ID.
     */
    String selectByRecordID = "select * from " + TABLE_NAME + " where _id=?";
    /**
     * The first ? is the new article ref and the second is the old one, so the photos follow an
     * article whose ref changed.
     */
    String updateArticlePwskRef = "update " + TABLE_NAME + " set " + DB_ARTICLE_REF + "=?" +
                                  " where " + DB_ARTICLE_REF + "=?";
}
