/*
 * Lists orders through a filterable cursor adapter that is its own FilterQueryProvider. Each
 * filter request is passed on to OrderCursorProvider, and each row shows the order's text combined
 * with OrderModel info formatted by ContextInventoryInfo.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import org.json.JSONArray;

import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.inventory.ContextInventoryInfo;
import pl.com.rennemex.android.pwsk.inventory.model.OrderModel;

/**
 * adapter kursora dla zamówienia.
 * 
 */
public class OrderCursorAdapter
extends PwskViewBindingCursorAdapter
implements FilterQueryProvider {
	
	public OrderCursorAdapter(final Context context) {
		super(context);
		// The provider must be registered before filtering starts; filter(null) then loads the
		// full, unfiltered order list.
		setFilterQueryProvider(this);
		getFilter().filter(null);
	}
	
    @Override
    public void bindView( final View view, final Context context, final Cursor cursor ) {
		JSONArray mnemonic = new OrderModel(cursor).getInfo();
		// The small popup dimension is truncated to whole pixels by the int cast, and the view is
		// then cast to TextView, so the row view must be one.
		CharSequence ssb = ContextInventoryInfo.getMnemonicAndLastDate(  mnemonic, convertToString(cursor), (int)context.getResources().getDimension(R.dimen.pwsk_popup_text_size_small) );
        ((TextView)view).setText(ssb, TextView.BufferType.SPANNABLE);
    }

    @Override
    public CharSequence convertToString( final Cursor cursor ) {
		// The same text feeds bindView, so the displayed label and the converted value stay
		// identical.
		return new OrderModel(cursor).toString();
    }

    @Override 
    public Cursor runQuery( final CharSequence constraint ) {
		return new OrderCursorProvider().runQuery(constraint);
    }
}
