/*
 * Schema and queries for inventories. Each row keeps its scope as text columns holding references
 * to locations, places, branches, groups, types and cost centers, beside a variant, a mode and a
 * last date that defaults to -1. The selects return all rows, one row by pwsk reference, or rows
 * limited to a list of pwsk references.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface InventoryTable extends BaseColumns {
    String TABLE_NAME = "inventories";

    String DB_UUID_REF = "inv_inner";
    String DB_PWSK_REF = "inv_pwsk";
    String DB_DESCRIPTION = "inv_description";
    String DB_VARIANT = "inv_variant";
    String DB_MODE = "inv_mode";
    String DB_LAST_DATE = "inv_last_date";
    String DB_LOCATION_REFS = "inv_location_set";
    String DB_PLACE_REFS = "inv_place_set";
    String DB_BRANCH_REFS = "inv_branch_set";
    String DB_GROUP_REFS = "inv_group_set";
    String DB_TYPE_REFS = "inv_type_set";
    String DB_COST_CENTER_REFS = "inv_cost_center_set";

    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
            DB_UUID_REF + " integer default 0," +
            DB_PWSK_REF + " integer default 0," +
            DB_DESCRIPTION + " text," +
            DB_VARIANT + " text default I," +
            DB_MODE + " integer default 0," +
            DB_LAST_DATE + " integer default -1," +
            DB_LOCATION_REFS + " text," +
            DB_PLACE_REFS + " text," +
            DB_BRANCH_REFS + " text," +
            DB_GROUP_REFS + " text," +
            DB_TYPE_REFS + " text," +
            DB_COST_CENTER_REFS + " text" +
            ")"
    ;

    /**
     * selectByPwskRef and syncSelection return the same rows; each takes one pwsk reference.
     */
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";

    String selectAll = "select * from " + TABLE_NAME;

    String selectUnfiltered = "select * from " + TABLE_NAME + " order by " + DB_DESCRIPTION;

    /**
     * PWSK_REFS is a literal token to replace with comma-separated pwsk references before the
     * query runs, e.g. 4,9 gives inv_pwsk in (4,9). Left unreplaced, SQLite reads it as a column
     * name.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + " in (PWSK_REFS) " + " order by " + DB_DESCRIPTION;
}
