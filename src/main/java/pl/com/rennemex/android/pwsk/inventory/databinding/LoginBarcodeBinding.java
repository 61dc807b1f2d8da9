/*
 * Gives typed access to the login_barcode layout: a barcode text field and a password text field,
 * each bound as its TextInputEditText and its TextInputLayout. The inflate methods inflate the
 * layout and pass the root to bind, which needs all four views and a LinearLayout root before it
 * builds the instance.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class LoginBarcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText loginBarcodeInput;

  @NonNull
  public final TextInputLayout loginBarcodeInputLayout;

  /**
   * Holds the TextInputLayout with ID login_password; the text itself is read from
   * loginPasswordInput.
   */
  @NonNull
  public final TextInputLayout loginPassword;

  @NonNull
  public final TextInputEditText loginPasswordInput;

  private LoginBarcodeBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText loginBarcodeInput,
      @NonNull TextInputLayout loginBarcodeInputLayout, @NonNull TextInputLayout loginPassword,
      @NonNull TextInputEditText loginPasswordInput) {
    this.rootView = rootView;
    this.loginBarcodeInput = loginBarcodeInput;
    this.loginBarcodeInputLayout = loginBarcodeInputLayout;
    this.loginPassword = loginPassword;
    this.loginPasswordInput = loginPasswordInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // The root comes back unattached and without parent layout params, so the caller must place
    // getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.login_barcode, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBarcodeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    // Lookups run in this order: barcode input, barcode layout, password layout, password input.
    // With several views missing, only the earliest in that order is named, for example
    // login_barcode_input_layout before login_password.
    missingId: {
      id = R.id.login_barcode_input;
      TextInputEditText loginBarcodeInput = ViewBindings.findChildViewById(rootView, id);
      if (loginBarcodeInput == null) {
        break missingId;
      }

      id = R.id.login_barcode_input_layout;
      TextInputLayout loginBarcodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginBarcodeInputLayout == null) {
        break missingId;
      }

      id = R.id.login_password;
      TextInputLayout loginPassword = ViewBindings.findChildViewById(rootView, id);
      if (loginPassword == null) {
        break missingId;
      }

      id = R.id.login_password_input;
      TextInputEditText loginPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordInput == null) {
        break missingId;
      }

      // Casting after the lookups means a root of another type fails with ClassCastException
      // rather than the missing-view error.
      return new LoginBarcodeBinding((LinearLayout) rootView, loginBarcodeInput,
          loginBarcodeInputLayout, loginPassword, loginPasswordInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
