/*
 * Declares the SQLite schema and queries for branches, which have a pwsk ref and a description.
 * The list queries are built from shared pieces with one ordering by description. Their variants
 * add a LIST filter on the branch's own pwsk ref, a lowercase like filter, or both.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface BranchTable extends BaseColumns {

    String TABLE_NAME = "branches";

    String DB_UUID_REF    = "br_inner";
    String DB_PWSK_REF    = "br_pwsk";
    String DB_DESCRIPTION = "br_description";

    String createTable = "create table if not exists " + TABLE_NAME + " (" + _ID + " integer primary key," +
            DB_UUID_REF + " integer default 0," +
            DB_PWSK_REF + " integer default 0," +
            DB_DESCRIPTION + " text)";

    /**
     * syncSelection looks up one branch by pwsk ref.
     */
    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectAll = "select * from " + TABLE_NAME;
    /**
     * Filters on the branch's own pwsk ref, and LIST has to be replaced with a parenthesised list
     * before the statement runs.
     */
    String selectByBranches = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + " in LIST)";

    String orderByClause = " order by " + DB_DESCRIPTION;

    /**
     * The derived selects concatenate the base select with the shared order by clause.
     */
    String selectUnfiltered = selectAll + orderByClause;
    String selectUnfilteredByBranches = selectByBranches  + orderByClause;
    /**
     * lower() is applied to the column, so the bound pattern must already be lowercase with its
     * wildcards, for example "%war%".
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where lower(" + DB_DESCRIPTION + ") like ?" + orderByClause;
    String selectFilteredByBranches = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + " in LIST) and (lower(" + DB_DESCRIPTION + ") like ?)" + orderByClause;
    String selectByPwsk = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    /**
     * Compares for equality against the lowercased description, so the bound value must be
     * lowercase.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where lower(" + DB_DESCRIPTION + ")=?";
    String selectByBranchesAndDescription = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + " in LIST) and (lower(" + DB_DESCRIPTION + ")=?)";
}
