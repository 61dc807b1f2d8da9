/*
 * Holds kit membership rows, each pairing a kit's pwsk ref with an article ref and a quantity. The
 * queries locate a kit's header row, one item of a kit, or every row for an article.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface ArticleKitTable extends BaseColumns {

    String TABLE_NAME = "article_kits";

    String DB_UUID_REF            = "ak_inner";
    String DB_PWSK_REF            = "ak_pwsk_ref";
    String DB_ARTICLE_PWSK_REF    = "ak_article_ref";
    String DB_ARTICLE_QUANTITY    = "ak_article_quantity";
    String DB_DESCRIPTION         = "ak_description";

    /**
     * The quantity is real, so fractional amounts are kept.
     */
    String createTable = "create table if not exists " + TABLE_NAME + " (" + _ID + " integer primary key," +
            DB_UUID_REF + " integer default 0," +
            DB_PWSK_REF + " integer default 0," +
            DB_ARTICLE_PWSK_REF + " integer default 0," +
            DB_ARTICLE_QUANTITY + " real default 0," +
            DB_DESCRIPTION + " text)";

    String selectByArticlePwskRef = "select * from " + TABLE_NAME + " where " + DB_ARTICLE_PWSK_REF + "=?";
    /**
     * The header row of a kit is the one whose kit ref equals its own article ref, so only one ?
     * is bound here.
     */
    String selectKitHeader =
            "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?) and (" + DB_PWSK_REF + "=" + DB_ARTICLE_PWSK_REF + ")";
    /**
     * Binds the kit ref first and the article ref second.
     */
    String selectKitItem = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?) and (" + DB_ARTICLE_PWSK_REF + "=?)";
    /**
     * Removes every row naming the given article.
     */
    String deleteByArticlePwskRef = "delete from " + TABLE_NAME + " where " + DB_ARTICLE_PWSK_REF + "=?";
    String ALTER_v004_00 = "create index if not exists idx_ak_pwsk on " + TABLE_NAME + " (" + DB_PWSK_REF + ")";
}
