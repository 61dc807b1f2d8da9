/*
 * Lists the inventories the current user may open, loading them once when the adapter is created
 * and rendering each as a multi-line popup item. Rows come from the inventories table, limited to
 * ContextUser's inventory references. bindView then adds the variant and mode from
 * ContextInventory and, when known, the last visited date.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.PwskViewBindingArrayAdapter;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.databinding.PwskPopupItemBinding;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.InventoryModel;

/**
 * Inventory array adapter.
 *
 */
public class InventoryArrayAdapter extends PwskViewBindingArrayAdapter<InventoryModel> {
    private static final String TAG = InventoryArrayAdapter.class.getSimpleName();
    /**
     * Kept for the resources and strings needed in bindView.
     */
    private final Context context;


    /**
     * Constructor.
     */
    public InventoryArrayAdapter(@NonNull Context context) {
        super(context, new ArrayList<>());
        this.context = context;
        String inventoryRefs = ContextUser.getInventoryRefs();
        // With no inventory references no query runs and the list stays empty.
        if (!inventoryRefs.isEmpty()) {
            SQLAccess db = new SQLAccess(Database.getReadable());
            // try-with-resources closes the cursor once all rows have been turned into models;
            // results are sorted by description.
            try (Cursor cursor = db.rawQuery(TAG, PwskUtils.stamper("select * from inventories where inv_pwsk in (PWSK_REFS)  order by inv_description", "PWSK_REFS", inventoryRefs), null)) {
                // moveToFirst is false for an empty result, which keeps the do-while from reading
                // a row that does not exist.
                if (cursor.moveToFirst()) {
                    do {
                        add(new InventoryModel(cursor));
                    } while (cursor.moveToNext());
                }
            }
        }
    }


    /**
     * Binds list view item with inventory details.
     *
     * @param binding Binded item.
     * @param record  Inventory details.
     */
    @Override
    public void bindView(PwskPopupItemBinding binding, InventoryModel record) {
        // A null record leaves the item's text untouched.
        if (record != null) {
            SpannableStringBuilder text = new SpannableStringBuilder().append(record.toString());
            text.append(System.lineSeparator());
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the small size from spreading to text appended after
            // this line.
            text.append(ContextInventory.variantLabel(record) + " " + ContextInventory.modeToString(context, record), new AbsoluteSizeSpan((int) this.context.getResources().getDimension(R.dimen.pwsk_popup_text_size_small), false), (Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
            String lastDateValue = PwskUtils.millisecondsToDateTimeString(record.getLastDate());

            // An empty conversion result means there is no last date, so the third line is left
            // out.
            if (!lastDateValue.isEmpty()) {
                text.append(System.lineSeparator());
                String message = context.getString(pl.com.rennemex.android.pwsk.inventory.R.string.document_last_visited) + ": " + PwskUtils.millisecondsToDateTimeString(record.getLastDate());
                text.append(message, new AbsoluteSizeSpan((int) this.context.getResources().getDimension(R.dimen.pwsk_popup_text_size_normal), false), (Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
            }
            binding.popupItem.setText(text, TextView.BufferType.SPANNABLE);
        }
    }
}
