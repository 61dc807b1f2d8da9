/*
 * Schema and query text for locations, each tied to a branch through loc_branch. Most selects come
 * in Unfiltered and Filtered pairs. The filtered form adds a match that takes two more arguments:
 * a like pattern on the lowercase identity and an exact barcode. The pairs differ by scope: branch
 * 0 rows, rows in a BranchRefs list, rows in a PWSK_REFS list, one warehouse branch plus -1 rows,
 * or all rows. BranchRefs and PWSK_REFS are literal tokens that must be replaced with
 * comma-separated references before execution, and a query may contain several of them.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

import android.provider.BaseColumns;

public interface LocationTable extends BaseColumns {
    String TABLE_NAME = "locations";

    String DB_UUID_REF = "loc_inner";
    String DB_PWSK_REF = "loc_pwsk";
    String DB_BRANCH_REF = "loc_branch";
    String DB_BARCODE = "loc_barcode";
    String DB_CODE = "loc_code";
    String DB_DESCRIPTION = "loc_description";
    String DB_CODE_LOWERCASE = "loc_code_lowercase";
    String DB_IDENTITY_LOWERCASE = "loc_identity_lowercase";
    String DB_INFO = "loc_info";

    String createTable = "create table if not exists " + TABLE_NAME +
            " (" + _ID + " integer primary key," +
                 DB_UUID_REF + " integer default 0," +
                 DB_PWSK_REF + " integer default 0," +
                 DB_BRANCH_REF + " integer default 0," +
                 DB_BARCODE + " text," +
                 DB_CODE + " text," +
                 DB_DESCRIPTION + " text," +
                 DB_CODE_LOWERCASE + " text," +
                 DB_IDENTITY_LOWERCASE + " text," +
                 DB_INFO + " text" +
            ")";

    /**
     * This string starts with a space so it can be appended straight after a where clause.
     */
    String orderByDescription = " order by " + DB_DESCRIPTION;

    /**
     * Takes two arguments in order: a like pattern matched against loc_identity_lowercase, then a
     * barcode compared exactly, e.g. ('%a1%', 'A1'). A row matches if either test holds.
     */
    String filterClause = "(" + DB_IDENTITY_LOWERCASE + " like ?) or (" + DB_BARCODE + "=?)";

    // uwaga na te PWSK Refs i podwojne ujecie: najpierw wyciagniete z bazy, potem dopuszczalne w tym magazynie
    String selectStandardByBranchAndPWSKRefsUnfiltered = "select * from " + TABLE_NAME + " where ( (" + DB_BRANCH_REF + " in (BranchRefs)) and (" + DB_PWSK_REF + " in (select " + DB_PWSK_REF + " from " + TABLE_NAME + " where (" + DB_BRANCH_REF + " in (BranchRefs)) and (" + DB_PWSK_REF + " in (PWSK_REFS))))) order by " + DB_DESCRIPTION;

    // uwaga na te PWSK Refs i podwojne ujecie: najpierw wyciagniete z bazy, potem dopuszczalne w tym magazynie
    String selectStandardByBranchAndPWSKRefsFiltered = "select * from " + TABLE_NAME + " where ( (" + DB_BRANCH_REF + " in (BranchRefs)) and (" + DB_PWSK_REF + " in (select " + DB_PWSK_REF + " from " + TABLE_NAME + " where (" + DB_BRANCH_REF + " in (BranchRefs)) and (" + DB_PWSK_REF + " in (PWSK_REFS))))) and ((" + DB_IDENTITY_LOWERCASE + " like ?) or (" + DB_BARCODE + "=?))" + orderByDescription;

    String selectByPWSKRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    String deleteByPwskList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectAll = "select * from " + TABLE_NAME;

    /**
     * Both User queries keep only rows whose loc_branch is 0. The filtered form binds the like
     * pattern, then the barcode.
     */
    String selectUserUnfiltered = selectAll + " where " + DB_BRANCH_REF + "=0" + orderByDescription;
    String selectUserFiltered = selectAll + " where (" + DB_BRANCH_REF + "=0) and ((" + DB_IDENTITY_LOWERCASE + " like ?) or (" + DB_BARCODE + "=?))" + orderByDescription;

    /**
     * The PWSK_REFS token is replaced before running, which narrows the branch 0 rows to the
     * listed pwsk references.
     */
    String selectUserByPWSKRefsUnfiltered = selectAll + " where (" + DB_BRANCH_REF + "=0) and (" + DB_PWSK_REF + " in (PWSK_REFS))" + orderByDescription;
    String selectUserByPWSKRefsFiltered = selectAll + " where (" + DB_BRANCH_REF + "=0) and (" + DB_PWSK_REF + " in (PWSK_REFS))" + " and ((" + DB_IDENTITY_LOWERCASE + " like ?) or (" + DB_BARCODE + "=?))" + orderByDescription;

    /**
     * BranchRefs is replaced with comma-separated branch references, e.g. 1,2. The filtered form
     * then binds the like pattern and the barcode.
     */
    String selectionStandardByBranchRefsUnfiltered = "select * from " + TABLE_NAME + " where (" + DB_BRANCH_REF + " in (BranchRefs))" + orderByDescription;
    String selectStandardByBranchRefsFiltered = "select * from " + TABLE_NAME + " where (" + DB_BRANCH_REF + " in (BranchRefs))" + " and ((" + DB_IDENTITY_LOWERCASE + " like ?) or (" + DB_BARCODE + "=?))" + orderByDescription;

    /**
     * Matches by pwsk reference alone, whatever the branch.
     */
    String selectStandardByPWSKRefsUnfiltered = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + " in (PWSK_REFS) order by " + DB_DESCRIPTION;
    String selectStandardByPWSKRefsFiltered = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + " in (PWSK_REFS)) and ((" + DB_IDENTITY_LOWERCASE + " like ?) or (" + DB_BARCODE + "=?))" + orderByDescription;

    String selectStandardUnfiltered = "select * from " + TABLE_NAME + " order by " + DB_DESCRIPTION;
    String selectStandardFiltered = "select * from " + TABLE_NAME + " where (" + DB_IDENTITY_LOWERCASE + " like ?) or (" + DB_BARCODE + "=?)" + orderByDescription;

    /**
     * The first ? is one branch reference. Rows with branch -1 or pwsk -1 are returned for any
     * branch given. The filtered forms then bind the like pattern, then the barcode, e.g. (3,
     * '%a%', 'A1').
     */
    String selectWarehouseUnfiltered = "select * from " + TABLE_NAME + " where (" + DB_BRANCH_REF + "=?) or (" + DB_BRANCH_REF + "=-1) or (" + DB_PWSK_REF + "=-1)" + orderByDescription;
    String selectWarehouseFiltered = "select * from " + TABLE_NAME + " where ((" + DB_BRANCH_REF + "=?) or (" + DB_BRANCH_REF + "=-1) or (" + DB_PWSK_REF + "=-1)) and ((" + DB_IDENTITY_LOWERCASE + " like ?) or (" + DB_BARCODE + "=?))" + orderByDescription;
    /**
     * The PWSK_REFS forms narrow the warehouse set further, so a -1 row appears only if its pwsk
     * reference is also in the list.
     */
    String selectWarehouseByPWSKRefsUnfiltered = "select * from " + TABLE_NAME + " where ((" + DB_BRANCH_REF + "=?) or (" + DB_BRANCH_REF + "=-1) or (" + DB_PWSK_REF + "=-1)) and (" + DB_PWSK_REF + " in (PWSK_REFS)) order by " + DB_DESCRIPTION;
    String selectWarehouseByPWSKRefsFiltered = "select * from " + TABLE_NAME + " where ((" + DB_BRANCH_REF + "=?) or (" + DB_BRANCH_REF + "=-1) or (" + DB_PWSK_REF + "=-1)) and (" + DB_PWSK_REF + " in (PWSK_REFS)) and ((" + DB_IDENTITY_LOWERCASE + " like ?) or (" + DB_BARCODE + "=?))" + orderByDescription;

    /**
     * lower() is applied to the stored columns too, so the barcode comparison ignores case. Both
     * arguments must be passed in lowercase, identity first and barcode second.
     */
    String selectByIdentityOrBarcodeLowercase = selectAll + " where (lower(" + DB_IDENTITY_LOWERCASE + ")=?) or (lower(" + DB_BARCODE + ")=?)";
    /**
     * Compares the lowercased code column to one argument, which must be lowercase.
     */
    String selectByCode = selectAll + " where lower(" + DB_CODE_LOWERCASE + ")=?";

    /**
     * selectByVariantM and selectByNoZeroBranch return the same rows, those with a nonzero branch;
     * selectByVariantU returns the branch 0 rows.
     */
    String selectByVariantM = "select * from " + TABLE_NAME + " where (" + DB_BRANCH_REF + "<>0)";
    String selectByVariantU = "select * from " + TABLE_NAME + " where (" + DB_BRANCH_REF + "=0)";
    String selectByNoZeroBranch = "select * from " + TABLE_NAME + " where " + DB_BRANCH_REF + "<>0";

    /**
     * Takes one pwsk reference.
     */
    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";

    /**
     * Exports only rows that have both a positive pwsk reference and a nonzero uuid reference.
     * Rows with pwsk 0 or -1 are left out.
     */
    String selectForExport = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + ">0) and (" + DB_UUID_REF + "<>0)";

    /**
     * Indexes loc_pwsk and loc_branch, the columns that the scope queries filter on. Because of
     * "if not exists", running these steps again does no harm.
     */
    String ALTER_v003_01 = "create index if not exists idx_loc_pwsk_ref on " + TABLE_NAME + "(" + DB_PWSK_REF + ")";
    String ALTER_v003_02 = "create index if not exists idx_loc_branch_ref on " + TABLE_NAME + "(" + DB_BRANCH_REF + ")";
}
