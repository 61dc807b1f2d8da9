/*
 * Binds the dashboard_small layout: a LinearLayout root holding a menu grid, seven buttons and an
 * included action bar wrapped in MainActionBarBinding. It has the same shape as the full dashboard
 * binding except that no app_menu_horizontal TextView is looked up or exposed. Either inflate
 * overload creates the tree and passes it to bind. bind checks the ids in field order and builds
 * the instance through the private constructor, or throws NullPointerException naming the first id
 * it cannot find.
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

import pl.com.rennemex.android.pwsk.inventory.R;

public final class DashboardSmallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the included action bar, taken from the child view whose id is action.
   */
  @NonNull
  public final MainActionBarBinding action;

  @NonNull
  public final Button appMenuInventoryDocument;

  @NonNull
  public final Button appMenuInventoryDocumentsList;

  @NonNull
  public final Button appMenuInventoryList;

  @NonNull
  public final Button appMenuLogout;

  @NonNull
  public final Button appMenuSynchronization;

  @NonNull
  public final Button appMenuSynchronizationProblems;

  @NonNull
  public final Button appMenuToolCards;

  /**
   * Grid container for the menu; the seven buttons are looked up across the whole tree, so this
   * field does not show whether they sit inside it.
   */
  @NonNull
  public final GridLayout mainMenuButtons;

  private DashboardSmallBinding(@NonNull LinearLayout rootView, @NonNull MainActionBarBinding action,
      @NonNull Button appMenuInventoryDocument, @NonNull Button appMenuInventoryDocumentsList,
      @NonNull Button appMenuInventoryList, @NonNull Button appMenuLogout,
      @NonNull Button appMenuSynchronization, @NonNull Button appMenuSynchronizationProblems,
      @NonNull Button appMenuToolCards, @NonNull GridLayout mainMenuButtons) {
    this.rootView = rootView;
    this.action = action;
    this.appMenuInventoryDocument = appMenuInventoryDocument;
    this.appMenuInventoryDocumentsList = appMenuInventoryDocumentsList;
    this.appMenuInventoryList = appMenuInventoryList;
    this.appMenuLogout = appMenuLogout;
    this.appMenuSynchronization = appMenuSynchronization;
    this.appMenuSynchronizationProblems = appMenuSynchronizationProblems;
    this.appMenuToolCards = appMenuToolCards;
    this.mainMenuButtons = mainMenuButtons;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The same object bind cast to LinearLayout.
    return rootView;
  }

  @NonNull
  public static DashboardSmallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's XML layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the layout root; with true it would return the
    // parent and bind would receive the wrong view.
    View root = inflater.inflate(R.layout.dashboard_small, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardSmallBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id keeps the last attempted resource id, so a break leaves the failing one for the error
    // message below.
    missingId: {
      id = R.id.action;
      View action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }
      // Built before the button lookups, so a failure inside the action bar binding surfaces
      // first.
      MainActionBarBinding binding_action = MainActionBarBinding.bind(action);

      id = R.id.app_menu_inventory_document;
      Button appMenuInventoryDocument = ViewBindings.findChildViewById(rootView, id);
      if (appMenuInventoryDocument == null) {
        break missingId;
      }

      id = R.id.app_menu_inventory_documents_list;
      Button appMenuInventoryDocumentsList = ViewBindings.findChildViewById(rootView, id);
      if (appMenuInventoryDocumentsList == null) {
        break missingId;
      }

      id = R.id.app_menu_inventory_list;
      Button appMenuInventoryList = ViewBindings.findChildViewById(rootView, id);
      if (appMenuInventoryList == null) {
        break missingId;
      }

      id = R.id.app_menu_logout;
      Button appMenuLogout = ViewBindings.findChildViewById(rootView, id);
      if (appMenuLogout == null) {
        break missingId;
      }

      id = R.id.app_menu_synchronization;
      Button appMenuSynchronization = ViewBindings.findChildViewById(rootView, id);
      if (appMenuSynchronization == null) {
        break missingId;
      }

      id = R.id.app_menu_synchronization_problems;
      Button appMenuSynchronizationProblems = ViewBindings.findChildViewById(rootView, id);
      if (appMenuSynchronizationProblems == null) {
        break missingId;
      }

      id = R.id.app_menu_tool_cards;
      Button appMenuToolCards = ViewBindings.findChildViewById(rootView, id);
      if (appMenuToolCards == null) {
        break missingId;
      }

      id = R.id.main_menu_buttons;
      GridLayout mainMenuButtons = ViewBindings.findChildViewById(rootView, id);
      if (mainMenuButtons == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new DashboardSmallBinding((LinearLayout) rootView, binding_action,
          appMenuInventoryDocument, appMenuInventoryDocumentsList, appMenuInventoryList,
          appMenuLogout, appMenuSynchronization, appMenuSynchronizationProblems, appMenuToolCards,
          mainMenuButtons);
    }
    // For example, if app_menu_tool_cards is absent but all earlier views exist, the message ends
    // in ":id/app_menu_tool_cards".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
