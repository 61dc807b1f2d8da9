/*
 * Builds and runs the location lookup query for a typed constraint, choosing one of three SQL
 * shapes from the inventory variant read from ContextInventory. U keeps only loc_branch=0 rows. M
 * keeps rows of the first listed branch plus rows whose loc_branch or loc_pwsk is -1. Any other
 * value uses the standard branch and pwsk restrictions. Each variant pairs a query builder with an
 * args builder, and the two must agree on the number of ? placeholders; reference lists are
 * spliced into the SQL text, while the search key is only ever bound as arguments.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.LocationModel;

/**
 * kursor dla lokacji.
 * 
 */
public class LocationCursorProvider {
	
	/**
	 * Handed to SQLAccess.rawQuery with every query this class runs.
	 */
	private static final String TAG = "LocationCursorProvider";
	
	public LocationCursorProvider() {
	}
	
	/**
	 * A null constraint is treated like an empty one, and surrounding spaces are dropped, so "  "
	 * returns the unfiltered list. inventoryVariant must not be null because toUpperCase is called
	 * on it; lowercase u or m select the same branches as U and M.
	 */
	public Cursor runQuery(CharSequence constraint) {
	    final String key = constraint != null ? constraint.toString().trim() : "";

	    final String locationRefs = ContextInventory.getLocationRefs();
	    final String inventoryVariant = ContextInventory.getInventoryVariant();

	    String selectionQuery;
	    String[] selectionArgs;
	    switch(inventoryVariant.toUpperCase())
	    {
	        case "U":
	            selectionQuery = buildSelectionVariantUser(key, locationRefs);
	            selectionArgs = buildSelectionArgsVariantUser(key);
                break;
	        case "M":
                // With an empty branch list "-1" is bound, so only the loc_branch=-1 and
                // loc_pwsk=-1 alternatives can match.
                final String firstBranch = ContextInventory.getListOfBranches().isEmpty() ? "-1" : ContextInventory.getListOfBranches().get(0).toString();
                selectionQuery = buildSelectionVariantWarehouse(key, locationRefs);
                selectionArgs = buildSelectionArgsVariantWarehouse(key, firstBranch);
                break;
            default:
                final String branchRefs = ContextInventory.getBranchRefs();
                selectionQuery = buildSelectionVariantStandard(key, locationRefs, branchRefs);
                selectionArgs = buildSelectionArgsVariantStandard(key);
                break;
        }

		// A fresh SQLAccess over the readable database is built on each call, and the returned
		// cursor is not closed here.
		final SQLAccess sql = new SQLAccess(Database.getReadable());
		return sql.rawQuery(TAG, selectionQuery, selectionArgs);
	}

	/**
	 * A null refs leaves the pwsk restriction out; otherwise refs is stamped in place of
	 * PWSK_REFS. Every form starts with one ? for the branch, which
	 * buildSelectionArgsVariantWarehouse always puts first.
	 */
	private String buildSelectionVariantWarehouse(final String key, final String refs)
    {
        if (key.isEmpty()) {
            if (refs == null) {
                return "select * from locations where (loc_branch=?) or (loc_branch=-1) or (loc_pwsk=-1) order by loc_description";
            }

            return PwskUtils.stamper("select * from locations where ((loc_branch=?) or (loc_branch=-1) or (loc_pwsk=-1)) and (loc_pwsk in (PWSK_REFS)) order by loc_description", "PWSK_REFS", refs);
        }

        if (refs == null) {
            return "select * from locations where ((loc_branch=?) or (loc_branch=-1) or (loc_pwsk=-1)) and ((loc_identity_lowercase like ?) or (loc_barcode=?)) order by loc_description";
        }

        return PwskUtils.stamper("select * from locations where ((loc_branch=?) or (loc_branch=-1) or (loc_pwsk=-1)) and (loc_pwsk in (PWSK_REFS)) and ((loc_identity_lowercase like ?) or (loc_barcode=?)) order by loc_description", "PWSK_REFS", refs);
    }

    /**
     * Argument order follows the placeholders: branch, LIKE pattern, barcode. For key "Ab12" and
     * branch 7 this gives {"7", "%ab12%", "Ab12"}, so the identity match ignores case while the
     * barcode must match exactly.
     */
    private String[] buildSelectionArgsVariantWarehouse(final String key, final String firstBranch)
    {
        if (key.isEmpty())
        {
            return new String[] { firstBranch };
        }

        return new String[] { firstBranch, "%" + key.toLowerCase() + "%", key };
    }

