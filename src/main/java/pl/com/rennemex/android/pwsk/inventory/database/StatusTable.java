/*
 * Schema and queries for statuses. Each description is stored with a lowercase copy, so exact
 * lookups and like filters compare lowercase text while lists sort by the description as entered.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface StatusTable extends BaseColumns {
    String TABLE_NAME = "status";

    String DB_UUID_REF = "st_inner";
    String DB_PWSK_REF = "st_pwsk";
    String DB_DESCRIPTION = "st_description";
    String DB_DESCRIPTION_LOWERCASE = "st_description_lowercase";

    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
                 DB_UUID_REF + " integer default 0," +
                 DB_PWSK_REF + " integer default 0," +
                 DB_DESCRIPTION + " text," +
                 DB_DESCRIPTION_LOWERCASE + " text" +
             ")";

    /**
     * The argument must already be lowercase, since this is an exact comparison.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + "=?";

    String selectByPWSKRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /**
     * This clause begins with a space so it can follow a where clause directly.
     */
    String orderByClause = " order by " + DB_DESCRIPTION;

    /**
     * LIST must be replaced by a parenthesised pwsk list before the delete runs.
     */
    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectAll = "select * from " + TABLE_NAME;

    String selectUnfiltered = "select * from " + TABLE_NAME + " order by " + DB_DESCRIPTION;

    /**
     * The pattern brings its own % wildcards, e.g. %open% for a substring.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + " like ? order by " + DB_DESCRIPTION;

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
}
