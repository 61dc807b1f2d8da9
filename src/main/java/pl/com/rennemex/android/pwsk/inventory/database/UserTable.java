/*
 * Schema, login lookup and upgrade steps for users. ALTER_v002 adds NFC and RFID code columns to
 * an existing table. The ALTER_v003 steps rebuild the table through users_temp and must run in
 * order: create the temp table, copy the rows, drop the original, then rename. Running them out of
 * that order loses rows or fails.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface UserTable extends BaseColumns {
    String TABLE_NAME = "users";

    String DB_UUID_REF = "usr_inner";
    String DB_PWSK_REF = "usr_pwsk";
    String DB_NAME = "usr_name";
    String DB_LOGIN = "usr_login";
    String DB_PASSWORD = "usr_password";
    String DB_UHF_CODE = "usr_uhf";
    String DB_BARCODE = "usr_barcode";
    /**
     * Neither this column nor DB_NFC_CODE appears in createTable; they exist only after the
     * ALTER_v002 steps run.
     */
    String DB_RFID_CODE = "usr_rfid_code";
    String DB_NFC_CODE = "usr_nfc_code";
    /**
     * This is a text column, so the inventory list is stored as a single string.
     */
    String DB_INVENTORY_LIST = "usr_inventories_list";
    String DB_ARTICLE_HEADER_LEVEL = "usr_article_create" ;
    String DB_ARTICLE_DETAILS_LEVEL = "usr_serial_article_create" ;
    String DB_CREATE_LOCATION = "usr_location_create" ;
    String DB_CREATE_PLACE = "usr_place_create" ;
    String DB_INPUT_BARCODE = "usr_barcode_input" ;
    String DB_INPUT_RFID = "usr_rfid_input" ;
    String DB_EDIT_FOREIGN_DOCUMENTS = "usr_edit_foreign_docs";
    String DB_PRICE_PREVIEW = "usr_price_preview" ;

    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
                 DB_UUID_REF + " integer default 0," +
                 DB_PWSK_REF + " integer default 0," +
                 DB_NAME + " text," +
                 DB_LOGIN + " text," +
                 DB_PASSWORD + " text," +
                 DB_UHF_CODE + " text," +
                 DB_BARCODE + " text," +
                 DB_INVENTORY_LIST + " text," +
                 DB_ARTICLE_HEADER_LEVEL + " integer," +
                 DB_ARTICLE_DETAILS_LEVEL + " integer," +
                 DB_CREATE_LOCATION + " integer," +
                 DB_CREATE_PLACE + " integer," +
                 DB_INPUT_BARCODE + " integer," +
                 DB_INPUT_RFID + " integer," +
                 DB_EDIT_FOREIGN_DOCUMENTS + " integer," +
                 DB_PRICE_PREVIEW + " integer" +
            ")";

    /**
     * Matches a user either by UHF code alone, or by login or barcode together with the password.
     * It takes four arguments: UHF code, login, barcode, password. The first three are compared
     * with lower() of the column, so they must be passed in lowercase, while the password is
     * compared exactly.
     */
    String selectByLoginCode = "select * from " + TABLE_NAME + " where (lower(" + DB_UHF_CODE + ")=?) or (((lower(" + DB_LOGIN + ")=?) or (lower(" + DB_BARCODE + ")=?)) and (" + DB_PASSWORD + "=?))";

    String selectByPwskRef = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";

    /**
     * Removes every user row. deleteByPwskList needs its LIST token replaced by a parenthesised
     * pwsk list.
     */
    String sqlDelete = "delete from " + TABLE_NAME;

    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    /**
     * Resolves to users_temp, the staging table for the v003 rebuild.
     */
    String tempTableName = TABLE_NAME + "_temp";

    /**
     * SQLite adds these TEXT columns with NULL in existing rows.
     */
    String ALTER_v002_01 = "alter table " + TABLE_NAME + " add column " + DB_NFC_CODE + " TEXT";
    String ALTER_v002_02 = "alter table " + TABLE_NAME + " add column " + DB_RFID_CODE + " TEXT";

    /**
     * The temporary table keeps only the listed columns. The NFC and RFID codes and every rights
     * column except place creation do not survive the rebuild.
     */
    String ALTER_v003_01 = "create table if not exists " + tempTableName +
                     " (" + _ID + " integer primary key," +
                            DB_UUID_REF + " integer default 0," +
                            DB_PWSK_REF + " integer default 0," +
                            DB_NAME + " text," +
                            DB_LOGIN + " text," +
                            DB_PASSWORD + " text," +
                            DB_UHF_CODE + " text," +
                            DB_BARCODE + " text," +
                            DB_INVENTORY_LIST + " text," +
                            DB_CREATE_PLACE + " integer" +
                     ")";

    /**
     * _ID is not in the column list, so copied rows receive new primary keys in the temp table.
     */
    String ALTER_v003_02 = "insert into " + tempTableName +
                 " (" + DB_UUID_REF + ","
                     + DB_PWSK_REF + ","
                     + DB_NAME + ","
                     + DB_LOGIN + ","
                     + DB_PASSWORD + ","
                     + DB_UHF_CODE + ","
                     + DB_BARCODE + ","
                     + DB_INVENTORY_LIST + ","
                     + DB_CREATE_PLACE + ") select " + DB_UUID_REF + ","
                                    + DB_PWSK_REF + ","
                                    + DB_NAME + ","
                                    + DB_LOGIN + ","
                                    + DB_PASSWORD + ","
                                    + DB_UHF_CODE + ","
                                    + DB_BARCODE + ","
                                    + DB_INVENTORY_LIST + ","
                                    + DB_CREATE_PLACE +
                 " from " + TABLE_NAME;

    /**
     * This step must run only after ALTER_v003_02 has copied the rows. ALTER_v003_04 then gives
     * the rebuilt table the original name, so the queries above keep working.
     */
    String ALTER_v003_03 = "drop table " + TABLE_NAME;

    String ALTER_v003_04 = "alter table " + tempTableName + " rename to " + TABLE_NAME ;

}
