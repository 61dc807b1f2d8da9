/*
 * Wraps the inflated about screen so its root LinearLayout and four TextViews can be reached as
 * typed fields. inflate builds the view tree from R.layout.about_layout and passes it to bind.
 * bind looks up each child once by ID and creates a binding only when all four were found;
 * otherwise it throws naming the first ID that is missing.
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

/**
 * A view binding for the {@code about_layout} layout.
 */
public final class AboutLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView aboutApiVersion;

  @NonNull
  public final TextView aboutApkId;

  @NonNull
  public final TextView aboutVersion;

  @NonNull
  public final TextView appTitle;

  private AboutLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull TextView aboutApiVersion, @NonNull TextView aboutApkId,
            @NonNull TextView aboutVersion, @NonNull TextView appTitle) {
    this.rootView = rootView;
    this.aboutApiVersion = aboutApiVersion;
    this.aboutApkId = aboutApkId;
    this.aboutVersion = aboutVersion;
    this.appTitle = appTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container and is not added
    // to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the inflated root rather than the
    // parent; parent only supplies LayoutParams, and attaching is done separately below.
    View root = inflater.inflate(R.layout.about_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so when a lookup returns null the break
    // leaves id naming the first missing view, in the order checked here.
    missingId: {
      id = R.id.about_api_version;
      TextView aboutApiVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutApiVersion == null) {
        break missingId;
      }

      id = R.id.about_apk_id;
      TextView aboutApkId = ViewBindings.findChildViewById(rootView, id);
      if (aboutApkId == null) {
        break missingId;
      }

      id = R.id.about_version;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      id = R.id.app_title;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a LinearLayout.
      return new AboutLayoutBinding((LinearLayout) rootView, aboutApiVersion, aboutApkId,
          aboutVersion, appTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
