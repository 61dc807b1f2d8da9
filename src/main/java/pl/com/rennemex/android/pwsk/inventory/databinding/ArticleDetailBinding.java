/*
 * Wraps the inflated article detail view so its root LinearLayout and fifteen views found by ID
 * (eight TextViews and seven LinearLayouts) can be read as public fields instead of repeated
 * findViewById calls. inflate builds the tree from R.layout.article_detail and passes it to bind.
 * bind resolves every view once, in field order, and returns a binding whose fields are all
 * non-null. If any lookup fails, bind throws a NullPointerException that names the first missing
 * ID. The root is exposed twice, through getRoot() and through goodsCardDetailItemLayout.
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

/**
 * A view binding for the {@code article_detail} layout of the article
 * details.
 */
public final class ArticleDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView goodsCardDetailBarcode;

  @NonNull
  public final LinearLayout goodsCardDetailBarcodeLayout;

  @NonNull
  public final TextView goodsCardDetailInspectionDate;

  @NonNull
  public final LinearLayout goodsCardDetailInspectionDateLayout;

  @NonNull
  public final TextView goodsCardDetailInventoryId;

  @NonNull
  public final LinearLayout goodsCardDetailInventoryIdLayout;

  /**
   * Not looked up by ID: bind assigns the root view itself here, so this field and getRoot()
   * return the same LinearLayout, and changes made through either apply to the whole inflated
   * tree.
   */
  @NonNull
  public final LinearLayout goodsCardDetailItemLayout;

  @NonNull
  public final TextView goodsCardDetailRfid;

  @NonNull
  public final LinearLayout goodsCardDetailRfidLayout;

  @NonNull
  public final TextView goodsCardDetailSerialNo;

  @NonNull
  public final LinearLayout goodsCardDetailSerialNoLayout;

  @NonNull
  public final TextView goodsCardDetailStatus;

  @NonNull
  public final LinearLayout goodsCardDetailStatusLayout;

  @NonNull
  public final TextView location;

  @NonNull
  public final LinearLayout locationLayout;

  /**
   * Unlike the other seven TextViews, this one has no paired LinearLayout field.
   */
  @NonNull
  public final TextView problem;

  /**
   * Private, so instances come only from bind, which passes only views it has already found; every
   * field is final and is set once here.
   */
  private ArticleDetailBinding(@NonNull LinearLayout rootView,
            @NonNull TextView goodsCardDetailBarcode,
            @NonNull LinearLayout goodsCardDetailBarcodeLayout,
            @NonNull TextView goodsCardDetailInspectionDate,
            @NonNull LinearLayout goodsCardDetailInspectionDateLayout,
            @NonNull TextView goodsCardDetailInventoryId,
            @NonNull LinearLayout goodsCardDetailInventoryIdLayout,
            @NonNull LinearLayout goodsCardDetailItemLayout, @NonNull TextView goodsCardDetailRfid,
            @NonNull LinearLayout goodsCardDetailRfidLayout,
            @NonNull TextView goodsCardDetailSerialNo,
            @NonNull LinearLayout goodsCardDetailSerialNoLayout,
            @NonNull TextView goodsCardDetailStatus,
            @NonNull LinearLayout goodsCardDetailStatusLayout, @NonNull TextView location,
            @NonNull LinearLayout locationLayout, @NonNull TextView problem) {
    this.rootView = rootView;
    this.goodsCardDetailBarcode = goodsCardDetailBarcode;
    this.goodsCardDetailBarcodeLayout = goodsCardDetailBarcodeLayout;
    this.goodsCardDetailInspectionDate = goodsCardDetailInspectionDate;
    this.goodsCardDetailInspectionDateLayout = goodsCardDetailInspectionDateLayout;
    this.goodsCardDetailInventoryId = goodsCardDetailInventoryId;
    this.goodsCardDetailInventoryIdLayout = goodsCardDetailInventoryIdLayout;
    this.goodsCardDetailItemLayout = goodsCardDetailItemLayout;
    this.goodsCardDetailRfid = goodsCardDetailRfid;
    this.goodsCardDetailRfidLayout = goodsCardDetailRfidLayout;
    this.goodsCardDetailSerialNo = goodsCardDetailSerialNo;
    this.goodsCardDetailSerialNoLayout = goodsCardDetailSerialNoLayout;
    this.goodsCardDetailStatus = goodsCardDetailStatus;
    this.goodsCardDetailStatusLayout = goodsCardDetailStatusLayout;
    this.location = location;
    this.locationLayout = locationLayout;
    this.problem = problem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller has to add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the returned view is the layout root and not parent;
    // parent, when given, only provides LayoutParams for that root.
    View root = inflater.inflate(R.layout.article_detail, parent, false);
    if (attachToParent) {
      // parent is dereferenced only on this branch, so a caller passing attachToParent as true has
      // to pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleDetailBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order, and each one writes its ID to id before searching, so the
    // first null breaks out with id still holding that view's ID. For example, if both RFID views
    // are absent, the RFID TextView is checked first, the reported ID is goods_card_detail_rfid,
    // and the RFID layout is never searched.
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

      id = R.id.goods_card_detail_inspection_date;
      TextView goodsCardDetailInspectionDate = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailInspectionDate == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_inspection_date_layout;
      LinearLayout goodsCardDetailInspectionDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailInspectionDateLayout == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_inventory_id;
      TextView goodsCardDetailInventoryId = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailInventoryId == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_inventory_id_layout;
      LinearLayout goodsCardDetailInventoryIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailInventoryIdLayout == null) {
        break missingId;
      }

      // The item layout is the root itself, taken by cast rather than searched among rootView's
      // descendants. If the root is not a LinearLayout, this cast throws ClassCastException before
      // the RFID and later lookups run, so no missing-ID message is produced for those views.
      LinearLayout goodsCardDetailItemLayout = (LinearLayout) rootView;

      id = R.id.goods_card_detail_rfid;
      TextView goodsCardDetailRfid = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailRfid == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_rfid_layout;
      LinearLayout goodsCardDetailRfidLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailRfidLayout == null) {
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

      id = R.id.goods_card_detail_status;
      TextView goodsCardDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailStatus == null) {
        break missingId;
      }

      id = R.id.goods_card_detail_status_layout;
      LinearLayout goodsCardDetailStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsCardDetailStatusLayout == null) {
        break missingId;
      }

      id = R.id.location;
      TextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.location_layout;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      // This is the last lookup. Once it succeeds, the block returns, and the throw below is not
      // reached for this call.
      id = R.id.problem;
      TextView problem = ViewBindings.findChildViewById(rootView, id);
      if (problem == null) {
        break missingId;
      }

      // Arguments are passed by position, in the constructor's parameter order. A view of the
      // right type but swapped into the wrong slot would be stored under the wrong field without
      // any error.
      return new ArticleDetailBinding((LinearLayout) rootView, goodsCardDetailBarcode,
          goodsCardDetailBarcodeLayout, goodsCardDetailInspectionDate,
          goodsCardDetailInspectionDateLayout, goodsCardDetailInventoryId,
          goodsCardDetailInventoryIdLayout, goodsCardDetailItemLayout, goodsCardDetailRfid,
          goodsCardDetailRfidLayout, goodsCardDetailSerialNo, goodsCardDetailSerialNoLayout,
          goodsCardDetailStatus, goodsCardDetailStatusLayout, location, locationLayout, problem);
    }
    // This is reached only through a break. The message carries the full resource name of the
    // first absent view, for example "pl.com.rennemex.android.pwsk.inventory:id/location" when the
    // location lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets either a complete binding or this exception, never a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