	/**
	 * Same four-way split as the warehouse builder but fixed to loc_branch=0, so the query has no
	 * ? when the key is empty.
	 */
	private String buildSelectionVariantUser(final String key, final String refs)
    {
		if (key.isEmpty()) {
			if (refs == null) {
				return "select * from locations where loc_branch=0 order by loc_description";
			}

			return PwskUtils.stamper("select * from locations where (loc_branch=0) and (loc_pwsk in (PWSK_REFS)) order by loc_description", "PWSK_REFS", refs);
		}

        if (refs == null) {
            return "select * from locations where (loc_branch=0) and ((loc_identity_lowercase like ?) or (loc_barcode=?)) order by loc_description";
        }

        return PwskUtils.stamper("select * from locations where (loc_branch=0) and (loc_pwsk in (PWSK_REFS)) and ((loc_identity_lowercase like ?) or (loc_barcode=?)) order by loc_description", "PWSK_REFS", refs);
    }

    /**
     * Returns null for an empty key because the matching user queries have no placeholders;
     * otherwise the pattern and the raw key fill the two ? in order.
     */
    private String[] buildSelectionArgsVariantUser(final String key)
    {
        if (key.isEmpty())
        {
            return null;
        }

        return new String[] { "%" + key.toLowerCase() + "%", key };
    }

    /**
     * isAllBranchesZero is read from the database on every call; when true the branch restriction
     * is dropped, just as when branchRefs is null. A null pwskRefs likewise drops the pwsk
     * restriction.
     */
    private String buildSelectionVariantStandard(final String key, final String pwskRefs, final String branchRefs)
    {
        final boolean isAllBranchesZero = LocationModel.isAllBranchesZero(Database.getReadable());

        if (key.isEmpty()) {
            if (isAllBranchesZero) {
                if (pwskRefs == null) {
                    return "select * from locations order by loc_description";
                }

                return PwskUtils.stamper("select * from locations where loc_pwsk in (PWSK_REFS) order by loc_description", "PWSK_REFS", pwskRefs);
            }

            if (branchRefs == null) {
                if (pwskRefs == null) {
                    return "select * from locations order by loc_description";
                } else {
                    return PwskUtils.stamper("select * from locations where loc_pwsk in (PWSK_REFS) order by loc_description", "PWSK_REFS", pwskRefs);
                }
            }

            if (pwskRefs == null) {
                return PwskUtils.stamper("select * from locations where (loc_branch in (BranchRefs)) order by loc_description", "BranchRefs", branchRefs);
            } else {
                // String.replace substitutes every occurrence, filling BranchRefs both in the
                // outer test and inside the subquery, which keeps only loc_pwsk values from
                // PWSK_REFS found in those branches.
                return "select * from locations where ( (loc_branch in (BranchRefs)) and (loc_pwsk in (select loc_pwsk from locations where (loc_branch in (BranchRefs)) and (loc_pwsk in (PWSK_REFS))))) order by loc_description"
                        .replace("BranchRefs", branchRefs)
                        .replace("PWSK_REFS", pwskRefs);
            }
        }

        if (isAllBranchesZero) {
            if (pwskRefs == null) {
                return "select * from locations where (loc_identity_lowercase like ?) or (loc_barcode=?) order by loc_description";
            }

            return PwskUtils.stamper("select * from locations where (loc_pwsk in (PWSK_REFS)) and ((loc_identity_lowercase like ?) or (loc_barcode=?)) order by loc_description", "PWSK_REFS", pwskRefs);
        }

        if (branchRefs == null) {
            if (pwskRefs == null) {
                return "select * from locations where (loc_identity_lowercase like ?) or (loc_barcode=?) order by loc_description";
            }

            return PwskUtils.stamper("select * from locations where (loc_pwsk in (PWSK_REFS)) and ((loc_identity_lowercase like ?) or (loc_barcode=?)) order by loc_description", "PWSK_REFS", pwskRefs);
        }

        if (pwskRefs == null) {
            return PwskUtils.stamper("select * from locations where (loc_branch in (BranchRefs)) and ((loc_identity_lowercase like ?) or (loc_barcode=?)) order by loc_description", "BranchRefs", branchRefs);
        }

        return "select * from locations where ( (loc_branch in (BranchRefs)) and (loc_pwsk in (select loc_pwsk from locations where (loc_branch in (BranchRefs)) and (loc_pwsk in (PWSK_REFS))))) and ((loc_identity_lowercase like ?) or (loc_barcode=?)) order by loc_description"
                .replace("BranchRefs", branchRefs)
                .replace("PWSK_REFS", pwskRefs);
    }

    /**
     * Every standard query with a key has exactly the LIKE and barcode placeholders, and none has
     * any without a key.
     */
    private String[] buildSelectionArgsVariantStandard(final String key)
    {
        if (key.isEmpty())
        {
            return null;
        }

        return new String[] { "%" + key.toLowerCase() + "%", key };
    }

}
