/*
 * Binds the document_chooser layout: a LinearLayout root with two buttons, an empty-state
 * TextView, a list container and a RecyclerView. The inflate overloads build the tree and pass its
 * root to bind. bind finds the five views in order and either builds the instance or throws
 * NullPointerException naming the first id it could not find.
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

public final class DocumentChooserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button create;

  @NonNull
  public final TextView empty;

  @NonNull
  public final LinearLayout list;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Button select;

  private DocumentChooserBinding(@NonNull LinearLayout rootView, @NonNull Button create,
      @NonNull TextView empty, @NonNull LinearLayout list, @NonNull RecyclerView recycler,
      @NonNull Button select) {
    this.rootView = rootView;
    this.create = create;
    this.empty = empty;
    this.list = list;
    this.recycler = recycler;
    this.select = select;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentChooserBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root's XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so the layout root is returned for bind; attachment is
    // done separately below.
    View root = inflater.inflate(R.layout.document_chooser, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, or this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentChooserBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each failed check breaks out of this block with id left at the view that failed.
    missingId: {
      id = R.id.create;
      // Searches only the root's descendants, so an id on the root itself would not match.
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

      id = R.id.select;
      Button select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      // ClassCastException if the view given to bind is not a LinearLayout.
      return new DocumentChooserBinding((LinearLayout) rootView, create, empty, list, recycler,
          select);
    }
    // For example, if only select is absent, the message ends in ":id/select".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
