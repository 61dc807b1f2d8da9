/*
 * Builds a summary list of inventories that have problem documents, one line per inventory in the
 * form "description: documents/count" with the description in bold. When nothing matches, it shows
 * a single empty-list line instead. All rows are computed once in the constructor from one grouped
 * query; bindView only shows the prepared text.
 */
package pl.com.rennemex.android.pwsk.inventory.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import pl.com.rennemex.android.pwsk.PwskViewBindingArrayAdapter;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.databinding.PwskPopupItemBinding;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

/**
 * Inventory with problems array adapter.
 *
 */
public class InventoryWithProblemsArrayAdapter extends PwskViewBindingArrayAdapter<SpannableStringBuilder> {
    private static final String TAG = InventoryWithProblemsArrayAdapter.class.getSimpleName();


    /**
     * Constructor.
     *
     * @param context Context.
     */
    public InventoryWithProblemsArrayAdapter(@NonNull Context context) {
        super(context, new ArrayList<>());

        SQLAccess db = new SQLAccess(Database.getReadable());
        // Each result row is one document that is flagged as a problem or has a problem item; the
        // last column counts the joined item rows kept by the WHERE clause. Ordering by
        // doc_inventory puts each inventory's documents next to each other, which the loop's
        // change detection relies on.
        try (Cursor cursor = db.rawQuery(TAG, "select inv_description,doc_inventory,doc_pwsk,count(doi_pwsk) from documents left join document_items on (doc_pwsk=doi_document) left join inventories on (inv_pwsk=doc_inventory) where (doc_problem=1) or (doi_problem=1) group by doc_pwsk order by doc_inventory", null); ) {
            long lastInventory = 0;
            String lastInventoryDescription = "";
            int documents = 0;
            int problems = 0;

            if (cursor.moveToFirst()) do {
                String inventoryDescription = cursor.getString(cursor.getColumnIndexOrThrow("inv_description"));
                // A null description occurs when no inventory row joins; "?" is shown instead.
                if (inventoryDescription == null) {
                    inventoryDescription = "?";
                }
                long inventory = cursor.getLong(cursor.getColumnIndexOrThrow("doc_inventory"));
                // Inventory changed: emit summary of the previous one
                if ((lastInventory != 0) && (lastInventory != inventory)) {
                    // The counters are reset after the summary so the new inventory starts from
                    // its first document. Example: rows A/2, A/0, B/1 give "A: 2/2" here when B
                    // arrives, then "B: 1/1" after the loop.
                    SpannableStringBuilder name = new SpannableStringBuilder().append(lastInventoryDescription).append(": ").append(Integer.toString(documents)).append("/").append(Integer.toString(problems));
                    // Bold covers only the description, not the counts.
                    name.setSpan(new StyleSpan(Typeface.BOLD), 0, lastInventoryDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    add(name);
                    documents = 0;
                    problems = 0;
                }
                documents++;
                // Column 3 is the item count, read by position.
                problems += (int) cursor.getLong(3);
                lastInventory = inventory;
                lastInventoryDescription = inventoryDescription;
            } while (cursor.moveToNext());
            else {
                // For an empty result, a single bold placeholder is added and the constructor
                // returns before the final summary below, which would otherwise add a line with an
                // empty description.
                String emptyList = context.getString(R.string.pwsk_empty_list);
                SpannableStringBuilder name = new SpannableStringBuilder().append(emptyList);
                name.setSpan(new StyleSpan(Typeface.BOLD), 0, emptyList.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                add(name);
                return;
            }

            // The in-loop summary fires only when the inventory changes, so the last inventory is
            // emitted here.
            SpannableStringBuilder name = new SpannableStringBuilder().append(lastInventoryDescription).append(": ").append(Integer.toString(documents)).append("/").append(Integer.toString(problems));
            name.setSpan(new StyleSpan(Typeface.BOLD), 0, lastInventoryDescription.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            add(name);
        }
    }


    /**
     * Binds given list item with document details.
     *
     * @param binding Binded item.
     * @param record  Binded record.
     */
    @Override
    public void bindView(PwskPopupItemBinding binding, SpannableStringBuilder record) {
        if (record != null) {
            binding.popupItem.setText(record, TextView.BufferType.SPANNABLE);
        }
    }

}
