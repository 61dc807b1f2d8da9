/*
 * Binds the dashboard layout, a LinearLayout root holding a menu grid, seven buttons, one TextView
 * and an included action bar exposed as MainActionBarBinding. The inflate overloads build the tree
 * from R.layout.dashboard and pass its root to bind. bind looks up each view in field order,
 * builds the nested action-bar binding, then calls the private constructor. If any lookup returns
 * null, bind throws NullPointerException with that view's resource name rather than returning, so
 * every public field of a constructed instance is non-null.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class DashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A binding for the included action bar rather than a view; its root is the child whose id is
   * action.
   */
  @NonNull
  public final MainActionBarBinding action;

  @NonNull
  public final TextView appMenuHorizontal;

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

  @NonNull
  public final GridLayout mainMenuButtons;

  private DashboardBinding(@NonNull LinearLayout rootView, @NonNull MainActionBarBinding action,
      @NonNull TextView appMenuHorizontal, @NonNull Button appMenuInventoryDocument,
      @NonNull Button appMenuInventoryDocumentsList, @NonNull Button appMenuInventoryList,
      @NonNull Button appMenuLogout, @NonNull Button appMenuSynchronization,
      @NonNull Button appMenuSynchronizationProblems, @NonNull Button appMenuToolCards,
      @NonNull GridLayout mainMenuButtons) {
    this.rootView = rootView;
    this.action = action;
    this.appMenuHorizontal = appMenuHorizontal;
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
    // Same LinearLayout that bind cast and stored, so it stays valid for as long as this object
    // lives.
    return rootView;
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout params are not applied until it is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed here as false even when the caller wants attachment, because
    // inflate would otherwise return the parent and not the dashboard root that bind needs.
    View root = inflater.inflate(R.layout.dashboard, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DashboardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Every failed check breaks out of this block with id still set to the view that failed,
    // skipping the return.
    missingId: {
      id = R.id.action;
      View action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }
      // Built as soon as the action view is found, so errors from the nested binding appear before
      // any menu button is checked.
      MainActionBarBinding binding_action = MainActionBarBinding.bind(action);

      id = R.id.app_menu_horizontal;
      // findChildViewById is generic, so a view of another type under this id fails with
      // ClassCastException at this assignment rather than with the null check.
      TextView appMenuHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (appMenuHorizontal == null) {
        break missingId;
      }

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

      // Casting the root throws ClassCastException unless bind was given the layout's LinearLayout
      // root.
      return new DashboardBinding((LinearLayout) rootView, binding_action, appMenuHorizontal,
          appMenuInventoryDocument, appMenuInventoryDocumentsList, appMenuInventoryList,
          appMenuLogout, appMenuSynchronization, appMenuSynchronizationProblems, appMenuToolCards,
          mainMenuButtons);
    }
    // For example, if every lookup before app_menu_logout succeeds and that one fails, the message
    // ends in ":id/app_menu_logout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
