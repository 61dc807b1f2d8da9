/*
 * Declares the SQLite schema and SQL text for article header rows, which detail rows point to
 * through their header ref column. The statements cover finding the highest pwsk ref, rows with
 * negative refs, single-row lookup and bulk delete. The same ?, LIST and default conventions as
 * the details table apply.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface ArticleHeaderTable extends BaseColumns {

    String TABLE_NAME = "article_headers";

    String DB_UUID_REF        = "ah_inner";
    String DB_PWSK_REF        = "ah_pwsk";
    String DB_NAME            = "ah_name";
    String DB_NAME_LOWERCASE  = "ah_name_lowercase";
    String DB_DESCRIPTION     = "ah_description";
    String DB_NOTES           = "ah_notes";
    String DB_UNIT_MEASURE_REF= "ah_unit_measure";
    String DB_UNIT_MEASURE    = "ah_um_description";
    String DB_INDEX           = "ah_index";
    String DB_INDEX_EXTRA     = "ah_index_extra";
    String DB_CATALOG         = "ah_catalog";
    String DB_TOOL_KIT        = "ah_tool_kit";
    String DB_UNIQUE          = "ah_unique";
    String DB_SERIAL          = "ah_serial";
    String DB_GROUP_REF       = "ah_group";
    String DB_TYPE_REF        = "ah_type";
    String DB_KST_REF         = "ah_kst";
    String DB_MANUFACTURER_REF= "ah_manufacturer";
    String DB_INSERT_USER_REF = "ah_insert_user";
    String DB_INSERT_DATE     = "ah_insert_date";
    String DB_EDITOR_USER_REF = "ah_edit_user";
    String DB_EDIT_DATE       = "ah_edit_date";
    String DB_PROBLEM         = "ah_problem";
    String DB_PROBLEM_DESCRIPTION = "ah_problem_desc";

    /**
     * The name is kept in two columns, the plain name and the lowercase name. The tool kit, unique
     * and serial flags have no default and are null until written.
     */
    String createTable = "create table if not exists " + TABLE_NAME + " (" + _ID + " integer primary key," +
            DB_UUID_REF + " integer default 0," +
            DB_PWSK_REF + " integer default 0," +
            DB_NAME + " text," +
            DB_NAME_LOWERCASE + " text," +
            DB_DESCRIPTION + " text," +
            DB_NOTES + " text," +
            DB_UNIT_MEASURE_REF + " integer default 0," +
            DB_UNIT_MEASURE + " text," +
            DB_INDEX + " text," +
            DB_INDEX_EXTRA + " text," +
            DB_CATALOG + " text," +
            DB_TOOL_KIT + " integer," +
            DB_UNIQUE + " integer," +
            DB_SERIAL + " integer," +
            DB_GROUP_REF + " integer default 0," +
            DB_TYPE_REF + " integer default 0," +
            DB_KST_REF + " integer default 0," +
            DB_MANUFACTURER_REF + " integer default 0," +
            DB_INSERT_USER_REF + " integer default 0," +
            DB_INSERT_DATE + " integer default -1," +
            DB_EDITOR_USER_REF + " integer default 0," +
            DB_EDIT_DATE + " integer default -1," +
            DB_PROBLEM + " integer," +
            DB_PROBLEM_DESCRIPTION + " text)";

    /**
     * coalesce returns 0 instead of null when the table is empty.
     */
    String selectMaxPwsk = "select coalesce(max(" + DB_PWSK_REF + "),0) from " + TABLE_NAME;
    /**
     * Picks the rows whose pwsk ref is negative.
     */
    String selectRecordsForReindexing ="select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "<0";
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    /**
     * LIST has to be replaced by the caller with a parenthesised list of refs.
     */
    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
    /**
     * The index on the pwsk ref serves selectByPwskRef and the LIST delete, and if not exists
     * makes a rerun harmless.
     */
    String ALTER_v004_00 = "create index if not exists idx_ah_pwsk on " + TABLE_NAME + " (" + DB_PWSK_REF + ")";
}
