/*
 * Column names, create statement and queries for groups. Each description is stored twice, as
 * entered and in lowercase, so lookups and filters compare the lowercase column while lists sort
 * by the original text.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface GroupTable extends BaseColumns {
    String TABLE_NAME = "groups";

    String DB_UUID_REF = "gr_inner";
    String DB_PWSK_REF = "gr_pwsk";
    String DB_DESCRIPTION = "gr_description";
    String DB_DESCRIPTION_LOWERCASE = "gr_description_lowercase";

    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
                 DB_UUID_REF + " integer default 0," +
                 DB_PWSK_REF + " integer default 0," +
                 DB_DESCRIPTION + " text," +
                 DB_DESCRIPTION_LOWERCASE + " text" +
            ")";

    /**
     * This is an exact comparison against the lowercase column, so the argument must already be
     * lowercase.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + "=?";

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /**
     * LIST must be replaced by a parenthesised list of pwsk references, e.g. (2,8), before the
     * delete runs.
     */
    String deleteByPwskRefs = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectAll = "select * from " + TABLE_NAME;

    String selectUnfiltered = "select * from " + TABLE_NAME + " order by " + DB_DESCRIPTION;

    /**
     * The bound argument carries its own wildcards, e.g. %abc% for a substring match; no percent
     * signs are added here.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + " like ? order by " + DB_DESCRIPTION;

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
}
