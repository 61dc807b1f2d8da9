/*
 * Shows article records as cards in a RecyclerView, one card per article, listing its location,
 * barcode, RFID code, serial number, inventory number, inspection date and status. Rows with an
 * empty or "none" value are hidden. Callers load data through swapList, which replaces the whole
 * list and rebinds. setPosition marks a single card as selected, which changes its background.
 * getArticleHeader and getArticleDetails return parts of the model at a given index, but only
 * while some position is selected.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.StatusModel;

public class ArticlesListSerialAdapter extends RecyclerView.Adapter<ArticlesListSerialAdapter.ArticlesListSerialViewHolder> {
    /**
     * Looks up every child view once per inflated card, so binding never calls findViewById. Each
     * value has a TextView plus the LinearLayout row around it, and the row's visibility is what
     * gets toggled.
     */
    static public class ArticlesListSerialViewHolder extends RecyclerView.ViewHolder {
        public ArticlesListSerialViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.goods_card_detail_item_layout);

            problem = itemView.findViewById(R.id.problem);

            location = itemView.findViewById(R.id.location);
            locationLayout = itemView.findViewById(R.id.location_layout);

            barcode = itemView.findViewById(R.id.goods_card_detail_barcode);
            barcodeLayout = itemView.findViewById(R.id.goods_card_detail_barcode_layout);

            rfid = itemView.findViewById(R.id.goods_card_detail_rfid);
            rfidLayout = itemView.findViewById(R.id.goods_card_detail_rfid_layout);

            serialNo = itemView.findViewById(R.id.goods_card_detail_serial_no);
            serialNoLayout = itemView.findViewById(R.id.goods_card_detail_serial_no_layout);

            status = itemView.findViewById(R.id.goods_card_detail_status);
            statusLayout = itemView.findViewById(R.id.goods_card_detail_status_layout);

            inventoryId = itemView.findViewById(R.id.goods_card_detail_inventory_id);
            inventoryIdLayout = itemView.findViewById(R.id.goods_card_detail_inventory_id_layout);

            inspectionDate = itemView.findViewById(R.id.goods_card_detail_inspection_date);
            inspectionDateLayout = itemView.findViewById(R.id.goods_card_detail_inspection_date_layout);
        }

        private final LinearLayout itemLayout;
        private final TextView location;
        private final LinearLayout locationLayout;
        private final TextView barcode;
        private final LinearLayout barcodeLayout;
        private final TextView rfid;
        private final LinearLayout rfidLayout;
        private final TextView serialNo;
        private final LinearLayout serialNoLayout;
        private final TextView status;
        private final LinearLayout statusLayout;
        private final TextView inventoryId;
        private final LinearLayout inventoryIdLayout;
        private final TextView inspectionDate;
        private final LinearLayout inspectionDateLayout;
        private final TextView problem;
    }

    /**
     * Guards the clear-then-addAll in swapList, so the two steps run as one.
     */
    private final Object lock = new Object();
    private final List<ArticleModel> list = new ArrayList<>();
    /**
     * Index of the highlighted card, or ListView.INVALID_POSITION (-1) when nothing is selected.
     */
    private int position = ListView.INVALID_POSITION;

    /**
     * The adapter keeps its own list, so later additions or removals in the caller's list are not
     * seen until swapList is called again. Every card is rebound because the whole content may
     * have changed.
     */
    public void swapList( List<ArticleModel> list) {
        synchronized (this.lock) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ArticlesListSerialViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // gives the view correct layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_detail, parent, false);
        return new ArticlesListSerialViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ArticlesListSerialViewHolder holder, int position) {
        ArticleModel article = this.list.get(position);
        // A null entry returns early, so the holder keeps whatever it showed when last bound.
        if (article == null) return;
        // The details and each string getter below are dereferenced without null checks, so all
        // must be non-null.
        ArticleDetailsModel details = article.getDetails();

        // location
        holder.location.setText(ContextArticle.getLocationNameSpannable(holder.location.getContext(), ContextArticleLocation.getArticleLocationName(holder.location.getContext(), null, details)), TextView.BufferType.SPANNABLE);

        // barcode
        holder.barcodeLayout.setVisibility( details.getBarcode().isEmpty() ? View.GONE : View.VISIBLE );
        // The text is set even when the row is hidden, so a recycled card never shows the previous
        // article's value.
        holder.barcode.setText( details.getBarcode() );

        // RFID
        holder.rfidLayout.setVisibility( details.getUhfCode().isEmpty() ? View.GONE : View.VISIBLE );
        holder.rfid.setText( details.getUhfCode() );

        // Serial No
        holder.serialNoLayout.setVisibility( details.getSerialNumber().isEmpty() ? View.GONE : View.VISIBLE );
        holder.serialNo.setText( details.getSerialNumber() );

        // Inventory id
        holder.inventoryIdLayout.setVisibility( details.getInventoryNumber().isEmpty() ? View.GONE : View.VISIBLE );
        holder.inventoryId.setText( details.getInventoryNumber() );

        // Inspection date
        holder.inspectionDateLayout.setVisibility( details.getReviewDate() == -1 ? View.GONE : View.VISIBLE );
        // -1 marks "no inspection date". The conversion still runs on it, but its result sits in a
        // hidden row.
        holder.inspectionDate.setText( PwskUtils.millisecondsToDateString( details.getReviewDate() ) );

        // Status
        holder.statusLayout.setVisibility( details.getStatusPwskRef() == 0 ? View.GONE : View.VISIBLE );
        // The status visibility is read back to choose the text. For example, a reference of 0
        // gives GONE and a null text; any other value is turned into its label by
        // StatusModel.toString().
        if( holder.statusLayout.getVisibility() == View.VISIBLE )
            holder.status.setText( new StatusModel(details.getStatusPwskRef()).toString() );
        else
            holder.status.setText( null );

        // After setPosition(3), for example, card 3 gets the selected shape and every other card
        // gets the plain one.
        holder.itemLayout.setBackgroundResource( position == this.getPosition() ? R.drawable.shape_item_standard_selected : R.drawable.shape_item );


        // sync problem
        if( details.isProblem() ) {
            holder.problem.setText(details.getProblemDescription());
            holder.problem.setVisibility(View.VISIBLE);
            // The sync-problem background goes on the holder's root view, with a separate variant
            // when this card is the selected one.
            holder.itemView.setBackgroundResource(position == this.getPosition() ? R.drawable.shape_item_sync_problem_selected : R.drawable.shape_item_sync_problem);
        }
        else
            holder.problem.setVisibility( View.GONE );
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns early when the position is unchanged, which avoids a full rebind. Otherwise every
     * card is rebound, because both the old and the new selected card change background.
     */
    public void setPosition(int position) {
        if (this.getPosition() == position) return;
        this.position = position;
        notifyDataSetChanged();
    }

    public ArticleHeaderModel getArticleHeader( int position ) {
        // Returns null while nothing is selected. Otherwise it reads the given index, which need
        // not be the selected one; an index out of range throws IndexOutOfBoundsException.
        if (this.getPosition() == ListView.INVALID_POSITION) return null;
        return this.list.get(position).getHeader();
    }

    public ArticleDetailsModel getArticleDetails( int position ) {
        if (this.getPosition() == ListView.INVALID_POSITION) return null;
        return this.list.get(position).getDetails();
    }
}
