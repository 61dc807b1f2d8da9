/*
 * Shows a list of article models in a RecyclerView, tracks one selected row, and fills each row
 * from the article's header and details. swapList replaces the whole backing list and redraws.
 * setPosition changes the selected index and redraws every row. onBindViewHolder hands each model
 * to ArticleViewHolder.bindView and then picks the row background. The holder reads the readable
 * database while binding: it checks the problem flag for serial articles directly, and counts
 * units for the name prefix in a task posted to the name view.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticleListItemBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleModel;

public class ArticlesListAdapter extends RecyclerView.Adapter<ArticlesListAdapter.ArticleViewHolder> {
    private final String TAG = "ArticlesListAdapter";

    /**
     * Held by swapList while it clears and refills the list.
     */
    private final Object lock = new Object();
    private final List<ArticleModel> list = new ArrayList<>();
    /**
     * Index of the selected row; NO_POSITION means nothing is selected, and then both
     * getArticleHeader and getArticleDetails return null.
     */
    private int position = RecyclerView.NO_POSITION;

    /**
     * Copies the caller's elements into the adapter's own list, so later changes to the caller's
     * list are not shown until the next swap. The stored selection index is left unchanged.
     */
    public void swapList(List<ArticleModel> list) {
        synchronized (lock) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final
        ArticleListItemBinding binding = ArticleListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);

        return new ArticleViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        ArticleModel model =  list.get(position);

        // A null element leaves the recycled row showing whatever it was last bound to.
        if (model != null) {
            holder.bindView(model);
            // The standard background is set first and only replaced below. The check that follows
            // reads the problem label's visibility, which bindView has just set, so bindView must
            // run before it.
            holder.binding.getRoot().setBackgroundResource(position == getPosition() ? R.drawable.shape_item_standard_selected : R.drawable.shape_item);

            if (holder.binding.problem.getVisibility() == View.VISIBLE) {
                holder.binding.getRoot().setBackgroundResource(position == getPosition() ? R.drawable.shape_item_sync_problem_selected : R.drawable.shape_item_sync_problem);
            }
        }
    }

    /**
     * The null check looks at the stored selection, not the argument. For example, with row 3
     * selected, getArticleHeader(1) returns row 1's header, and with no selection any index
     * returns null.
     */
    public ArticleHeaderModel getArticleHeader(int position) {
        if (this.getPosition() == RecyclerView.NO_POSITION) {
            return null;
        }

        return list.get(position).getHeader();
    }

    public ArticleDetailsModel getArticleDetails(int position) {
        if (this.getPosition() == RecyclerView.NO_POSITION) {
            return null;
        }

        return list.get(position).getDetails();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Setting the same index again does nothing. A change redraws all rows, so both the old
        // and the new selected rows get their backgrounds updated.
        if (this.getPosition() != position) {
            this.position = position;

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Passed as the tag to rawQuery in bindView.
         */
        private final String TAG = ArticleViewHolder.class.getSimpleName();

        private final ArticleListItemBinding binding;

        public ArticleViewHolder(ArticleListItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        public void bindView(ArticleModel model) {
            if (model != null) {
                final ArticleHeaderModel header = model.getHeader();
                final ArticleDetailsModel details = model.getDetails();

                // The plain name appears at once, and the posted task later replaces it with the
                // styled version.
                binding.name.setText(header.getName());

                // For serial articles, prefix the name with the number of units located in inventory branches
                binding.name.post(() -> {
                    try (Cursor listCursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, "select * from article_details where (ad_article_header=?)", new String[] {header.getPwskRefString()})) {
                        SpannableStringBuilder quantity = new SpannableStringBuilder();

                        // Because moveToFirst runs first, a non-serial article or one with no
                        // detail rows gets no prefix, only the bold name. For example, a serial
                        // article with 5 detail rows, 3 of them in inventory branches, shows "[3]
                        // " followed by the bold name.
                        if (listCursor.moveToFirst() && header.isSerial()) {
                            int count = 0;

                            do {
                                if (ContextArticleLocation.isArticleLocationInInventoryBranches(new ArticleDetailsModel(listCursor))) {
                                    ++count;
                                }
                            }
                            while (listCursor.moveToNext());

                            quantity = quantity.append("[").append(Integer.toString(count)).append("] ");
                        }

                        binding.name.setText(quantity.append(header.getName(), new StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE), TextView.BufferType.SPANNABLE);
                    }
                });

                SpannableStringBuilder typeSpannable = ContextArticle.getArticleTypeSpannable(binding.goodsMasterTypeLabel.getContext(), model.getHeader());

                if (typeSpannable == null) {
                    binding.goodsMasterTypeLabel.setVisibility(View.GONE);
                }
                else {
                    binding.goodsMasterTypeLabel.setVisibility(View.VISIBLE);
                    binding.goodsMasterTypeLabel.setText(typeSpannable, TextView.BufferType.SPANNABLE);
                }

                binding.goodsMasterIndex.setText(header.getIndex());
                binding.goodsMasterCatalog.setText(header.getCatalog());
                binding.goodsMasterDescription.setText(header.getDescription());

                // Each of index, catalog and description must be non-null; an empty string hides
                // its whole layout.
                binding.goodsMasterIndexLayout.setVisibility(header.getIndex().isEmpty() ? View.GONE : View.VISIBLE);
                binding.goodsMasterCatalogLayout.setVisibility(header.getCatalog().isEmpty() ? View.GONE : View.VISIBLE);
                binding.goodsMasterDescriptionLayout.setVisibility(header.getDescription().isEmpty() ? View.GONE : View.VISIBLE);

                // A serial article's row stands for all of its units, so the single-unit barcode,
                // serial number and inventory fields are cleared and hidden.
                if (header.isSerial()) {
                    binding.goodsCardDetailBarcode.setText(null);
                    binding.goodsCardDetailSerialNo.setText(null);
                    binding.goodsCardDetailInventoryId.setText(null);

                    binding.goodsCardDetailBarcodeLayout.setVisibility(View.GONE);
                    binding.goodsCardDetailSerialNoLayout.setVisibility(View.GONE);
                    binding.goodsCardDetailInventoryIdLayout.setVisibility(View.GONE);

                    // Marks the details as a problem if any detail row of this header has
                    // ad_problem=1. The result is written into the model, so it stays after the
                    // row is bound.
                    details.setProblem(!(new SQLAccess(Database.getReadable()).isQueryEmpty("select * from article_details where (ad_article_header=?) and (ad_problem=1)", new String[]{header.getPwskRefString()})));
                }
                else {
                    binding.goodsCardDetailBarcode.setText(details.getBarcode());
                    binding.goodsCardDetailSerialNo.setText(details.getSerialNumber());
                    binding.goodsCardDetailInventoryId.setText(details.getInventoryNumber());

                    binding.goodsCardDetailBarcodeLayout.setVisibility(details.getBarcode().isEmpty() ? View.GONE : View.VISIBLE);
                    binding.goodsCardDetailSerialNoLayout.setVisibility(details.getSerialNumber().isEmpty() ? View.GONE : View.VISIBLE);
                    binding.goodsCardDetailInventoryIdLayout.setVisibility(details.getInventoryNumber().isEmpty() ? View.GONE : View.VISIBLE);
                }

                // The label shows when either the header or the details carry a problem, and
                // onBindViewHolder uses this visibility to choose the problem background.
                binding.problem.setVisibility(header.isProblem() || details.isProblem() ? View.VISIBLE : View.GONE);
                binding.problem.setText(header.getProblemDescription());
            }
        }
    }
}
