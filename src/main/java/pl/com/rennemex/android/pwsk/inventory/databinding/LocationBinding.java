/*
 * Gives typed access to the views of the location layout: a GridLayout with cancel and save
 * buttons, and three text fields for barcode, code and name, each bound both as its
 * TextInputLayout and as its TextInputEditText. The inflate methods inflate the layout and hand
 * the root to bind, which must find all nine views by ID before it builds the instance. The root
 * must be a LinearLayout, and all fields are final and fixed at construction.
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

public final class LocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  @NonNull
  public final Button actionLocationCancel;

  @NonNull
  public final Button actionLocationSave;

  @NonNull
  public final TextInputEditText locBarcodeInput;

  @NonNull
  public final TextInputLayout locBarcodeLayout;

  @NonNull
  public final TextInputEditText locCodeInput;

  @NonNull
  public final TextInputLayout locCodeLayout;

  @NonNull
  public final TextInputEditText locNameInput;

  @NonNull
  public final TextInputLayout locNameLayout;

  private LocationBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull Button actionLocationCancel, @NonNull Button actionLocationSave,
      @NonNull TextInputEditText locBarcodeInput, @NonNull TextInputLayout locBarcodeLayout,
      @NonNull TextInputEditText locCodeInput, @NonNull TextInputLayout locCodeLayout,
      @NonNull TextInputEditText locNameInput, @NonNull TextInputLayout locNameLayout) {
    this.rootView = rootView;
    this.action = action;
    this.actionLocationCancel = actionLocationCancel;
    this.actionLocationSave = actionLocationSave;
    this.locBarcodeInput = locBarcodeInput;
    this.locBarcodeLayout = locBarcodeLayout;
    this.locCodeInput = locCodeInput;
    this.locCodeLayout = locCodeLayout;
    this.locNameInput = locNameInput;
    this.locNameLayout = locNameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given so the root's layout attributes are applied for it, but attachment is
    // left false so the inflater returns the inflated root rather than the parent. Attaching, when
    // asked for, happens next.
    View root = inflater.inflate(R.layout.location, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and then parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    // IDs are checked in alphabetical order, not in field pairs. If both loc_name_layout and
    // loc_barcode_input are missing, id is left at R.id.loc_barcode_input after the fourth lookup,
    // and only that view is reported.
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.action_location_cancel;
      Button actionLocationCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionLocationCancel == null) {
        break missingId;
      }

      id = R.id.action_location_save;
      Button actionLocationSave = ViewBindings.findChildViewById(rootView, id);
      if (actionLocationSave == null) {
        break missingId;
      }

      id = R.id.loc_barcode_input;
      TextInputEditText locBarcodeInput = ViewBindings.findChildViewById(rootView, id);
      if (locBarcodeInput == null) {
        break missingId;
      }

      id = R.id.loc_barcode_layout;
      TextInputLayout locBarcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (locBarcodeLayout == null) {
        break missingId;
      }

      id = R.id.loc_code_input;
      TextInputEditText locCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (locCodeInput == null) {
        break missingId;
      }

      id = R.id.loc_code_layout;
      TextInputLayout locCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (locCodeLayout == null) {
        break missingId;
      }

      id = R.id.loc_name_input;
      TextInputEditText locNameInput = ViewBindings.findChildViewById(rootView, id);
      if (locNameInput == null) {
        break missingId;
      }

      id = R.id.loc_name_layout;
      TextInputLayout locNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (locNameLayout == null) {
        break missingId;
      }

      // The cast comes after every lookup, so a root that is not a LinearLayout passes all nine
      // checks and then fails here with ClassCastException.
      return new LocationBinding((LinearLayout) rootView, action, actionLocationCancel,
          actionLocationSave, locBarcodeInput, locBarcodeLayout, locCodeInput, locCodeLayout,
          locNameInput, locNameLayout);
    }
    // getResourceName turns the integer ID into a full name of the form package:id/entry, so the
    // message names the layout ID, not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
