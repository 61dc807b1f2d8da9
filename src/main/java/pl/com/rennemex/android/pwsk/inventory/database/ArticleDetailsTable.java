/*
 * Declares the SQLite schema and SQL text for article detail rows, each tied to a header row
 * through the header pwsk ref column. The column constants and BaseColumns._ID build createTable
 * and every statement. Bound values use ?, and LIST marks a value list that callers substitute as
 * text. Reference columns default to 0 and date columns to -1, and the export query relies on
 * those defaults.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface ArticleDetailsTable extends BaseColumns {

    String TABLE_NAME = "article_details";

    String DB_UUID_REF            = "ad_inner";
    String DB_PWSK_REF            = "ad_pwsk";
    String DB_ARTICLE_HEADER_PWSK_REF
                                  = "ad_article_header";
    String DB_STATUS_PWSK_REF     = "ad_status";
    String DB_BRANCH_PWSK_REF     = "ad_branch";
    String DB_LOCATION            = "ad_location";
    String DB_NOTES               = "ad_notes";
    String DB_REVIEW_DATE         = "ad_review_date";
    String DB_SERIAL_NUMBER       = "ad_serial_number";
    String DB_INVENTORY_NUMBER    = "ad_inv_number";
    String DB_UHF_CODE            = "ad_uhf_code";
    String DB_BARCODE             = "ad_barcode";
    String DB_PRICE               = "ad_price";
    String DB_INSERT_USER_REF     = "ad_insert_user";
    String DB_INSERT_DATE         = "ad_insert_date";
    String DB_EDITOR_REF          = "ad_edit_user";
    String DB_EDIT_DATE           = "ad_edit_date";
    String DB_PROBLEM             = "ad_problem";
    String DB_PROBLEM_DESCRIPTION = "ad_problem_desc";

    /**
     * _ID as integer primary key is SQLite's rowid alias. The problem column has no default, so it
     * stays null until set, and the problem query matches only the value 1.
     */
    String createTable = "create table if not exists " + TABLE_NAME + " (" + _ID + " integer primary key," +
            DB_UUID_REF + " integer default 0," +
            DB_PWSK_REF + " integer default 0," +
            DB_ARTICLE_HEADER_PWSK_REF + " integer default 0," +
            DB_STATUS_PWSK_REF + " integer default 0," +
            DB_BRANCH_PWSK_REF + " integer default 0," +
            DB_LOCATION + " text," +
            DB_NOTES + " text," +
            DB_REVIEW_DATE + " integer default -1," +
            DB_SERIAL_NUMBER + " text," +
            DB_INVENTORY_NUMBER + " text," +
            DB_UHF_CODE + " text," +
            DB_BARCODE + " text," +
            DB_PRICE + " text," +
            DB_INSERT_USER_REF + " integer default 0," +
            DB_INSERT_DATE + " integer default -1," +
            DB_EDITOR_REF + " integer default 0," +
            DB_EDIT_DATE + " integer default -1," +
            DB_PROBLEM + " integer," +
            DB_PROBLEM_DESCRIPTION + " text)";

    /**
     * coalesce turns the null max of an empty table into 0.
     */
    String selectMaxPwsk = "select coalesce(max(" + DB_PWSK_REF + "),0) from " + TABLE_NAME;
    /**
     * Picks the rows whose pwsk ref is negative.
     */
    String selectRecordsForReindexing = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "<0";
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    String selectByMasterRef = "select * from " + TABLE_NAME + " where (" + DB_ARTICLE_HEADER_PWSK_REF + "=?)";
    /**
     * Only rows with an insert or edit date above 0 are exported. Rows still holding the default
     * -1 in both dates are left out, and the result is limited to one header.
     */
    String selectForExport = "select * from " + TABLE_NAME +
            " where ((" + DB_INSERT_DATE + ">0) or (" + DB_EDIT_DATE + ">0))" +
            " and (" + DB_ARTICLE_HEADER_PWSK_REF + "=?)";
    /**
     * LIST is plain text, not a ? parameter, so it has to be replaced with a parenthesised list of
     * branch refs before the statement runs.
     */
    String selectByMasterAndBranches = "select * from " + TABLE_NAME +
            " where (" + DB_ARTICLE_HEADER_PWSK_REF + "=?) and (" + DB_BRANCH_PWSK_REF + " in LIST)";
    String selectByMasterAndProblem = "select * from " + TABLE_NAME +
            " where (" + DB_ARTICLE_HEADER_PWSK_REF + "=?) and (" + DB_PROBLEM + "=1)";
    String selectByMasterAndSerialNumber = "select * from " + TABLE_NAME +
            " where (" + DB_ARTICLE_HEADER_PWSK_REF + "=?) and (" + DB_SERIAL_NUMBER + "=?)";
    String selectByUhf = "select * from " + TABLE_NAME + " where " + DB_UHF_CODE + "=?";
    String selectByInventoryNumber = "select * from " + TABLE_NAME +
            " where " + DB_INVENTORY_NUMBER + "=?";
    String selectByBarcode = "select * from " + TABLE_NAME +
            " where " + DB_BARCODE + "=?";
    /**
     * The same LIST text substitution applies here.
     */
    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
    /**
     * The first ? is the new header ref and the second is the old one, so every detail row moves
     * from one header to another in a single statement.
     */
    String updateHeaderRef = "update " + TABLE_NAME + " set " + DB_ARTICLE_HEADER_PWSK_REF + "=?" +
                             " where " + DB_ARTICLE_HEADER_PWSK_REF + "=?";
    String createIndexArticleHeader = "create index if not exists idx_article_header on " + TABLE_NAME + " (" + DB_ARTICLE_HEADER_PWSK_REF + ")";
    /**
     * Both index statements use if not exists, so running them again gives no error.
     */
    String ALTER_v004_00 = "create index if not exists idx_ad_pwsk on " + TABLE_NAME + " (" + DB_PWSK_REF + ")";
}
