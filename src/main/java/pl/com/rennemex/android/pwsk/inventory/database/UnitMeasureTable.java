/*
 * Schema and queries for units of measure. No lowercase copy of the description is stored, so the
 * filter lowercases the column at query time.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface UnitMeasureTable extends BaseColumns {
    String TABLE_NAME = "units_measure";

    String DB_UUID_REF = "um_inner";
    String DB_PWSK_REF = "um_pwsk";
    String DB_DESCRIPTION = "um_description";

    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
            DB_UUID_REF + " integer default 0," +
            DB_PWSK_REF + " integer default 0," +
            DB_DESCRIPTION + " text" +
            ")";

    String orderByClause = " order by " + DB_DESCRIPTION;

    /**
     * LIST must be replaced by a parenthesised pwsk list before the delete runs.
     */
    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String sqlSelect = "select * from " + TABLE_NAME;

    String selectUnfiltered = "select * from " + TABLE_NAME + " order by " + DB_DESCRIPTION;

    /**
     * lower() runs on the stored description, so the pattern must be lowercase and carry its own
     * wildcards, e.g. %kg%.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where (lower(" + DB_DESCRIPTION + ") like ?) order by " + DB_DESCRIPTION;

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
}
