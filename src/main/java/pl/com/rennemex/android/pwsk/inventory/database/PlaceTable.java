/*
 * Schema and queries for places. Each row has a pl_default integer flag that defaults to 0 and a
 * lowercase copy of the description used for matching. The selects cover all places, places
 * limited to a PWSK_REFS list, and an export set.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface PlaceTable extends BaseColumns {
    String TABLE_NAME = "places";

    String DB_UUID_REF = "pl_inner";
    String DB_PWSK_REF = "pl_pwsk";
    String DB_BARCODE = "pl_barcode";
    String DB_DEFAULT = "pl_default";
    String DB_DESCRIPTION = "pl_description";
    String DB_DESCRIPTION_LOWERCASE = "pl_description_lowercase";
    String DB_INFO = "pl_info";

    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
                 DB_UUID_REF + " integer default 0," +
                 DB_PWSK_REF + " integer default 0," +
                 DB_BARCODE + " text," +
                 DB_DEFAULT + " integer default 0," +
                 DB_DESCRIPTION + " text," +
                 DB_DESCRIPTION_LOWERCASE + " text," +
                 DB_INFO + " text" +
            ")";

    /**
     * The argument must be lowercase, because it is compared exactly.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + "=?";

    String selectByPWSKRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /**
     * The leading space lets this clause be appended directly to a where clause.
     */
    String orderByClause = " order by " + DB_DESCRIPTION;

    /**
     * LIST must be replaced by a parenthesised pwsk list before execution.
     */
    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectAll = "select * from " + TABLE_NAME;

    String selectUnfiltered = "select * from " + TABLE_NAME + " order by " + DB_DESCRIPTION;

    /**
     * The bound pattern supplies its own wildcards, e.g. %room%.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + " like ? order by " + DB_DESCRIPTION;

    /**
     * PWSK_REFS is replaced with comma-separated pwsk references. The filtered form then binds one
     * like pattern for the lowercase description.
     */
    String selectByPWSKRefsUnfiltered = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + " in (PWSK_REFS) order by " + DB_DESCRIPTION;

    String selectByPWSKRefsFiltered = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + " in (PWSK_REFS)) and (" + DB_DESCRIPTION_LOWERCASE + " like ?) order by " + DB_DESCRIPTION;

    /**
     * Only rows with a positive pwsk reference and a nonzero uuid reference are exported.
     */
    String selectForExport = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + ">0) and (" + DB_UUID_REF + "<>0)";

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
}
