/*
 * Lists groups by name. The constructor makes this adapter its own FilterQueryProvider and starts
 * an unfiltered load, and each later filter request runs a new GroupCursorProvider query.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;

import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.model.GroupModel;

/**
 * Group named cursor adapter.
 *
 */
public class GroupCursorAdapter extends PwskViewBindingCursorAdapter implements FilterQueryProvider {

    /**
     * Registers itself as the query provider and loads the unfiltered list at once.
     */
    public GroupCursorAdapter(@NonNull Context context) {
        super(context);
        // Set before filtering, so the filter's query reaches runQuery below.
        setFilterQueryProvider(this);
        getFilter().filter(null);
    }

    /**
     * The group model has no info line, so the row shows its name only.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // bindView shows this same text, so a row and its converted value always match.
        return new GroupModel(cursor).toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // The constraint, null for the first load, is handed to the provider unchanged.
        return new GroupCursorProvider().runQuery(constraint);
    }
}
