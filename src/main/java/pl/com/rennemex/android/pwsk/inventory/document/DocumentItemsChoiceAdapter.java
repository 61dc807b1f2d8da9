/*
 * Lists document items so that one can be picked for editing. For each row it loads the article
 * details by the item's article reference, and the header by the details' header reference. It
 * then fills the row through DocumentItemViewHolder.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pl.com.rennemex.android.pwsk.CustomArrayAdapter;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;

/**
 * An adapter for document items used for choice of document item to be edited.
 */
public class DocumentItemsChoiceAdapter extends CustomArrayAdapter<DocumentItemModel> {

    public DocumentItemsChoiceAdapter(Context context, List<DocumentItemModel> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused; only a missing one is inflated, always from the kit row
        // layout.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(DocumentItemViewHolder.kitLayoutID, parent, false);
        }

        DocumentItemModel documentItem = getItem(position);

        if (documentItem != null) {
            // Both models are built again on every getView call, for each row that scrolls into
            // view.
            ArticleDetailsModel details = new ArticleDetailsModel(documentItem.getArticleRef());
            ArticleHeaderModel header = new ArticleHeaderModel(details.getHeaderPwskRef());

            // A new holder is made each time, so every view id is looked up again on each bind.
            new DocumentItemViewHolder(view).setupView(getContext(), getItem(position), header, details);
        }

        return view;
    }
}
