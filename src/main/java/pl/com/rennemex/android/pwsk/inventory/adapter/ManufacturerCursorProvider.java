/*
 * Returns a cursor of manufacturers sorted by description: every row, or only those whose stored
 * lowercase description contains the trimmed, lowercased constraint.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

/**
 * kursor dla producenta.
 * 
 */
public class ManufacturerCursorProvider {
	
	private static final String TAG = "ManufacturerCursorProvider";
	
	public ManufacturerCursorProvider() {
	}
	
	public Cursor runQuery(CharSequence constraint) {
		final SQLAccess sql = new SQLAccess(Database.getReadable());
		// Null, empty and blank constraints all list every manufacturer; "  ABC " becomes the
		// pattern "%abc%".
		final String key =
			( constraint != null )
			?
			constraint.toString().trim().toLowerCase()
			:
			"";
		if ( key.isEmpty() ) {
			return	sql.rawQuery(
									TAG,
									"select * from manufactures order by mf_description",
									null
							);
		}
		else {
			return	sql.rawQuery(
								    TAG,
								    "select * from manufactures where mf_description_lowercase like ? order by mf_description",
									new String[] { "%" + key + "%" }
								);
		}
	}
}
