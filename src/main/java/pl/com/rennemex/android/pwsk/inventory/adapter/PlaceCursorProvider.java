/*
 * Returns a cursor of places sorted by description. It picks one of four queries from two
 * independent conditions: whether the trimmed, lowercased constraint is non-empty, and whether
 * ContextInventory supplies place refs. Refs are stamped into the SQL as a pl_pwsk IN list, while
 * the key is bound as a contains pattern.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

/**
 * kursor dla miejsc.
 * 
 */
public class PlaceCursorProvider {
	
	private static final String TAG = "PlaceCursorProvider";
	
	public PlaceCursorProvider() {
	}
	
	/**
	 * These values act as bit flags, with 1 marking a key and 2 marking refs, so their sum selects
	 * the query.
	 */
	private static final int QUERY_UNFILTERED = 0;
	private static final int QUERY_FILTERED = 1;
	private static final int QUERY_UNFILTERED_LIMITED = 2;
	private static final int QUERY_FILTERED_LIMITED = 3;
	
	public Cursor runQuery(CharSequence constraint) {
		final SQLAccess sql = new SQLAccess(Database.getReadable());
		final String key =
			( constraint != null )
			?
			constraint.toString().trim().toLowerCase()
			:
			"";
		final String refs = ContextInventory.getPlaceRefs();
		int queryType = QUERY_UNFILTERED;
		// For key "a" with refs present the sum is 1+2=3, giving QUERY_FILTERED_LIMITED; with no
		// key and no refs it stays 0.
		if ( !key.isEmpty() ) { queryType+=QUERY_FILTERED; }
		if ( refs != null ) { queryType+=QUERY_UNFILTERED_LIMITED; }
		switch ( queryType ) {
			case QUERY_UNFILTERED:
				return	sql.rawQuery(
										TAG,
										"select * from places order by pl_description",
										null
								);
			
			case QUERY_FILTERED:
				return	sql.rawQuery(
								    TAG, 
								    "select * from places where pl_description_lowercase like ? order by pl_description",
									new String[] { "%" + key + "%" }
								);
			
			case QUERY_UNFILTERED_LIMITED:
				// Only refs restrict this query, so no arguments are bound.
				return	sql.rawQuery(
										TAG,
										PwskUtils.stamper("select * from places where pl_pwsk in (PWSK_REFS) order by pl_description", "PWSK_REFS", refs),
										null
								);
				
			case QUERY_FILTERED_LIMITED:
				return	sql.rawQuery(
								    TAG, 
								    PwskUtils.stamper("select * from places where (pl_pwsk in (PWSK_REFS)) and (pl_description_lowercase like ?) order by pl_description", "PWSK_REFS", refs),
									new String[] { "%" + key + "%" }
								);
		}
		return null;
	}
}
