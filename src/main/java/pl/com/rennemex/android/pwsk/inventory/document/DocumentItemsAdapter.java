package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextDocumentItems;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentItemBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemAndArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;

/**
 * Document Items Recycler View adapter
 */
public class DocumentItemsAdapter extends RecyclerView.Adapter<DocumentItemsAdapter.DocumentItemRecyclerViewHolder> {

    /**
     * Recycler view view holder
     */
    public static class DocumentItemRecyclerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Binding reference
         */
        private final DocumentItemBinding binding;

        /**
         * Constructor
         *
         * @param binding binding
         */
        public DocumentItemRecyclerViewHolder(DocumentItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Returns binding reference
         *
         * @return binding reference
         */
        public DocumentItemBinding getBinding() {
            return binding;
        }

        /**
         * Sets color for one of item attributes
         *
         * @param documentItem document item
         * @param bChecked     view holder is checked or not
         */
        public void setItemColor(DocumentItemModel documentItem, boolean bChecked) {
            // Each later setBackgroundResource call overrides the earlier ones, so the order sets
            // priority: sync problem, then a found item with a location, then found (permanent or
            // not), then the default.
            binding.itemRow.setBackgroundResource(bChecked ? R.drawable.shape_item_permanent_selected : R.drawable.shape_item_permanent);
            if (documentItem.isFound()) {
                if (documentItem.isPermanent()) {
                    binding.itemRow.setBackgroundResource(bChecked ? R.drawable.shape_item_permanent_found_selected : R.drawable.shape_item_permanent_found);
                } else {
                    binding.itemRow.setBackgroundResource(bChecked ? R.drawable.shape_item_found_selected : R.drawable.shape_item_found);
                }
                // This reads the location text already put into the row, so setupItemView must run
                // before this method.
                if (!binding.itemLocation.getText().toString().isEmpty()) {
                    binding.itemRow.setBackgroundResource(bChecked ? R.drawable.shape_item_problem_selected : R.drawable.shape_item_problem);
                }
            }
            // Checked last so the problem flag wins over every other state.
            if (documentItem.isProblem()) {
                binding.itemRow.setBackgroundResource(bChecked ? R.drawable.shape_item_sync_problem_selected : R.drawable.shape_item_sync_problem);
            }
        }
    }

    /**
     * Tracer
     */
    private final String TAG = DocumentItemsAdapter.class.getSimpleName();

    /**
     * Document items list
     */
    private final List<DocumentItemAndArticleModel> itemsList;

    /**
     * Application context
     */
    private final Context context;

    /**
     * Selected item
     */
    private int position;

    /**
     * Number of items found
     */
    private int numberOfItemsFound;

