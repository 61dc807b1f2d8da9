/*
 * Returns a cursor of units of measure sorted by description: every row, or only those whose
 * description contains the trimmed, lowercased constraint.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

/**
 * kursor dla jednostek miary.
 * 
 */
public class UnitMeasureCursorProvider {
	
	private static final String TAG = "UnitMeasureCursorProvider";
	
	public UnitMeasureCursorProvider() {
	}
	
	public Cursor runQuery(CharSequence constraint) {
		final SQLAccess sql = new SQLAccess(Database.getReadable());
		final String key =
			( constraint != null )
			?
			constraint.toString().trim().toLowerCase()
			:
			"";
		if ( key.isEmpty() ) {
			return	sql.rawQuery(
									TAG,
									"select * from units_measure order by um_description",
									null
							);
		}
		else {
			// Case is folded at query time with SQLite's lower() on um_description rather than a
			// stored lowercase column; SQLite's built-in lower() changes ASCII letters only.
			return	sql.rawQuery(
								    TAG,
								    "select * from units_measure where (lower(um_description) like ?) order by um_description",
									new String[] { "%" + key + "%" }
								);
		}
	}
}
