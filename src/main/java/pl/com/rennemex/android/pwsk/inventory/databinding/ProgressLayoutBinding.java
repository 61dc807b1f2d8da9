/*
 * Wraps the inflated progress_layout view tree and exposes its root LinearLayout and its
 * progress_message TextView as typed fields. Both inflate methods end in bind, and an already
 * inflated view can also go straight to bind. bind looks up the message view once, stores it, and
 * throws if it is absent.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class ProgressLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView progressMessage;

  private ProgressLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout progressLayout, @NonNull TextView progressMessage) {
    this.rootView = rootView;
    this.progressLayout = progressLayout;
    this.progressMessage = progressMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to the inflater so layout parameters can come from it, but attaching is
    // left to this method. When attachToParent is true, parent must therefore be non-null.
    View root = inflater.inflate(R.layout.progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressLayoutBinding bind(@NonNull View rootView) {
    // The root itself serves as progressLayout, so rootView and progressLayout hold the same
    // object. A root that is not a LinearLayout fails this cast.
    LinearLayout progressLayout = (LinearLayout) rootView;

    int progressMessageId = R.id.progress_message;
    TextView progressMessage = ViewBindings.findChildViewById(rootView, progressMessageId);
    if (progressMessage == null) {
      String missingId =
          rootView.getResources().getResourceName(progressMessageId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ProgressLayoutBinding((LinearLayout) rootView, progressLayout, progressMessage);
  }
}
