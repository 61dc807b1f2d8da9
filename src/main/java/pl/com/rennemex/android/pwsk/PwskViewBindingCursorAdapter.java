/*
 * Cursor adapter whose rows are inflated from pwsk_popup_item and which, once registered as an
 * AdapterView's item-click listener, stores the position and row id of the last clicked row for
 * reading through getPosition and getId.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * Remembers the last clicked row. Both id and position stay -1 until the first click.
 */
public class PwskViewBindingCursorAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {
    private long id = -1;
    private int position = -1;

    public PwskViewBindingCursorAdapter(Context context) {
        // Starts with no cursor and flags 0, so no rows appear until a cursor is swapped in.
        super(context, null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.pwsk_popup_item, parent, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.setPosition(position);
        this.setLastClickedId(id);
    }

    public long getId() {
        return id;
    }

    public void setLastClickedId(long id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
