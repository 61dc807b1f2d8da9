/*
 * Binds the document_item layout, a LinearLayout whose nine TextViews hold an item's fields.
 * Unlike the other bindings, one exposed field, itemRow, is the root itself rather than a
 * looked-up child. The inflate overloads create the tree and hand it to bind. bind resolves the
 * nine ids in order, casts the root for both rootView and itemRow, and returns a new instance, or
 * throws NullPointerException naming the first id it could not find.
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

public final class DocumentItemBinding implements ViewBinding {
  /**
   * Same object as itemRow, stored separately so it can be returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemBarcode;

  @NonNull
  public final TextView itemIndexSerial;

  @NonNull
  public final TextView itemInventoryNo;

  @NonNull
  public final TextView itemKitName;

  @NonNull
  public final TextView itemLocation;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemProblem;

  @NonNull
  public final TextView itemQuantity;

  @NonNull
  public final TextView itemRfid;

  /**
   * The root LinearLayout under its layout id; it and getRoot refer to one object.
   */
  @NonNull
  public final LinearLayout itemRow;

  private DocumentItemBinding(@NonNull LinearLayout rootView, @NonNull TextView itemBarcode,
      @NonNull TextView itemIndexSerial, @NonNull TextView itemInventoryNo,
      @NonNull TextView itemKitName, @NonNull TextView itemLocation, @NonNull TextView itemName,
      @NonNull TextView itemProblem, @NonNull TextView itemQuantity, @NonNull TextView itemRfid,
      @NonNull LinearLayout itemRow) {
    this.rootView = rootView;
    this.itemBarcode = itemBarcode;
    this.itemIndexSerial = itemIndexSerial;
    this.itemInventoryNo = itemInventoryNo;
    this.itemKitName = itemKitName;
    this.itemLocation = itemLocation;
    this.itemName = itemName;
    this.itemProblem = itemProblem;
    this.itemQuantity = itemQuantity;
    this.itemRfid = itemRfid;
    this.itemRow = itemRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same object as itemRow.
    return rootView;
  }

  @NonNull
  public static DocumentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row's XML layout width and height are dropped until it is added with
    // params of its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build matching layout params while attachToParent false
    // keeps the row as the return value. Passing true instead would return the parent and break
    // the casts in bind.
    View root = inflater.inflate(R.layout.document_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id holds the last tried id, so a break leaves the failing one for the message below.
    missingId: {
      id = R.id.item_barcode;
      // findChildViewById only searches descendants of rootView, which is why this loop of lookups
      // never covers the row itself.
      TextView itemBarcode = ViewBindings.findChildViewById(rootView, id);
      if (itemBarcode == null) {
        break missingId;
      }

      id = R.id.item_index_serial;
      TextView itemIndexSerial = ViewBindings.findChildViewById(rootView, id);
      if (itemIndexSerial == null) {
        break missingId;
      }

      id = R.id.item_inventory_no;
      TextView itemInventoryNo = ViewBindings.findChildViewById(rootView, id);
      if (itemInventoryNo == null) {
        break missingId;
      }

      id = R.id.item_kit_name;
      TextView itemKitName = ViewBindings.findChildViewById(rootView, id);
      if (itemKitName == null) {
        break missingId;
      }

      id = R.id.item_location;
      TextView itemLocation = ViewBindings.findChildViewById(rootView, id);
      if (itemLocation == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_problem;
      TextView itemProblem = ViewBindings.findChildViewById(rootView, id);
      if (itemProblem == null) {
        break missingId;
      }

      id = R.id.item_quantity;
      TextView itemQuantity = ViewBindings.findChildViewById(rootView, id);
      if (itemQuantity == null) {
        break missingId;
      }

      id = R.id.item_rfid;
      TextView itemRfid = ViewBindings.findChildViewById(rootView, id);
      if (itemRfid == null) {
        break missingId;
      }

      // Taken by cast instead of lookup because the row id belongs to the root, which the
      // descendant search would never match.
      LinearLayout itemRow = (LinearLayout) rootView;

      // Both rootView and itemRow receive the same cast object; a root that is not a LinearLayout
      // already failed on the line above with ClassCastException.
      return new DocumentItemBinding((LinearLayout) rootView, itemBarcode, itemIndexSerial,
          itemInventoryNo, itemKitName, itemLocation, itemName, itemProblem, itemQuantity, itemRfid,
          itemRow);
    }
    // For example, if item_rfid is the only absent view, the message ends in ":id/item_rfid".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
