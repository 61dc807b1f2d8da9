/*
 * Declares the SQLite schema and SQL text for stored documents: column names, the create
 * statement, lookup and export selects, bulk updates that reset or repoint location, place, cost
 * center and order references, and two schema upgrade steps. Documents point at other tables
 * through integer reference columns, where 0 is both the column default and the value the nullify
 * updates write. In statements with a LIST token, that token has to be replaced by a parenthesised
 * id list before they run. Statements with ? take bound arguments in the order the marks appear.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface DocumentTable extends BaseColumns {
    String TABLE_NAME = "documents";

    String DB_UUID_REF = "doc_inner";
    String DB_PWSK_REF = "doc_pwsk";
    String DB_NUMBER = "doc_number";
    String DB_INVENTORY_REF = "doc_inventory";
    String DB_CONTRACTOR_REF = "doc_contractor";
    String DB_LOCATION_REF = "doc_location";
    String DB_PLACE_REF = "doc_place";
    String DB_COST_CENTER_REF = "doc_cost_center";
    String DB_ORDER_REF = "doc_order";
    String DB_USER_REF = "doc_user";
    String DB_EDITOR_USER_REF = "doc_edit_user";
    String DB_DATE = "doc_date";
    String DB_LAST_DATE = "doc_last_date";
    String DB_NOTES = "doc_note";
    String DB_NEW_RECORD = "doc_new_record";
    String DB_PROBLEM = "doc_problem";
    String DB_PROBLEM_DESCRIPTION = "doc_problem_desc";
    String DB_COUNTER = "doc_counter";


    /**
     * A table built from this statement alone has no doc_counter column until ALTER_v004_01 runs.
     * Both dates default to -1 and doc_new_record defaults to 1, so a row inserted without them
     * reads as undated and new.
     */
    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
                   DB_UUID_REF + " integer default 0," +
                   DB_PWSK_REF + " integer default 0," +
                   DB_NUMBER + " text," +
                   DB_INVENTORY_REF + " integer default 0," +
                   DB_CONTRACTOR_REF + " integer default 0," +
                   DB_LOCATION_REF + " integer default 0," +
                   DB_PLACE_REF + " integer default 0," +
                   DB_COST_CENTER_REF + " integer default 0," +
                   DB_ORDER_REF + " integer default 0," +
                   DB_USER_REF + " integer default 0," +
                   DB_DATE + " integer default -1," +
                   DB_EDITOR_USER_REF + " integer default 0," +
                   DB_LAST_DATE + " integer default -1," +
                   DB_NOTES + " text,"  +
                   DB_NEW_RECORD + " integer default 1," +
                   DB_PROBLEM + " integer default 0," +
                   DB_PROBLEM_DESCRIPTION + " text" +
            ")";

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    String selectByInventory = "select * from " + TABLE_NAME + " where (" + DB_INVENTORY_REF + "=?)";

    /**
     * Takes two arguments: the inventory reference, then the pwsk reference of the one document to
     * leave out of the result.
     */
    String selectByUserInventoryButExcludeDocument = "select * from " + TABLE_NAME + " where (" +
            DB_INVENTORY_REF + "=?) and (" +
            DB_PWSK_REF + "<>?)";

    /**
     * LIST is a literal token to replace with a parenthesised id list, e.g. (3,7), which sets
     * doc_location to 0 on each matching document. The other nullify updates below follow the same
     * pattern for their own column.
     */
    String updateNullifyLocationRef = "update " + TABLE_NAME + " set " + DB_LOCATION_REF + "=0 where " + DB_LOCATION_REF + " in LIST";

    String selectForExport = "select * from " + TABLE_NAME;

    /**
     * The new reference is bound first and the old one second, e.g. (12, 5) moves every document
     * at location 5 to location 12. updateSetPlaceRef binds in the same order.
     */
    String updateSetLocationRef = "update " + TABLE_NAME + " set " + DB_LOCATION_REF + "=? where " + DB_LOCATION_REF + "=?";

    String updateNullifyPlaceRef = "update " + TABLE_NAME + " set " + DB_PLACE_REF + "=0 where " + DB_PLACE_REF + " in LIST";

    String updateSetPlaceRef = "update " + TABLE_NAME + " set " + DB_PLACE_REF + "=? where " + DB_PLACE_REF + "=?";

    String updateNullifyCostCenterRef = "update " + TABLE_NAME + " set " + DB_COST_CENTER_REF + "=0 where " + DB_COST_CENTER_REF + " in LIST";

    String updateNullifyOrderRef = "update " + TABLE_NAME + " set " + DB_ORDER_REF + "=0 where " + DB_ORDER_REF + " in LIST";

    /**
     * Upgrade steps: ALTER_v004_00 indexes doc_pwsk for selectByPwskRef lookups, and ALTER_v004_01
     * adds doc_counter, which SQLite fills with the default 0 on existing rows.
     */
    String ALTER_v004_00 = "create index if not exists idx_doc_pwsk on " + TABLE_NAME + " (" + DB_PWSK_REF +")";
    String ALTER_v004_01 = "alter table " + TABLE_NAME + " add column " + DB_COUNTER + " integer default 0";

}
