/*
 * Produces the cursor of contractor rows for a searchable contractor list. It chooses one of four
 * queries by whether a text filter was typed and whether a branch limit applies. The limit comes
 * from the current inventory and only in one inventory variant, so the same input can list
 * different contractors depending on ContextInventory.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

public class ContractorCursorProvider {
    private static final String TAG = ContractorCursorProvider.class.getSimpleName();
    /**
     * These are summed as flags in runQuery: 1 for a text filter, 2 for a branch list.
     */
    private static final int QUERY_UNFILTERED = 0;
    private static final int QUERY_FILTERED = 1;
    private static final int QUERY_UNFILTERED_BRANCHES = 2;
    private static final int QUERY_FILTERED_BRANCHES = 3;


    public ContractorCursorProvider() {
        super();
    }


    /**
     * Runs query filtering contractors.
     *
     * @param constraint Query filter.
     * @return Result set for current query.
     */
    public Cursor runQuery(CharSequence constraint) {
        SQLAccess db = new SQLAccess(Database.getReadable());
        String mask = (constraint != null) ? constraint.toString().trim().toLowerCase() : "";
        // Only the variant "I", in any letter case, restricts by the inventory's branches; for
        // every other variant branchRefs is empty and contractors of all branches are listed.
        String branchRefs = ContextInventory.getInventoryVariant().equalsIgnoreCase("I") ? PwskUtils.convertToRoundedBracket(ContextInventory.getInventory().getBranchRefs()) : "";
        int queryType = (mask.isEmpty() ? QUERY_UNFILTERED : QUERY_FILTERED) + (branchRefs.isEmpty() ? QUERY_UNFILTERED : QUERY_UNFILTERED_BRANCHES);
        Cursor out;

        switch (queryType) {
            case QUERY_FILTERED:
                // Compares against the stored lower-case description column; the mask is
                // lower-cased too, and the % wrapping matches it anywhere in the text.
                out = db.rawQuery(TAG, "select * from contractors where (ctr_description_lowercase like ?) order by ctr_description", new String[] {"%" + mask + "%"});
                break;
            case QUERY_UNFILTERED_BRANCHES:
                out = db.rawQuery(TAG, PwskUtils.stamper("select * from contractors where (ctr_branch in LIST) order by ctr_description", "LIST", branchRefs), null);
                break;
            case QUERY_FILTERED_BRANCHES:
                out = db.rawQuery(TAG, PwskUtils.stamper("select * from contractors where (ctr_branch in LIST) and (ctr_description_lowercase like ?) order by ctr_description", "LIST", branchRefs), new String[] {"%" + mask + "%"});
                break;
            default:
                out = db.rawQuery(TAG, "select * from contractors order by ctr_description", null);
        }
        return out;
    }
}
