/*
 * Produces the cursor of branch rows behind a searchable branch list. It picks one of four queries
 * from two checks: whether a text filter was given, and whether the current inventory limits
 * branches. The branch limit is read from ContextInventory on every call.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

/**
 * Branch named cursor provider.
 *
 */
@SuppressWarnings("ClassCanBeRecord")
public class BranchCursorProvider {
    private static final String TAG = BranchCursorProvider.class.getSimpleName();
    /**
     * The query codes work as two summed flags in runQuery: 1 means a non-empty text filter and 2
     * means a non-empty branch list, so 3 means both.
     */
    private static final int QUERY_UNFILTERED = 0;
    private static final int QUERY_FILTERED = 1;
    private static final int QUERY_UNFILTERED_BRANCHES = 2;
    private static final int QUERY_FILTERED_BRANCHES = 3;


    /**
     * Constructor.
     */
    public BranchCursorProvider() {
        super();
    }

    /**
     * Runs query filtering branches.
     *
     * @param constraint Query filter.
     * @return Result set for current query.
     */
    public Cursor runQuery(CharSequence constraint) {
        SQLAccess db = new SQLAccess(Database.getReadable());
        // Null or whitespace-only input becomes an empty mask and selects an unfiltered query;
        // lower-casing matches the lower(br_description) comparison.
        String mask = (constraint != null) ? constraint.toString().trim().toLowerCase() : "";
        String branchRefs = PwskUtils.convertToRoundedBracket(ContextInventory.getInventory().getBranchRefs());
        // Example: input " North " gives mask "north" (1), and a non-empty branch list adds 2,
        // giving 3 and the query with both conditions.
        int queryType = (mask.isEmpty() ? QUERY_UNFILTERED : QUERY_FILTERED) + (branchRefs.isEmpty() ? QUERY_UNFILTERED : QUERY_UNFILTERED_BRANCHES);
        Cursor out;

        switch (queryType) {
            case QUERY_FILTERED:
                out = db.rawQuery(TAG, "select * from branches where lower(br_description) like ? order by br_description", new String[] {"%" + mask + "%"});
                break;
            case QUERY_UNFILTERED_BRANCHES:
                out = db.rawQuery(TAG, PwskUtils.stamper("select * from branches where (br_pwsk in LIST) order by br_description", "LIST", branchRefs), null);
                break;
            case QUERY_FILTERED_BRANCHES:
                out = db.rawQuery(TAG, PwskUtils.stamper("select * from branches where (br_pwsk in LIST) and (lower(br_description) like ?) order by br_description", "LIST", branchRefs), new String[] {"%" + mask + "%"});
                break;
            default:
                out = db.rawQuery(TAG, "select * from branches order by br_description", null);
            }
        // The cursor is returned open; closing it is left to the caller.
        return out;
        }
    }
