/*
 * View binding for pwsk_popup_item, whose root is a single TextView: inflate creates the layout
 * and bind wraps it, exposing the same view as both root and popupItem.
 */
package pl.com.rennemex.android.pwsk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.com.rennemex.android.pwsk.R;

/**
 * Binds pwsk_popup_item. The root view is itself the popupItem field.
 */
public final class PwskPopupItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView popupItem;

  private PwskPopupItemBinding(@NonNull TextView rootView, @NonNull TextView popupItem) {
    this.rootView = rootView;
    this.popupItem = popupItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PwskPopupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params here, while attaching, if asked, happens through the
    // addView below.
    View root = inflater.inflate(R.layout.pwsk_popup_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwskPopupItemBinding bind(@NonNull View rootView) {
    // No id lookup is made: any TextView is accepted, and a root of another type throws
    // ClassCastException at this cast.
    TextView popupItem = (TextView) rootView;
    return new PwskPopupItemBinding(popupItem, popupItem);
  }
}
