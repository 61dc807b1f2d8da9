/*
 * Declares the SQLite schema and queries for contractors, which belong to a branch through a
 * branch ref. The list and search queries follow the same pattern as the branch queries. They
 * filter on the branch ref column and on a lowercase description column that callers store
 * alongside the description.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface ContractorTable extends BaseColumns {

    String TABLE_NAME = "contractors";

    String DB_PWSK_REF  = "ctr_pwsk";
    String DB_UUID_REF  = "ctr_inner";
    String DB_DESCRIPTION = "ctr_description";
    String DB_DESCRIPTION_LOWERCASE = "ctr_description_lowercase";
    String DB_INFO        = "ctr_info";
    String DB_BRANCH_PWSK_REF = "ctr_branch";
    String DB_UHF_CODE    = "ctr_uhf_code";
    String DB_NFC_CODE    = "ctr_nfc_code";
    String DB_RFID_CODE   = "ctr_rfid_code";

    /**
     * The UHF, NFC and RFID columns are not in createTable. A table made by createTable alone
     * gains them only when these alter statements run, and running one a second time fails because
     * the column already exists.
     */
    String ALTER_v002_01 = "alter table " + TABLE_NAME + " add column " + DB_UHF_CODE + " text";
    String ALTER_v002_02 = "alter table " + TABLE_NAME + " add column " + DB_NFC_CODE + " text";
    String ALTER_v002_03 = "alter table " + TABLE_NAME + " add column " + DB_RFID_CODE + " text";

    String createTable = "create table if not exists " + TABLE_NAME + " (" + _ID + " integer primary key," +
            DB_UUID_REF + " integer default 0," +
            DB_PWSK_REF + " integer default 0," +
            DB_BRANCH_PWSK_REF + " integer default 0," +
            DB_DESCRIPTION + " text," +
            DB_DESCRIPTION_LOWERCASE + " text," +
            DB_INFO + " text)";

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectAll = "select * from " + TABLE_NAME;
    /**
     * The LIST filter applies to the contractor's branch ref column, not to its own pwsk ref.
     */
    String selectByBranches = "select * from " + TABLE_NAME + " where (" + DB_BRANCH_PWSK_REF + " in LIST)";

    String orderByClause = " order by " + DB_DESCRIPTION;

    String selectUnfiltered = selectAll + orderByClause;
    String selectUnfilteredByBranches = selectByBranches + orderByClause;
    /**
     * Matches against the stored lowercase column rather than lower(), so that column must be
     * filled on write and the pattern passed in lowercase.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where (" + DB_DESCRIPTION_LOWERCASE + " like ?)" + orderByClause;
    String selectFilteredByBranches = "select * from " + TABLE_NAME + " where (" + DB_BRANCH_PWSK_REF + " in LIST) and (" + DB_DESCRIPTION_LOWERCASE + " like ?)" + orderByClause;
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    /**
     * Equality lookups also use the lowercase column, so the bound value must be lowercase.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where " + DB_DESCRIPTION_LOWERCASE + "=?";
}