    /**
     * Constructor
     *
     * @param context      context
     * @param itemsHandler handler to be run with data
     */
    public DocumentItemsAdapter(Context context, Handler itemsHandler) {
        super();

        // Context
        itemsList = new ArrayList<>();
        position = RecyclerView.NO_POSITION;
        this.context = context;
        numberOfItemsFound = 0;

        // Load data
        itemsList.clear();
        // Rows load on a single background thread. Message 1252 reports progress and 1251 reports
        // that loading has finished.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(itemsHandler) {
            public void run() {
                super.run();
                try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(
                        TAG, "select * from document_items" +
                                " left join article_details" +
                                " on (ad_pwsk=doi_article)" +
                                " left join article_headers" +
                                " on (ah_pwsk=ad_article_header)" +
                                " where (doi_document=?)",
                        new String[]{ContextDocument.getDocument().getPwskRefString()})) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Progress is sent at rows 0, 20, 40 and so on. For example, 45 rows
                            // send three progress messages.
                            if (cursor.getPosition() % 20 == 0) {
                                sendMessage(1252, cursor.getPosition());
                            }
                            DocumentItemAndArticleModel documentItemAndArticleModel = new DocumentItemAndArticleModel(cursor);
                            // The found counter counts only rows actually added, so it matches the
                            // list.
                            if (itemsList.add(documentItemAndArticleModel)) {
                                if (documentItemAndArticleModel.getDocumentItem().isFound()) {
                                    incNumberOfItemsFound();
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                }
                // Sort before sending 1251 so the list is already in order when completion is
                // reported.
                sort();
                sendMessage(1251);
            }
        });
    }

    /**
     * Sort key is:
     * - kit reference
     * - status: is found?
     * - type: permanent or not
     */
    public void sort() {
        // Order: kit reference ascending, then not-found before found, then non-permanent before
        // permanent (false sorts before true). For example, (kit 1, found) comes after (kit 1, not
        // found) and before (kit 2, not found).
        Collections.sort(itemsList, (i1, i2) -> {
            DocumentItemModel di1 = i1.getDocumentItem();
            DocumentItemModel di2 = i2.getDocumentItem();
            if (di1.getKitRef() == di2.getKitRef()) {
                if (di1.isFound() == di2.isFound()) {
                    return Boolean.compare(di1.isPermanent(), di2.isPermanent());
                } else {
                    return Boolean.compare(di1.isFound(), di2.isFound());
                }
            } else {
                return Long.compare(di1.getKitRef(), di2.getKitRef());
            }
        });
    }

    /**
     * Inflates the layout
     *
     * @param parent parent
     * @param viewType view type, ignored
     */
    @Override
    public DocumentItemRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocumentItemRecyclerViewHolder(DocumentItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    /**
     * Fills the view
     *
     * @param holder   holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(DocumentItemRecyclerViewHolder holder, int position) {
        DocumentItemAndArticleModel documentItemAndArticleModel = itemsList.get(position);
        if ((documentItemAndArticleModel != null) && (documentItemAndArticleModel.getDocumentItem() != null)) {
            DocumentItemModel documentItemModel = documentItemAndArticleModel.getDocumentItem();
            DocumentItemBinding documentItemBinding = holder.getBinding();
            // Fill the row first, because setItemColor depends on the location text set here.
            ContextDocumentItems.setupItemView(context, documentItemBinding, documentItemAndArticleModel.getDocumentItem(),
                    documentItemAndArticleModel.getArticle().getHeader(), documentItemAndArticleModel.getArticle().getDetails());
            // Only the row at the selected position gets the "selected" shape.
            holder.setItemColor(documentItemModel, (position == this.getPosition()));
        }
    }

    /**
     * Returns size of the Data Set held by the adapter
     *
     * @return size of the Data Set
     */
    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Returns list of items in adapter
     *
     * @return the list
     */
    public List<DocumentItemAndArticleModel> getItemsList() {
        return itemsList;
    }

    /**
     * Returns tool header for selected position
     *
     * @param selectedPosition position
     * @return tool header
     */
    public ArticleHeaderModel getToolHeader(int selectedPosition) {
        // Returns null while nothing is selected. Otherwise the row is taken from the argument,
        // not the selection, so the argument must be a valid index.
        if (getPosition() == RecyclerView.NO_POSITION) {
            return null;
        } else {
            return itemsList.get(selectedPosition).getArticle().getHeader();
        }
    }

    /**
     * Return document item from particular position
     *
     * @param selectedPosition position to be searched
     * @return document item or null when empty
     */
    public DocumentItemModel getDocumentItem(int selectedPosition) {
        // Same rule as getToolHeader: null with no selection, otherwise the argument must be a
        // valid index.
        if (getPosition() == RecyclerView.NO_POSITION) {
            return null;
        } else {
            return itemsList.get(selectedPosition).getDocumentItem();
        }
    }

    /**
     * Refresh list after scanning one item
     *
     * @param documentItemAndArticleModel changed/new entry
     */
    public void listRefresh(DocumentItemAndArticleModel documentItemAndArticleModel) {
        int documentItemIndex = -1;
        for (int i = 0; i < itemsList.size(); i++) {
            // Rows are matched by document item reference; the first match wins.
            if (documentItemAndArticleModel.getDocumentItem().getPwskRef() == itemsList.get(i).getDocumentItem().getPwskRef()) {
                documentItemIndex = i;
                break;
            }
        }
        if (documentItemIndex < 0) {
            // add to the end
            if (itemsList.add(documentItemAndArticleModel)) {
                if (documentItemAndArticleModel.getDocumentItem().isFound()) {
                    // A new row counts as found only if it arrives already found.
                    numberOfItemsFound++;
                }
                notifyItemChanged(itemsList.size() - 1);
            }
        } else {
            // replace
            DocumentItemAndArticleModel documentItem = itemsList.get(documentItemIndex);
            // The counter goes up only on a not-found to found change. It never goes down, so an
            // item that stops being found stays counted.
            if (!documentItem.getDocumentItem().isFound() && documentItemAndArticleModel.getDocumentItem().isFound()) {
                numberOfItemsFound++;
            }
            // Fields are copied into the existing object, so references to this row stay valid.
            documentItem.getDocumentItem().copyFields(documentItemAndArticleModel.getDocumentItem());
            notifyItemChanged(documentItemIndex);
        }
        // The list is re-sorted after the change notification, so the index notified above is the
        // index before reordering. The selection follows its item to its new index.
        DocumentItemAndArticleModel selectedItem = (getPosition() == RecyclerView.NO_POSITION ? null : itemsList.get(getPosition()));
        sort();
        if (selectedItem != null) {
            position = itemsList.indexOf(selectedItem);
        }
    }

    /**
     * Sets currently selected item's position
     *
     * @param newSelectedItemPosition position in the list
     */
    public void setPosition(int newSelectedItemPosition) {
        // Read the old selection before overwriting position, so its highlight can be cleared.
        DocumentItemAndArticleModel selectedItem = (getPosition() == RecyclerView.NO_POSITION ? null : itemsList.get(getPosition()));
        if (selectedItem != null) {
            DocumentItemModel documentItem = selectedItem.getDocumentItem();
            if (documentItem != null) {
                notifyItemChanged(getPosition());
            }
        }
        this.position = newSelectedItemPosition;
        notifyItemChanged(newSelectedItemPosition);
    }

    /**
     * Returns position of selected item
     *
     * @return position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Increments number of items found
     */
    public void incNumberOfItemsFound() {
        numberOfItemsFound++;
    }

    /**
     * Returns number of found items found
     *
     * @return the value
     */
    public int getNumberOfItemsFound() {
        return numberOfItemsFound;
    }
}
