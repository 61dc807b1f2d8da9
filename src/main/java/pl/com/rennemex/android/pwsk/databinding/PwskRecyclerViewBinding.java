/*
 * View binding for pwsk_recycler_view: the inflate methods create the layout and call bind, which
 * looks up the empty-state TextView and the RecyclerView by id and fails naming the first one
 * missing.
 */
package pl.com.rennemex.android.pwsk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import pl.com.rennemex.android.pwsk.R;

/**
 * Binds pwsk_recycler_view: a list and the text shown when it is empty.
 */
public final class PwskRecyclerViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView recycler;

  private PwskRecyclerViewBinding(@NonNull View rootView, @NonNull TextView empty,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.empty = empty;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PwskRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwskRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pwsk_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwskRecyclerViewBinding bind(@NonNull View rootView) {
    // id always holds the last id looked up, so after a break it names the missing view; e.g. if
    // empty is found but recycler is not, the message names R.id.recycler.
    int id;
    missingId: {
      id = R.id.empty;
      TextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      // Reached only when both views were found; either break skips it and goes to the throw
      // below.
      return new PwskRecyclerViewBinding(rootView, empty, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
