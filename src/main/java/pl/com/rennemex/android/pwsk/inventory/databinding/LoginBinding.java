/*
 * Gives typed access to the login layout: an included action bar exposed as a
 * MainActionBarBinding, a login button, buttons for barcode and RFID login, and a LinearLayout
 * with ID main_menu_buttons. The inflate methods inflate the layout and hand the root to bind,
 * which finds each view by ID. It builds the nested action-bar binding from the view it finds, so
 * constructing this binding also constructs that one.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class LoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a view; its root and its settings image and title come from
   * MainActionBarBinding.
   */
  @NonNull
  public final MainActionBarBinding loginActionBar;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final Button loginByBarcode;

  @NonNull
  public final Button loginByRfid;

  @NonNull
  public final LinearLayout mainMenuButtons;

  private LoginBinding(@NonNull LinearLayout rootView,
      @NonNull MainActionBarBinding loginActionBar, @NonNull Button loginButton,
      @NonNull Button loginByBarcode, @NonNull Button loginByRfid,
      @NonNull LinearLayout mainMenuButtons) {
    this.rootView = rootView;
    this.loginActionBar = loginActionBar;
    this.loginButton = loginButton;
    this.loginByBarcode = loginByBarcode;
    this.loginByRfid = loginByRfid;
    this.mainMenuButtons = mainMenuButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.login_action_bar;
      // Looked up as a plain View because it is only passed on to MainActionBarBinding.bind, which
      // checks its own children and casts the view.
      View loginActionBar = ViewBindings.findChildViewById(rootView, id);
      if (loginActionBar == null) {
        break missingId;
      }
      // Not covered by this method's break. A missing child of the action bar throws from here
      // with that child's ID, and the button lookups never run. An action-bar root that is not a
      // LinearLayout throws ClassCastException.
      MainActionBarBinding binding_loginActionBar = MainActionBarBinding.bind(loginActionBar);

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_by_barcode;
      Button loginByBarcode = ViewBindings.findChildViewById(rootView, id);
      if (loginByBarcode == null) {
        break missingId;
      }

      id = R.id.login_by_rfid;
      Button loginByRfid = ViewBindings.findChildViewById(rootView, id);
      if (loginByRfid == null) {
        break missingId;
      }

      id = R.id.main_menu_buttons;
      LinearLayout mainMenuButtons = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuButtons == null) {
        break missingId;
      }

      return new LoginBinding((LinearLayout) rootView, binding_loginActionBar, loginButton,
          loginByBarcode, loginByRfid, mainMenuButtons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
