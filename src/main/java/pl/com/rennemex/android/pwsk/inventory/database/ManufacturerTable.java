/*
 * Schema and queries for manufacturers. The table is named manufactures, and raw SQL must use that
 * name. Each description has a lowercase copy, which is used for matching and deleting by pwsk
 * list, while results sort by the original text.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface ManufacturerTable extends BaseColumns {
    String TABLE_NAME = "manufactures";

    String DB_UUID_REF = "mf_inner";
    String DB_PWSK_REF = "mf_pwsk";
    String DB_DESCRIPTION = "mf_description";
    String DB_DESCRIPTION_LOWERCASE = "mf_description_lowercase";

    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
                 DB_UUID_REF + " integer default 0," +
                 DB_PWSK_REF + " integer default 0," +
                 DB_DESCRIPTION + " text," +
                 DB_DESCRIPTION_LOWERCASE + " text" +
            ")";

    /**
     * The argument must be lowercase, because it is compared exactly with the lowercase column.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + "=?";

    String selectByPWSKRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /**
     * LIST must be replaced by a parenthesised pwsk list before the delete runs.
     */
    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectAll = "select * from " + TABLE_NAME;

    String selectUnfiltered = "select * from " + TABLE_NAME + " order by " + DB_DESCRIPTION;

    /**
     * This filter uses = rather than like, so the argument must be the whole lowercase
     * description. A value such as %ab% is matched literally.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + "=?" + " order by " + DB_DESCRIPTION;

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
}
