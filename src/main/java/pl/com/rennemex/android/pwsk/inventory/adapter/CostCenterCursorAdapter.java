/*
 * Fills a filterable cost center list. The adapter answers its own filter requests by delegating
 * to CostCenterCursorProvider. Each row shows the cost center text with its info laid out by
 * ContextInventoryInfo.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.inventory.ContextInventoryInfo;
import pl.com.rennemex.android.pwsk.inventory.model.CostCenterModel;

/**
 * Cost center named cursor adapter.
 *
 */
public class CostCenterCursorAdapter extends PwskViewBindingCursorAdapter implements FilterQueryProvider {


    /**
     * Constructor.
     *
     * @param context Context.
     */
    public CostCenterCursorAdapter(@NonNull Context context) {
        super(context);
        // The provider must be set first: filter(null) then runs runQuery with a null constraint,
        // loading the unfiltered list asynchronously when the adapter is created.
        setFilterQueryProvider(this);
        getFilter().filter(null);
    }


    /**
     * Binds given text view with given cost center details.
     *
     * @param view    Text view.
     * @param context Context.
     * @param cursor  Cost center details.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The model is built from the current cursor row; its info is shown at the small popup
        // text size, cast to whole pixels.
        CostCenterModel model = new CostCenterModel(cursor);
        ((TextView) view).setText(ContextInventoryInfo.getMnemonicAndLastDate(model.getInfo(), convertToString(cursor), (int) context.getResources().getDimension(R.dimen.pwsk_popup_text_size_small)), TextView.BufferType.SPANNABLE);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return new CostCenterModel(cursor).toString();
    }

    @Nullable
    @Override
    public Cursor runQuery(CharSequence constraint) {
        return new CostCenterCursorProvider().runQuery(constraint);
    }
}
