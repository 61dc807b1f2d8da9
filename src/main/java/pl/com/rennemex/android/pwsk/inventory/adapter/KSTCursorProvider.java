/*
 * Supplies the cursor for filtering kst rows by a typed constraint. It returns every row, or only
 * rows whose id and name text contain the constraint, and both cases are ordered by kst_pwsk_id.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

import unnamed.StringConcat;

public class KSTCursorProvider {
    public Cursor runQuery(CharSequence constraint) {
        final SQLAccess sqlAccess = new SQLAccess(Database.getReadable());
        String s;
        // A null constraint, and one made only of whitespace after trimming, both end up empty and
        // so return the unfiltered list.
        if (constraint == null) {
            s = "";
        } else {
            s = constraint.toString().trim().toLowerCase();
        }
        if (s.isEmpty()) {
            final String KST_ROW_PROVIDER_QUERY = "select * from kst order by kst_pwsk_id";
            return sqlAccess.rawQuery("KSTCursorProvider", KST_ROW_PROVIDER_QUERY, (String[])null);
        } else {
            // The id and name are joined with a space and lowercased, so input "ab" binds as
            // "%ab%" and matches a row with id 12 and name "Fabric".
            final String KST_ROW_PROVIDER_QUERY = "select * from kst where lower(kst_pwsk_id|| ' ' ||kst_name) like ? order by kst_pwsk_id";
            return sqlAccess.rawQuery("KSTCursorProvider", KST_ROW_PROVIDER_QUERY, new String[]{StringConcat.concat("%", s, "%")});
        }
    }
}
