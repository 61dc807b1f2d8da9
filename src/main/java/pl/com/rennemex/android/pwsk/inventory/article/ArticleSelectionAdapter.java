/*
 * Binds the article rows found by ArticleSelectionActivity to a RecyclerView. Each row shows the
 * name, index/serial, barcode, UHF code and inventory number, with a background chosen from the
 * row's selection flag and whether it is the highlighted row. The selection flag is kept on the
 * shared DocumentItemAndArticleModel objects, so the activity reads it from its own list.
 * setSelection also moves the highlight to the row being changed.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticleSelectionBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemAndArticleModel;

public class ArticleSelectionAdapter extends RecyclerView.Adapter<ArticleSelectionAdapter.GoodsSelectionViewHolder> {
    private final List<DocumentItemAndArticleModel> list = new ArrayList<>();
    /**
     * Highlighted row index; NO_POSITION means none.
     */
    private int position;

    /**
     * Copies the references into its own list. Later changes to the caller's list do not affect
     * the rows, but changes to the models do.
     */
    public ArticleSelectionAdapter(List<DocumentItemAndArticleModel> list) {
        position = RecyclerView.NO_POSITION;
        this.list.addAll(list);
    }

    @NonNull
    @Override
    public GoodsSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GoodsSelectionViewHolder(ArticleSelectionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsSelectionViewHolder viewHolder, int position) {
        // Four backgrounds: accepted or standard, each with a highlighted variant when the row is
        // the current position.
        DocumentItemAndArticleModel item = list.get(position);
        if (item != null) {
            viewHolder.setBinding(item.getArticle());
            if (item.isSelected())
                viewHolder.itemView.setBackgroundResource(((getPosition() == position) ? R.drawable.shape_item_accepted_selected : R.drawable.shape_item_accepted));
            else
                viewHolder.itemView.setBackgroundResource(((getPosition() == position) ? R.drawable.shape_item_standard_selected : R.drawable.shape_item));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getPosition() {
        return position;
    }

    /**
     * A full refresh is needed because both the previously highlighted row and the new one must be
     * rebound.
     */
    public void setPosition(int position) {
        if (getPosition() != position) {
            this.position = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the flag only after the highlight refresh, so the caller must notify the row
     * afterwards, as the activity's onSwiped does. When the position is unchanged, setPosition
     * triggers no refresh.
     */
    public void setSelection(int position, boolean selected) {
        setPosition(position);
        DocumentItemAndArticleModel item = list.get(position);
        if (item != null) {
            if (item.isSelected() != selected)
                item.setSelected(selected);
        }
    }

    /**
     * Counts the flags by scanning every row on each call.
     */
    public int getSelectionCount() {
        int count = 0;
        for (DocumentItemAndArticleModel item : list)
            if (item.isSelected())
                count++;
        return count;
    }

    public static class GoodsSelectionViewHolder extends RecyclerView.ViewHolder {
        private final ArticleSelectionBinding binding;

        @SuppressLint("SetTextI18n")
        public GoodsSelectionViewHolder(ArticleSelectionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Index and serial number are shown together as "index/serial". The inventory number view
         * is hidden when the inventory number is empty.
         */
        public void setBinding(ArticleModel article) {
            if (article != null) {
                binding.name.setText(article.getHeader().getName());
                binding.goodsItemIndexSerial.setText(article.getHeader().getIndex() + "/" + article.getDetails().getSerialNumber());
                binding.goodsItemBarcode.setText(article.getDetails().getBarcode());
                binding.goodsItemRfid.setText(article.getDetails().getUhfCode());
                binding.goodsItemInventoryNo.setVisibility(article.getDetails().getInventoryNumber().isEmpty() ? View.GONE : View.VISIBLE);
                binding.goodsItemInventoryNo.setText(article.getDetails().getInventoryNumber());
            }
        }
    }
}
