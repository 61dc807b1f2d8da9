/*
 * Binds the article_items_list layout into typed fields: a GridLayout, an AppCompat SearchView,
 * two buttons, an empty-state TextView, a container LinearLayout and a RecyclerView under a
 * LinearLayout root. Both inflate overloads feed bind, the only caller of the private constructor.
 * bind checks seven ids in declaration order and throws a NullPointerException naming the first
 * missing one, so a returned binding never has a null field.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class ArticleItemsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  /**
   * Typed as the AppCompat SearchView, not android.widget.SearchView; a view of the framework
   * class under this id fails the typed assignment in bind with ClassCastException.
   */
  @NonNull
  public final SearchView barcode;

  @NonNull
  public final Button create;

  @NonNull
  public final TextView empty;

  @NonNull
  public final LinearLayout list;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Button scanner;

  private ArticleItemsListBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull SearchView barcode, @NonNull Button create, @NonNull TextView empty,
      @NonNull LinearLayout list, @NonNull RecyclerView recycler, @NonNull Button scanner) {
    this.rootView = rootView;
    this.action = action;
    this.barcode = barcode;
    this.create = create;
    this.empty = empty;
    this.list = list;
    this.recycler = recycler;
    this.scanner = scanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleItemsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleItemsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that bind gets the layout root rather than the parent; with
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.article_items_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleItemsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The block is left at the first failed lookup, so if both empty and scanner are missing, only
    // empty is reported.
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.barcode;
      SearchView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.create;
      Button create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.list;
      LinearLayout list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.scanner;
      Button scanner = ViewBindings.findChildViewById(rootView, id);
      if (scanner == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast throws ClassCastException if the
      // root given to bind is not a LinearLayout.
      return new ArticleItemsListBinding((LinearLayout) rootView, action, barcode, create, empty,
          list, recycler, scanner);
    }
    // Resolves the last id tried to its package:id/entry name for the message, for example one
    // ending in :id/barcode when action was found but barcode was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
