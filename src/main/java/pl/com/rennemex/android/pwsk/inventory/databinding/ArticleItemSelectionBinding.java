/*
 * Binds the article_item_selection layout: a LinearLayout root, an empty-state TextView, a
 * RecyclerView, two buttons, a container LinearLayout and a nested ProgressLayoutBinding for the
 * view with id progress. Both inflate overloads end in bind, which looks up each child by id in
 * order and throws a NullPointerException naming the first id not found. Every field of a returned
 * instance is therefore non-null.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class ArticleItemSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView empty;

  /**
   * Holds a nested binding rather than a View, so the progress layout's own child views are
   * reached as fields of this object.
   */
  @NonNull
  public final ProgressLayoutBinding progress;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Button select;

  @NonNull
  public final Button selectAll;

  @NonNull
  public final LinearLayout userInterface;

  private ArticleItemSelectionBinding(@NonNull LinearLayout rootView, @NonNull TextView empty,
      @NonNull ProgressLayoutBinding progress, @NonNull RecyclerView recycler,
      @NonNull Button select, @NonNull Button selectAll, @NonNull LinearLayout userInterface) {
    this.rootView = rootView;
    this.empty = empty;
    this.progress = progress;
    this.recycler = recycler;
    this.select = select;
    this.selectAll = selectAll;
    this.userInterface = userInterface;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleItemSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleItemSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false and then added by hand, so bind receives the layout's own
    // root; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.article_item_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleItemSelectionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.progress;
      // Kept as a plain View because it is only handed to ProgressLayoutBinding.bind. That call
      // runs before recycler is looked up, so any exception it throws leaves this method at that
      // point.
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      ProgressLayoutBinding binding_progress = ProgressLayoutBinding.bind(progress);

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.select;
      Button select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.select_all;
      Button selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.user_interface;
      LinearLayout userInterface = ViewBindings.findChildViewById(rootView, id);
      if (userInterface == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; the constructor stores binding_progress, not the
      // raw progress view.
      return new ArticleItemSelectionBinding((LinearLayout) rootView, empty, binding_progress,
          recycler, select, selectAll, userInterface);
    }
    // Reached only through a break, with id still holding the failed lookup; for a layout lacking
    // select_all, the name reported ends in :id/select_all, since empty through select were all
    // found first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
