/*
 * Returns group rows sorted by description, with no branch or inventory limit.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

/**
 * Group named cursor provider.
 *
 */
public class GroupCursorProvider {
    private static final String TAG = GroupCursorProvider.class.getSimpleName();


    /**
     * Runs query filtering groups.
     *
     * @param constraint Query filter.
     * @return Result set for current query.
     */
    public Cursor runQuery(CharSequence constraint) {
        SQLAccess db = new SQLAccess(Database.getReadable());
        String mask = (constraint != null) ? constraint.toString().trim().toLowerCase() : "";
        Cursor out;
        // Null, empty or blank input lists every group; otherwise the lower-cased mask, wrapped in
        // %, is matched anywhere in the stored lower-case description. The cursor is left open for
        // the caller.
        if (mask.isEmpty()) {
            out = db.rawQuery(TAG, "select * from groups order by gr_description", null);
        }
        else {
            out = db.rawQuery(TAG, "select * from groups where gr_description_lowercase like ? order by gr_description", new String[] {"%" + mask + "%"});

        }
        return out;
    }
}
