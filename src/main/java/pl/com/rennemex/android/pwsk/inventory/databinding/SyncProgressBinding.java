/*
 * Binds the sync_progress layout, exposing its cancel button, message text and progress bar along
 * with the root LinearLayout. Both inflate methods end in bind, which looks up the three children
 * in a fixed order. It either returns a binding holding all of them or throws naming the first one
 * missing.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class SyncProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionCancel;

  @NonNull
  public final TextView syncMessage;

  @NonNull
  public final ProgressBar syncProgress;

  private SyncProgressBinding(@NonNull LinearLayout rootView, @NonNull Button actionCancel,
      @NonNull TextView syncMessage, @NonNull ProgressBar syncProgress) {
    this.rootView = rootView;
    this.actionCancel = actionCancel;
    this.syncMessage = syncMessage;
    this.syncProgress = syncProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SyncProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SyncProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets layout parameters come from it. The
    // manual addView then requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.sync_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SyncProgressBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before testing it, so on a break id names the view that failed.
    // For example, if both sync_message and sync_progress are absent, the exception reports
    // sync_message because it is checked first.
    missingId: {
      id = R.id.action_cancel;
      Button actionCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionCancel == null) {
        break missingId;
      }

      id = R.id.sync_message;
      TextView syncMessage = ViewBindings.findChildViewById(rootView, id);
      if (syncMessage == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ProgressBar syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type fails here with
      // a ClassCastException.
      return new SyncProgressBinding((LinearLayout) rootView, actionCancel, syncMessage,
          syncProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
