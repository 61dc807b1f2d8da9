/*
 * View binding for pwsk_photo_item: inflate creates the layout and delegates to bind, which finds
 * the ImageView by id and keeps it together with the root view.
 */
package pl.com.rennemex.android.pwsk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.com.rennemex.android.pwsk.R;

/**
 * Binds pwsk_photo_item. photoItem may be the root view itself.
 */
public final class PwskPhotoItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView photoItem;

  private PwskPhotoItemBinding(@NonNull View rootView, @NonNull ImageView photoItem) {
    this.rootView = rootView;
    this.photoItem = photoItem;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PwskPhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets the parent supply layout params; attaching,
    // when asked, is done by the addView below.
    View root = inflater.inflate(R.layout.pwsk_photo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PwskPhotoItemBinding bind(@NonNull View rootView) {
    int photoItemId = R.id.photo_item;
    ImageView photoItem = rootView.findViewById(photoItemId);
    // A layout without R.id.photo_item fails here with the resource name in the message rather
    // than later with an unexplained null.
    if (photoItem == null) {
      String missingId = rootView.getResources().getResourceName(photoItemId);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new PwskPhotoItemBinding(rootView, photoItem);
  }
}
