/*
 * Gives typed access to the place layout: a GridLayout with cancel and save buttons, and two text
 * fields, barcode and name, each bound as its TextInputEditText and its TextInputLayout. The
 * inflate methods inflate the layout and pass the root to bind, which needs all seven views under
 * a LinearLayout root before it creates the instance. Its shape matches LocationBinding without
 * the code field.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class PlaceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  @NonNull
  public final Button actionPlaceCancel;

  @NonNull
  public final Button actionPlaceSave;

  @NonNull
  public final TextInputEditText placeBarcodeInput;

  @NonNull
  public final TextInputLayout placeBarcodeLayout;

  @NonNull
  public final TextInputEditText placeNameInput;

  @NonNull
  public final TextInputLayout placeNameLayout;

  private PlaceBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull Button actionPlaceCancel, @NonNull Button actionPlaceSave,
      @NonNull TextInputEditText placeBarcodeInput, @NonNull TextInputLayout placeBarcodeLayout,
      @NonNull TextInputEditText placeNameInput, @NonNull TextInputLayout placeNameLayout) {
    this.rootView = rootView;
    this.action = action;
    this.actionPlaceCancel = actionPlaceCancel;
    this.actionPlaceSave = actionPlaceSave;
    this.placeBarcodeInput = placeBarcodeInput;
    this.placeBarcodeLayout = placeBarcodeLayout;
    this.placeNameInput = placeNameInput;
    this.placeNameLayout = placeNameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlaceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attachment is false here so the inflater returns the inflated root, which bind needs; the
    // parent only turns the root's layout attributes into params.
    View root = inflater.inflate(R.layout.place, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; parent must then be non-null, since addView is
      // called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlaceBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    // Example: if place_barcode_layout is missing, the first four lookups succeed, id is left at
    // R.id.place_barcode_layout, and the break skips to the throw, so the name fields are never
    // checked.
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.action_place_cancel;
      Button actionPlaceCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionPlaceCancel == null) {
        break missingId;
      }

      id = R.id.action_place_save;
      Button actionPlaceSave = ViewBindings.findChildViewById(rootView, id);
      if (actionPlaceSave == null) {
        break missingId;
      }

      id = R.id.place_barcode_input;
      TextInputEditText placeBarcodeInput = ViewBindings.findChildViewById(rootView, id);
      if (placeBarcodeInput == null) {
        break missingId;
      }

      id = R.id.place_barcode_layout;
      TextInputLayout placeBarcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (placeBarcodeLayout == null) {
        break missingId;
      }

      id = R.id.place_name_input;
      TextInputEditText placeNameInput = ViewBindings.findChildViewById(rootView, id);
      if (placeNameInput == null) {
        break missingId;
      }

      id = R.id.place_name_layout;
      TextInputLayout placeNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (placeNameLayout == null) {
        break missingId;
      }

      // Every lookup has succeeded by here. Only a root that is not a LinearLayout can still fail,
      // with ClassCastException from the cast.
      return new PlaceBinding((LinearLayout) rootView, action, actionPlaceCancel, actionPlaceSave,
          placeBarcodeInput, placeBarcodeLayout, placeNameInput, placeNameLayout);
    }
    // getResourceName resolves the last assigned ID to a name of the form package:id/entry, giving
    // a message such as one ending in id/place_barcode_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
