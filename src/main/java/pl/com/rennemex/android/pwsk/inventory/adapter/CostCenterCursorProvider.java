/*
 * Produces the cursor of cost center rows for a searchable list. It chooses among four queries by
 * whether a text filter is present and whether ContextInventory supplies cost center references
 * that limit the rows.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

public class CostCenterCursorProvider {
    private static final String TAG = CostCenterCursorProvider.class.getSimpleName();
    /**
     * These are summed as flags: 1 for a text filter, 2 for a cost center limit.
     */
    private static final int QUERY_UNFILTERED = 0;
    private static final int QUERY_FILTERED = 1;
    private static final int QUERY_UNFILTERED_BRANCHES = 2;
    private static final int QUERY_FILTERED_BRANCHES = 3;


    public CostCenterCursorProvider() {
        super();
    }


    /**
     * Runs query filtering cost centers.
     *
     * @param constraint Query filter.
     * @return Result set for current query.
     */
    public Cursor runQuery(CharSequence constraint) {
        SQLAccess db = new SQLAccess(Database.getReadable());
        String mask = (constraint != null) ? constraint.toString().trim().toLowerCase() : "";
        String costCenterRefs = ContextInventory.getCostCenterRefs();
        // Only a null reference string selects the unrestricted queries; any other value,
        // including an empty one, picks a restricted query. Example: mask "ab" with references
        // present gives 1 + 2 = 3.
        int queryType = (mask.isEmpty() ? QUERY_UNFILTERED : QUERY_FILTERED) + (costCenterRefs == null ? QUERY_UNFILTERED : QUERY_UNFILTERED_BRANCHES);
        Cursor out;

        switch (queryType) {
            case QUERY_FILTERED:
                out = db.rawQuery(TAG, "select * from cost_centers where (cc_description_lowercase like ?) order by cc_description", new String[] {"%" + mask + "%"});
                break;
            case QUERY_UNFILTERED_BRANCHES:
                // The parentheses of the IN list are written into the SQL here, so the reference
                // string is substituted for PWSK_REFS without adding brackets.
                out = db.rawQuery(TAG, PwskUtils.stamper("select * from cost_centers where cc_pwsk in (PWSK_REFS) order by cc_description", "PWSK_REFS", costCenterRefs), null);
                break;
            case QUERY_FILTERED_BRANCHES:
                out = db.rawQuery(TAG, PwskUtils.stamper("select * from cost_centers where (cc_pwsk in (PWSK_REFS)) and (cc_description_lowercase like ?) order by cc_description", "PWSK_REFS", costCenterRefs), new String[] {"%" + mask + "%"});
                break;
            default:
                out = db.rawQuery(TAG, "select * from cost_centers order by cc_description", null);
        }
        return out;
    }
}
