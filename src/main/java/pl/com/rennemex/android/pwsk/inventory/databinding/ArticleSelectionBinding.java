/*
 * Binds the article_selection layout, whose root LinearLayout is also exposed as goodsItem,
 * together with five TextViews found by id. inflate builds the tree and hands its root to bind.
 * bind checks the ids in order and either returns a binding whose fields are all non-null or
 * throws, naming the first id it could not find.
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

public final class ArticleSelectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView and getRoot(), not a separate child. bind takes it from the cast
   * root instead of an id lookup.
   */
  @NonNull
  public final LinearLayout goodsItem;

  @NonNull
  public final TextView goodsItemBarcode;

  @NonNull
  public final TextView goodsItemIndexSerial;

  @NonNull
  public final TextView goodsItemInventoryNo;

  @NonNull
  public final TextView goodsItemRfid;

  @NonNull
  public final TextView name;

  private ArticleSelectionBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout goodsItem,
      @NonNull TextView goodsItemBarcode, @NonNull TextView goodsItemIndexSerial,
      @NonNull TextView goodsItemInventoryNo, @NonNull TextView goodsItemRfid,
      @NonNull TextView name) {
    this.rootView = rootView;
    this.goodsItem = goodsItem;
    this.goodsItemBarcode = goodsItemBarcode;
    this.goodsItemIndexSerial = goodsItemIndexSerial;
    this.goodsItemInventoryNo = goodsItemInventoryNo;
    this.goodsItemRfid = goodsItemRfid;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the caller must add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for the root's layout params. Attaching is a separate step, so the
    // inflated root, not parent, is what gets bound.
    View root = inflater.inflate(R.layout.article_selection, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleSelectionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any id is set, so a non-LinearLayout root throws ClassCastException directly
      // and never reaches the missing-view message.
      LinearLayout goodsItem = (LinearLayout) rootView;

      id = R.id.goods_item_barcode;
      TextView goodsItemBarcode = ViewBindings.findChildViewById(rootView, id);
      if (goodsItemBarcode == null) {
        break missingId;
      }

      id = R.id.goods_item_index_serial;
      TextView goodsItemIndexSerial = ViewBindings.findChildViewById(rootView, id);
      if (goodsItemIndexSerial == null) {
        break missingId;
      }

      id = R.id.goods_item_inventory_no;
      TextView goodsItemInventoryNo = ViewBindings.findChildViewById(rootView, id);
      if (goodsItemInventoryNo == null) {
        break missingId;
      }

      id = R.id.goods_item_rfid;
      TextView goodsItemRfid = ViewBindings.findChildViewById(rootView, id);
      if (goodsItemRfid == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as goodsItem.
      return new ArticleSelectionBinding((LinearLayout) rootView, goodsItem, goodsItemBarcode,
          goodsItemIndexSerial, goodsItemInventoryNo, goodsItemRfid, name);
    }
    // Example: if only goods_item_rfid is absent, three lookups pass and id is
    // R.id.goods_item_rfid. The exception message then ends with that id's name in
    // package:id/goods_item_rfid form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
