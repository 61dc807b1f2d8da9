/*
 * Schema and queries for orders. Each order has barcode, mnemonic and info text beside its
 * description and a lowercase copy of the description, which lookups and filters use.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface OrderTable extends BaseColumns {
    String TABLE_NAME = "orders";

    String DB_UUID_REF = "ord_inner";
    String DB_PWSK_REF = "ord_pwsk";
    String DB_BARCODE = "ord_barcode";
    String DB_MNEMONIC = "ord_mnemonic";
    String DB_DESCRIPTION = "ord_description";
    String DB_DESCRIPTION_LOWERCASE = "ord_description_lowercase";
    String DB_INFO = "ord_info";

    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
                 DB_UUID_REF + " integer default 0," +
                 DB_PWSK_REF + " integer default 0," +
                 DB_BARCODE + " text," +
                 DB_MNEMONIC + " text," +
                 DB_DESCRIPTION + " text," +
                 DB_DESCRIPTION_LOWERCASE + " text," +
                 DB_INFO + " text" +
            ")";

    /**
     * This is an exact match, so a lowercase argument is required.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + "=?";

    String selectByPWSKRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /**
     * LIST must be replaced by a parenthesised pwsk list, e.g. (5,6), before execution.
     */
    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectAll = "select * from " + TABLE_NAME;

    String selectUnfiltered = "select * from " + TABLE_NAME + " order by " + DB_DESCRIPTION;

    /**
     * The bound pattern supplies its own % wildcards. Matching runs on the lowercase column, while
     * results sort by the original description.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + " like ? order by " + DB_DESCRIPTION;

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
}
