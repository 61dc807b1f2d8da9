/*
 * Binds the article_list_item layout: a LinearLayout root, nine TextViews and six LinearLayouts,
 * where six of the TextViews share a name stem with a matching ...Layout container. Both inflate
 * overloads end in bind. bind resolves fifteen ids in a fixed order and throws a
 * NullPointerException naming the first missing one, so the private constructor only ever receives
 * non-null views. The fields are final and public, so a caller reads and changes the views
 * directly through the binding.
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

public final class ArticleListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the barcode, inventory id, serial number, catalog, description and index text views
   * has a matching LinearLayout field, so a caller can act on the container separately from the
   * text it holds.
   */
  @NonNull
  public final TextView goodsCardDetailBarcode;

  @NonNull
  public final LinearLayout goodsCardDetailBarcodeLayout;

  @NonNull
  public final TextView goodsCardDetailInventoryId;

  @NonNull
  public final LinearLayout goodsCardDetailInventoryIdLayout;

  @NonNull
  public final TextView goodsCardDetailSerialNo;

  @NonNull
  public final LinearLayout goodsCardDetailSerialNoLayout;

  @NonNull
  public final TextView goodsMasterCatalog;

  @NonNull
  public final LinearLayout goodsMasterCatalogLayout;

  @NonNull
  public final TextView goodsMasterDescription;

  @NonNull
  public final LinearLayout goodsMasterDescriptionLayout;

  @NonNull
  public final TextView goodsMasterIndex;

  @NonNull
  public final LinearLayout goodsMasterIndexLayout;

  /**
   * Unlike the other goods views, it has no matching container field.
   */
  @NonNull
  public final TextView goodsMasterTypeLabel;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView problem;

  /**
   * TextView and LinearLayout parameters alternate through this list, so bind must pass them in
   * exactly this order; swapping two neighbours of the same type would still compile and silently
   * mix up fields.
   */
  private ArticleListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView goodsCardDetailBarcode, @NonNull LinearLayout goodsCardDetailBarcodeLayout,
      @NonNull TextView goodsCardDetailInventoryId,
      @NonNull LinearLayout goodsCardDetailInventoryIdLayout,
      @NonNull TextView goodsCardDetailSerialNo,
      @NonNull LinearLayout goodsCardDetailSerialNoLayout,
      @NonNull TextView goodsMasterCatalog, @NonNull LinearLayout goodsMasterCatalogLayout,
      @NonNull TextView goodsMasterDescription, @NonNull LinearLayout goodsMasterDescriptionLayout,
      @NonNull TextView goodsMasterIndex, @NonNull LinearLayout goodsMasterIndexLayout,
      @NonNull TextView goodsMasterTypeLabel, @NonNull TextView name, @NonNull TextView problem) {
    this.rootView = rootView;
    this.goodsCardDetailBarcode = goodsCardDetailBarcode;
    this.goodsCardDetailBarcodeLayout = goodsCardDetailBarcodeLayout;
    this.goodsCardDetailInventoryId = goodsCardDetailInventoryId;
    this.goodsCardDetailInventoryIdLayout = goodsCardDetailInventoryIdLayout;
    this.goodsCardDetailSerialNo = goodsCardDetailSerialNo;
    this.goodsCardDetailSerialNoLayout = goodsCardDetailSerialNoLayout;
    this.goodsMasterCatalog = goodsMasterCatalog;
    this.goodsMasterCatalogLayout = goodsMasterCatalogLayout;
    this.goodsMasterDescription = goodsMasterDescription;
    this.goodsMasterDescriptionLayout = goodsMasterDescriptionLayout;
    this.goodsMasterIndex = goodsMasterIndex;
    this.goodsMasterIndexLayout = goodsMasterIndexLayout;
    this.goodsMasterTypeLabel = goodsMasterTypeLabel;
    this.name = name;
    this.problem = problem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind was given, typed more narrowly than ViewBinding's View.
    return rootView;
  }

  @NonNull
  public static ArticleListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes have nothing to build layout parameters
    // from, and the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps root as the layout's own root, which the cast in
    // bind needs; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.article_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleListItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each text view is checked before its container, and all goods views come before name and
    // problem; if goods_master_index and problem are both missing, id holds
    // R.id.goods_master_index when the block is left.
    missingId: {
      id = R.id.goods_card_detail_barcode;
      TextView goodsCardDetailBarcode = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailBarcode == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_barcode_layout;
      LinearLayout goodsCardDetailBarcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailBarcodeLayout == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_inventory_id;
      TextView goodsCardDetailInventoryId = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailInventoryId == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_inventory_id_layout;
      // findChildViewById looks below rootView only, so the root's own id is never matched by
      // these lookups.
      LinearLayout goodsCardDetailInventoryIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailInventoryIdLayout == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_serial_no;
      TextView goodsCardDetailSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailSerialNo == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_serial_no_layout;
      LinearLayout goodsCardDetailSerialNoLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailSerialNoLayout == null) {
        break missingId;
      }

      id = R.id.goods_master_catalog;
      TextView goodsMasterCatalog = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterCatalog == null) {
        break missingId;
      }

      id = R.id.goods_master_catalog_layout;
      LinearLayout goodsMasterCatalogLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterCatalogLayout == null) {
        break missingId;
      }

      id = R.id.goods_master_description;
      TextView goodsMasterDescription = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterDescription == null) {
        break missingId;
      }

      id = R.id.goods_master_description_layout;
      LinearLayout goodsMasterDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.goods_master_index;
      TextView goodsMasterIndex = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterIndex == null) {
        break missingId;
      }

      id = R.id.goods_master_index_layout;
      LinearLayout goodsMasterIndexLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterIndexLayout == null) {
        break missingId;
      }

      id = R.id.goods_master_type_label;
      TextView goodsMasterTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterTypeLabel == null) {
        break missingId;
      }

      id = R.id.name;
      // R.id.name is the same id that ArticleEditHeaderBinding binds to a TextInputEditText;
      // within this layout it must belong to a TextView, or the typed assignment throws
      // ClassCastException.
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.problem;
      TextView problem = ViewBindings.findChildViewById(rootView, id);
      if (problem == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; the cast requires the root passed to bind
      // to be a LinearLayout.
      return new ArticleListItemBinding((LinearLayout) rootView, goodsCardDetailBarcode,
          goodsCardDetailBarcodeLayout, goodsCardDetailInventoryId,
          goodsCardDetailInventoryIdLayout, goodsCardDetailSerialNo, goodsCardDetailSerialNoLayout,
          goodsMasterCatalog, goodsMasterCatalogLayout, goodsMasterDescription,
          goodsMasterDescriptionLayout, goodsMasterIndex, goodsMasterIndexLayout,
          goodsMasterTypeLabel, name, problem);
    }
    // Resolves the failed id to a package:id/entry name, for example one ending in
    // :id/goods_master_index, so the message identifies the view without a lookup of the integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so inflate and bind declare nothing; one missing view fails the
    // whole binding, and no partly filled instance is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
