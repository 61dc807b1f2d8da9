/*
 * Gives typed access to the login_user layout: a user-name text field and a password text field,
 * each bound as its TextInputEditText and its TextInputLayout. The password pair uses the same IDs
 * as in LoginBarcodeBinding, with the user pair in place of the barcode pair. Instances come only
 * from bind, called directly or through inflate, and only once all four views are found under a
 * LinearLayout root.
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

public final class LoginUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The TextInputLayout with ID login_password; typed text is in loginPasswordInput.
   */
  @NonNull
  public final TextInputLayout loginPassword;

  @NonNull
  public final TextInputEditText loginPasswordInput;

  @NonNull
  public final TextInputEditText loginUserInput;

  @NonNull
  public final TextInputLayout loginUserLayout;

  private LoginUserBinding(@NonNull LinearLayout rootView, @NonNull TextInputLayout loginPassword,
      @NonNull TextInputEditText loginPasswordInput, @NonNull TextInputEditText loginUserInput,
      @NonNull TextInputLayout loginUserLayout) {
    this.rootView = rootView;
    this.loginPassword = loginPassword;
    this.loginPasswordInput = loginPasswordInput;
    this.loginUserInput = loginUserInput;
    this.loginUserLayout = loginUserLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left false so the inflater returns the inflated root rather than the parent;
    // the parent only supplies layout params.
    View root = inflater.inflate(R.layout.login_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginUserBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    // The order is password layout, password input, user input, user layout. With several views
    // missing, only the first of these is reported.
    missingId: {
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

      id = R.id.login_user_input;
      TextInputEditText loginUserInput = ViewBindings.findChildViewById(rootView, id);
      if (loginUserInput == null) {
        break missingId;
      }

      id = R.id.login_user_layout;
      TextInputLayout loginUserLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginUserLayout == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed. The root cast still throws ClassCastException
      // if the root is another kind of view.
      return new LoginUserBinding((LinearLayout) rootView, loginPassword, loginPasswordInput,
          loginUserInput, loginUserLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
