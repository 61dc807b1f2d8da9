/*
 * Gives typed access to the main_action_bar layout: a settings ImageView and a title TextView
 * under a LinearLayout root. Besides its own inflate methods, LoginBinding.bind calls bind on the
 * view it finds for login_action_bar, so this class also serves the action bar included in the
 * login layout.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class MainActionBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionBarSettings;

  @NonNull
  public final TextView actionBarTitle;

  private MainActionBarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView actionBarSettings, @NonNull TextView actionBarTitle) {
    this.rootView = rootView;
    this.actionBarSettings = actionBarSettings;
    this.actionBarTitle = actionBarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * When called from LoginBinding.bind, a missing settings image or title makes the login binding
   * fail as well, with this method's message.
   */
  @NonNull
  public static MainActionBarBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      // The settings image is checked first, so if both views are missing the message names
      // action_bar_settings.
      id = R.id.action_bar_settings;
      ImageView actionBarSettings = ViewBindings.findChildViewById(rootView, id);
      if (actionBarSettings == null) {
        break missingId;
      }

      id = R.id.action_bar_title;
      TextView actionBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionBarTitle == null) {
        break missingId;
      }

      // The cast comes last, so the included action-bar view must be a LinearLayout even when both
      // children exist.
      return new MainActionBarBinding((LinearLayout) rootView, actionBarSettings, actionBarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
