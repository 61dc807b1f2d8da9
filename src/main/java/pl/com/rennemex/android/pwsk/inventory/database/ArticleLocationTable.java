/*
 * Links an article ref to its location, branch, contractor, place, order and cost center refs. The
 * table has no uuid or pwsk column of its own, so rows are found and removed only through the
 * article ref.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface ArticleLocationTable extends BaseColumns {

    String TABLE_NAME = "articles_locations";

    String DB_LOCATION_REF  = "al_location";
    String DB_ARTICLE_REF   = "al_article";
    String DB_BRANCH_REF    = "al_branch";
    String DB_CONTRACTOR_REF= "al_contractor";
    String DB_PLACE_REF     = "al_place";
    String DB_ORDER_REF     = "al_order";
    String DB_COST_CENTER_REF="al_cost_center";

    /**
     * Every reference defaults to 0 when it is not given.
     */
    String createTable = "create table if not exists " + TABLE_NAME + " (" + _ID + " integer primary key," +
            DB_ARTICLE_REF + " integer default 0," +
            DB_LOCATION_REF + " integer default 0," +
            DB_BRANCH_REF + " integer default 0," +
            DB_CONTRACTOR_REF + " integer default 0," +
            DB_PLACE_REF + " integer default 0," +
            DB_ORDER_REF + " integer default 0," +
            DB_COST_CENTER_REF + " integer default 0)";

    String selectByArticle = "select * from " + TABLE_NAME + " where (" + DB_ARTICLE_REF + "=?)";
    /**
     * Deletes by the same article column that selectByArticle reads.
     */
    String deleteByArticlePwskRef = "delete from " + TABLE_NAME + " where " + DB_ARTICLE_REF + "=?";
    /**
     * Indexes cover lookups both by article and by location.
     */
    String createIndexArticle = "create index if not exists idx_al_article on " + TABLE_NAME + " (" + DB_ARTICLE_REF + ")";
    String createIndexLocation = "create index if not exists idx_al_location on " + TABLE_NAME + " (" + DB_LOCATION_REF + ")";
}
