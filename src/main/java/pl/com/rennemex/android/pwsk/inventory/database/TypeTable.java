/*
 * Schema and queries for types. Each description is stored as entered and in lowercase; lookups
 * compare the lowercase copy and lists sort by the original description.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface TypeTable extends BaseColumns {
    String TABLE_NAME = "types";

    String DB_UUID_REF = "tp_inner";
    String DB_PWSK_REF = "tp_pwsk";
    String DB_DESCRIPTION = "tp_description";
    String DB_DESCRIPTION_LOWERCASE = "tp_description_lowercase";

    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
                 DB_UUID_REF + " integer default 0," +
                 DB_PWSK_REF + " integer default 0," +
                 DB_DESCRIPTION + " text," +
                 DB_DESCRIPTION_LOWERCASE + " text" +
            ")" ;

    /**
     * This is an exact match, so the argument has to be lowercase.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + "=?" ;

    String selectByPWSKRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    String orderByClause = " order by " + DB_DESCRIPTION;

    /**
     * LIST must be replaced by a parenthesised pwsk list before execution.
     */
    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectAll = "select * from " + TABLE_NAME;

    String selectUnfiltered = "select * from " + TABLE_NAME + " order by " + DB_DESCRIPTION;

    /**
     * This filter uses = rather than like, so a filter value must equal the whole lowercase
     * description. Wildcards in it are matched literally.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + "=?" + " order by " + DB_DESCRIPTION;

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
}
