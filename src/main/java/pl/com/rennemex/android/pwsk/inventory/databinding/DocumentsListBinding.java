/*
 * Gives typed access to the views of the documents_list layout: a GridLayout with create, delete
 * and edit buttons, a TextView with ID empty, a LinearLayout with ID list, and a RecyclerView.
 * Both inflate methods inflate that layout and then call bind, so every path to an instance goes
 * through bind's lookups. A caller that already holds an inflated view can call bind directly. The
 * root must be a LinearLayout, and all fields are final, so one binding stays tied to one view
 * tree.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class DocumentsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  @NonNull
  public final Button create;

  @NonNull
  public final Button delete;

  @NonNull
  public final Button edit;

  @NonNull
  public final TextView empty;

  @NonNull
  public final LinearLayout list;

  @NonNull
  public final RecyclerView recycler;

  private DocumentsListBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull Button create, @NonNull Button delete, @NonNull Button edit,
      @NonNull TextView empty, @NonNull LinearLayout list, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.action = action;
    this.create = create;
    this.delete = delete;
    this.edit = edit;
    this.empty = empty;
    this.list = list;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes become params for that parent.
    // Attachment is false here because with true the inflater would return the parent instead of
    // the inflated root, and bind and getRoot need the inflated root.
    View root = inflater.inflate(R.layout.documents_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentsListBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      // Example: if only R.id.edit is missing, action, create and delete are found, id stays at
      // R.id.edit, and the break skips to the throw below. The views empty, list and recycler are
      // never checked, so only the first missing view is named.
      if (action == null) {
        break missingId;
      }

      id = R.id.create;
      Button create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.edit;
      Button edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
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

      return new DocumentsListBinding((LinearLayout) rootView, action, create, delete, edit, empty,
          list, recycler);
    }
    // getResourceName turns the last assigned integer ID into a full name of the form
    // package:id/entry, so the message names the layout ID rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
