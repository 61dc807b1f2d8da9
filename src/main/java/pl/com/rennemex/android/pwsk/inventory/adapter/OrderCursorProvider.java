/*
 * Returns a cursor of orders sorted by description: every row, or only those whose stored
 * lowercase description contains the trimmed, lowercased constraint.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

/**
 * kursor dla zamówień.
 * 
 */
public class OrderCursorProvider {
	
	private static final String TAG = "OrderCursorProvider";
	
	public OrderCursorProvider() {
	}
	
	public Cursor runQuery(CharSequence constraint) {
		final SQLAccess sql = new SQLAccess(Database.getReadable());
		// Null and blank constraints both fall into the unfiltered branch; "Zam " becomes the
		// pattern "%zam%".
		final String key =
			( constraint != null )
			?
			constraint.toString().trim().toLowerCase()
			:
			"";
		if ( key.isEmpty() ) {
			return	sql.rawQuery(
									TAG,
									"select * from orders order by ord_description",
									null
							);
		}
		else {
			return	sql.rawQuery(
								    TAG, 
								    "select * from orders where ord_description_lowercase like ? order by ord_description",
									new String[] { "%" + key + "%" }
								);
		}
	}
}
