/*
 * Loads the documents of the current inventory on a background thread and binds each one to a row,
 * tracking one selected position. The constructor returns at once with an empty list and signals
 * completion by sending the caller's message type to the handler, after which the caller must
 * notify the adapter. Each bind reads the database on the main thread to get the owner's name and
 * to check the document's items for problems. The statistics text is computed in a posted
 * runnable, so the row first shows a counting placeholder.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentsListItemBinding;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;
import pl.com.rennemex.android.pwsk.inventory.model.UserModel;

/**
 * The {@link RecyclerView.Adapter} class implementation for documents list
 */
public class DocumentsListAdapter extends RecyclerView.Adapter<DocumentsListAdapter.DocumentItemsViewHolder> {

    private static final String TAG = "DocumentsListAdapter";

    /**
     * Filled by the loader thread and read by the RecyclerView only after the completion message
     * has been handled.
     */
    private final List<DocumentModel> list;
    /**
     * Selected row, or RecyclerView.NO_POSITION when nothing is selected.
     */
    private int position;

    public static class DocumentItemsViewHolder extends RecyclerView.ViewHolder {

        private final DocumentsListItemBinding binding;

        public DocumentItemsViewHolder(DocumentsListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void setupBinding(DocumentModel document) {
            if (document != null) {
                binding.documentIdentification.setText(ContextDocument.getDocumentIdentification(document));
                binding.documentDate.setText(PwskUtils.millisecondsToDateTimeString(document.getDate()));
                binding.documentLastDate.setText(PwskUtils.millisecondsToDateTimeString(document.getLastDate()));
                binding.documentStats.setText(R.string.info_counting);
                // Posted to the view's queue so the row is drawn with the counting text before
                // ContextDocument.getStats runs.
                binding.documentStats.post(() -> binding.documentStats.setText(ContextDocument.getStats(document)));
                // The owner's name appears only for documents of other users.
                binding.documentUser.setVisibility(document.getUserRef() == ContextUser.getUser().getPwskRef() ? View.GONE : View.VISIBLE);
                binding.documentUser.setText(new UserModel("select * from users where (usr_pwsk=?)", new String[]{Long.toString(document.getUserRef())}).getName());
                binding.documentProblem.setVisibility(document.isProblem() ? View.VISIBLE : View.GONE);
                binding.documentProblem.setText(document.getProblemDescription());
            }
        }
    }

    public DocumentsListAdapter(final String exceptDocumentPwskRef, final int msgType, final int position, final Handler handler) {
        list = new ArrayList<>();
        // The position argument does not preset the selection; it is only sent back as the message
        // payload.
        this.position = RecyclerView.NO_POSITION;

        new Thread(() -> {
            String query = "select * from documents where (doc_inventory=?)";
            String[] parameters = new String[]{ContextInventory.getInventory().getPwskRefString()};
            // "0" excludes nothing; any other ref adds a clause, e.g. "5" gives "and
            // (doc_pwsk<>?)" with parameters inventory ref and "5".
            if (!exceptDocumentPwskRef.equals("0")) {
                query += " and (doc_pwsk<>?)";
                parameters = new String[]{ContextInventory.getInventory().getPwskRefString(), exceptDocumentPwskRef};
            }
            // Newest documents first.
            query += " order by doc_date desc";

            try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, query, parameters)) {
                // moveToFirst is false for an empty result, which leaves the list empty.
                if (cursor.moveToFirst()) {
                    do {
                        DocumentModel document = new DocumentModel(cursor);
                        list.add(document);
                    } while (cursor.moveToNext());
                }
            }

            if (handler != null) {
                // The message carries the position boxed as an Integer in obj.
                handler.obtainMessage(msgType, position).sendToTarget();
            }
        }).start();
    }

    @NonNull
    @Override
    public DocumentItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        DocumentsListItemBinding binding = DocumentsListItemBinding.inflate(layoutInflater, parent, false);
        return new DocumentItemsViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(DocumentItemsViewHolder holder, int position) {
        DocumentModel document = list.get(position);

        if (document != null) {
            holder.setupBinding(document);
            // The selected row gets the selected standard shape and the others get the default
            // one.
            holder.binding.documentView.setBackgroundResource(position == getPosition() ? R.drawable.shape_item_standard_selected : R.drawable.shape_item_standard_default);

            // A problem on the document, or on any of its items (doi_problem=1), switches the item
            // view to the sync-problem shape, still marking the selected row.
            if (document.isProblem() ||
                    !new SQLAccess(Database.getReadable()).
                            isQueryEmpty("select * from document_items where (doi_document=?) and (doi_problem=1)",
                                    new String[]{document.getPwskRefString()})) {
                holder.itemView.setBackgroundResource(position == getPosition() ? R.drawable.shape_item_sync_problem_selected : R.drawable.shape_item_sync_problem);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Setting the same position does nothing; a change rebinds every row, so both the old and
        // the new selected rows redraw.
        if (getPosition() != position) {
            this.position = position;
            notifyDataSetChanged();
        }
    }

    public DocumentModel getDocument(int position) {
        // With no selection the result is null whatever position is asked; otherwise a position
        // outside the list makes List.get throw IndexOutOfBoundsException.
        if (getPosition() == RecyclerView.NO_POSITION) {
            return null;
        } else {
            return list.get(position);
        }
    }

}
