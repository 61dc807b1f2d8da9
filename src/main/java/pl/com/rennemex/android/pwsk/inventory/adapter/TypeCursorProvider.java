/*
 * Returns a cursor of types sorted by description: every row, or only those whose stored lowercase
 * description contains the trimmed, lowercased constraint.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

/**
 * kursor dla typów.
 * 
 */
public class TypeCursorProvider {
	
	private static final String TAG = "TypeCursorProvider";
	
	public TypeCursorProvider() {
	}
	
	public Cursor runQuery(CharSequence constraint) {
		final SQLAccess sql = new SQLAccess(Database.getReadable());
		// Null and blank constraints both list every type; "PC " becomes the pattern "%pc%".
		final String key =
			( constraint != null )
			?
			constraint.toString().trim().toLowerCase()
			:
			"";
		if ( key.isEmpty() ) {
			return	sql.rawQuery(
									TAG,
									"select * from types order by tp_description",
									null
							);
		}
		else {
			return	sql.rawQuery(
								    TAG,
								    "select * from types where tp_description_lowercase like ? order by tp_description",
									new String[] { "%" + key + "%" }
								);
		}
	}
}
