/*
 * Holds the views of one document item row and fills them from a document item, its article header
 * and its details. The constructor looks up every view by id, so any layout inflated for it needs
 * all these ids. The second setupView only unpacks a DocArticleModel and calls the first.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.InventoryModel;

/**
 *
 * A view holder for document item rows.
 */
public final class DocumentItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Row layouts; DocumentItemsChoiceAdapter inflates kitLayoutID.
     */
    public static final int layoutID      = R.layout.document_item_row;
    public static final int kitLayoutID   = R.layout.document_item_kit_row;

    public final LinearLayout itemView;
    public final TextView itemInventoryNo;
    public final TextView itemKitName;
    public final TextView itemName;
    public final TextView itemLocation;
    public final TextView indexSerial;
    public final TextView barcode;
    public final TextView rfid;
    public final TextView quantity;
    public final TextView problem;

    public DocumentItemViewHolder(View view) {
        super(view);

        itemView = view.findViewById(R.id.item_row);
        itemInventoryNo = view.findViewById(R.id.item_inventory_no);
        itemKitName = view.findViewById(R.id.item_kit_name);
        itemName = view.findViewById(R.id.item_name);
        itemLocation = view.findViewById(R.id.item_location);
        indexSerial = view.findViewById(R.id.item_index_serial);
        barcode = view.findViewById(R.id.item_barcode);
        rfid = view.findViewById(R.id.item_rfid);
        quantity = view.findViewById(R.id.item_quantity);
        problem = view.findViewById(R.id.item_problem);
    }

    public void setupView(Context context, DocumentItemModel documentItem, ArticleHeaderModel header, ArticleDetailsModel details) {
        // A null item leaves every view as it was, so a recycled row keeps its previous content.
        if (documentItem != null) {
            itemKitName.setVisibility(documentItem.isKitElement() ? View.VISIBLE : View.GONE);
            // The kit name text is always set but is visible only for kit elements, e.g.
            // "K(Toolbox)".
            String kitNameParen = "K(" + documentItem.getKitName() + ")";
            itemKitName.setText(kitNameParen);

            itemName.setText(header.getName());
            // Article index and serial number separated by a slash, e.g. "A100/0042".
            String indexSequence = header.getIndex() + "/" + details.getSerialNumber();
            indexSerial.setText(indexSequence);
            barcode.setText(details.getBarcode());
            rfid.setText(details.getUhfCode());
            itemInventoryNo.setText(details.getInventoryNumber());
            // The first matching case wins. Quantity is blank for unique articles, for permanent
            // items not yet found, and for zero or negative amounts. A kit element shows "2/5" for
            // quantity 2 of kit quantity 5. Otherwise toPlainString shows e.g. "1.50" without
            // exponent notation.
            if (header.isUnique()) {
                quantity.setText(null);
            } else if (documentItem.isPermanent() && ! documentItem.isFound()) {
                quantity.setText(null);
            } else if (documentItem.getQuantity().compareTo(BigDecimal.ZERO) <= 0) {
                quantity.setText(null);
            } else if (documentItem.isKitElement()) {
                String dividedQuantity = documentItem.getQuantity().toPlainString() + "/"
                        + documentItem.getKitArticleQuantity().toPlainString();
                quantity.setText(dividedQuantity);
            } else {
                quantity.setText(documentItem.getQuantity().toPlainString());
            }

            InventoryModel inventory = ContextInventory.getInventory();
            String location = null;

            // A location is shown only when the inventory has a pwskRef and a mode other than 0; a
            // null title hides the row.
            if (!inventory.isNullPwskRef() && inventory.getMode() != 0) {
                location = ContextArticleLocation.getDocumentItemLocationTitle(context, documentItem, details);
            }
            itemLocation.setVisibility(location == null ?  View.GONE : View.VISIBLE);
            itemLocation.setText(location);

            problem.setVisibility(documentItem.isProblem() ? View.VISIBLE : View.GONE);
            problem.setText(documentItem.getProblemDescription());
        }
    }

    public void setupView(Context context, DocArticleModel docArticle) {
        setupView(context,
                docArticle.getDocumentItem(), docArticle.getArticle().getHeader(),
                docArticle.getArticle().getDetails());
    }
}
