/*
 * Returns a cursor of statuses sorted by description: every row, or only those whose stored
 * lowercase description contains the trimmed, lowercased constraint.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

/**
 * kursor dla statusu.
 * 
 */
public class StatusCursorProvider {
	
	private static final String TAG = "StatusCursorProvider";
	
	public StatusCursorProvider() {
	}
	
	public Cursor runQuery(CharSequence constraint) {
		final SQLAccess sql = new SQLAccess(Database.getReadable());
		// Null and blank constraints both list every status; " New" becomes the pattern "%new%".
		final String key =
			( constraint != null )
			?
			constraint.toString().trim().toLowerCase()
			:
			"";
		if ( key.isEmpty() ) {
			return	sql.rawQuery(
									TAG,
									"select * from status order by st_description",
									null
							);
		}
		else {
			return	sql.rawQuery(
								    TAG, 
								    "select * from status where st_description_lowercase like ? order by st_description",
									new String[] { "%" + key + "%" }
								);
		}
	}
}
