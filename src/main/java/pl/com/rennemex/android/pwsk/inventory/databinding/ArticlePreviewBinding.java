/*
 * Binds the article_preview layout to typed references. inflate builds the view tree from
 * R.layout.article_preview and hands it to bind. bind looks up 43 child views by id, in
 * alphabetical order of field name, and passes them with the root to the private constructor. The
 * views come in three sorts: 19 TextViews, mostly paired by name with a LinearLayout ending in
 * Layout, four Buttons, and the GridLayout action plus the LinearLayout data. Because bind throws
 * at the first id it cannot find, every field of a constructed instance is non-null.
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

public final class ArticlePreviewBinding implements ViewBinding {
  /**
   * Kept private and typed as LinearLayout, with getRoot as its only accessor. The cast in bind
   * fixes its type, so a layout whose root is another class fails in bind with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as GridLayout, so the lookup result in bind is cast on assignment. A view under
   * R.id.action of another class stops bind with ClassCastException rather than the missing-view
   * exception.
   */
  @NonNull
  public final GridLayout action;

  /**
   * 18 of the 19 TextView fields have a LinearLayout field with the same stem plus Layout, here
   * barcodeLayout. problem has no such field, and goodsMasterTypeLabel pairs with
   * goodsMasterTypeLayout.
   */
  @NonNull
  public final TextView barcode;

  @NonNull
  public final LinearLayout barcodeLayout;

  @NonNull
  public final TextView branch;

  @NonNull
  public final LinearLayout branchLayout;

  @NonNull
  public final TextView catalog;

  @NonNull
  public final LinearLayout catalogLayout;

  /**
   * One of four Button fields, with delete, edit and locate. The binding only holds the references
   * and sets no listeners on them.
   */
  @NonNull
  public final Button confirm;

  /**
   * A LinearLayout with no TextView of the same stem, unlike the fields ending in Layout.
   */
  @NonNull
  public final LinearLayout data;

  @NonNull
  public final Button delete;

  @NonNull
  public final TextView description;

  @NonNull
  public final LinearLayout descriptionLayout;

  @NonNull
  public final Button edit;

  /**
   * Breaks the naming pattern: the TextView is goodsMasterTypeLabel, while its paired container is
   * still goodsMasterTypeLayout.
   */
  @NonNull
  public final TextView goodsMasterTypeLabel;

  @NonNull
  public final LinearLayout goodsMasterTypeLayout;

  @NonNull
  public final TextView group;

  @NonNull
  public final LinearLayout groupLayout;

  /**
   * index and indexExtra are separate TextViews with their own containers. The alphabetical order
   * puts indexExtraLayout before indexLayout, both in bind and in the constructor.
   */
  @NonNull
  public final TextView index;

  @NonNull
  public final TextView indexExtra;

  @NonNull
  public final LinearLayout indexExtraLayout;

  @NonNull
  public final LinearLayout indexLayout;

  @NonNull
  public final TextView inventoryId;

  @NonNull
  public final LinearLayout inventoryIdLayout;

  @NonNull
  public final Button locate;

  @NonNull
  public final TextView location;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final TextView manufacturer;

  @NonNull
  public final LinearLayout manufacturerLayout;

  @NonNull
  public final TextView notes;

  @NonNull
  public final LinearLayout notesLayout;

  /**
   * The only TextView without a matching Layout field.
   */
  @NonNull
  public final TextView problem;

  @NonNull
  public final TextView reviewDate;

  @NonNull
  public final LinearLayout reviewDateLayout;

  @NonNull
  public final TextView rfid;

  @NonNull
  public final LinearLayout rfidLayout;

  @NonNull
  public final TextView serialNo;

  @NonNull
  public final LinearLayout serialNoLayout;

  @NonNull
  public final TextView status;

  @NonNull
  public final LinearLayout statusLayout;

  @NonNull
  public final TextView type;

  @NonNull
  public final LinearLayout typeLayout;

  @NonNull
  public final TextView unitMeasure;

  @NonNull
  public final LinearLayout unitMeasureLayout;

  /**
   * Private, so instances come only from bind. It takes the root first and then the 43 views in
   * the same alphabetical order bind finds them. Most parameters share the types TextView or
   * LinearLayout, so swapping two arguments in the call still compiles and silently binds the
   * wrong view to a field.
   */
  private ArticlePreviewBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull TextView barcode, @NonNull LinearLayout barcodeLayout, @NonNull TextView branch,
      @NonNull LinearLayout branchLayout, @NonNull TextView catalog,
      @NonNull LinearLayout catalogLayout, @NonNull Button confirm, @NonNull LinearLayout data,
      @NonNull Button delete, @NonNull TextView description,
      @NonNull LinearLayout descriptionLayout, @NonNull Button edit,
      @NonNull TextView goodsMasterTypeLabel, @NonNull LinearLayout goodsMasterTypeLayout,
      @NonNull TextView group, @NonNull LinearLayout groupLayout, @NonNull TextView index,
      @NonNull TextView indexExtra, @NonNull LinearLayout indexExtraLayout,
      @NonNull LinearLayout indexLayout, @NonNull TextView inventoryId,
      @NonNull LinearLayout inventoryIdLayout, @NonNull Button locate, @NonNull TextView location,
      @NonNull LinearLayout locationLayout, @NonNull TextView manufacturer,
      @NonNull LinearLayout manufacturerLayout, @NonNull TextView notes,
      @NonNull LinearLayout notesLayout, @NonNull TextView problem, @NonNull TextView reviewDate,
      @NonNull LinearLayout reviewDateLayout, @NonNull TextView rfid,
      @NonNull LinearLayout rfidLayout, @NonNull TextView serialNo,
      @NonNull LinearLayout serialNoLayout, @NonNull TextView status,
      @NonNull LinearLayout statusLayout, @NonNull TextView type,
      @NonNull LinearLayout typeLayout, @NonNull TextView unitMeasure,
      @NonNull LinearLayout unitMeasureLayout) {
    // Each final field is assigned exactly once here. Adding a view means adding a field, a
    // parameter, this assignment and a lookup in bind together.
    this.rootView = rootView;
    this.action = action;
    this.barcode = barcode;
    this.barcodeLayout = barcodeLayout;
    this.branch = branch;
    this.branchLayout = branchLayout;
    this.catalog = catalog;
    this.catalogLayout = catalogLayout;
    this.confirm = confirm;
    this.data = data;
    this.delete = delete;
    this.description = description;
    this.descriptionLayout = descriptionLayout;
    this.edit = edit;
    this.goodsMasterTypeLabel = goodsMasterTypeLabel;
    this.goodsMasterTypeLayout = goodsMasterTypeLayout;
    this.group = group;
    this.groupLayout = groupLayout;
    this.index = index;
    this.indexExtra = indexExtra;
    this.indexExtraLayout = indexExtraLayout;
    this.indexLayout = indexLayout;
    this.inventoryId = inventoryId;
    this.inventoryIdLayout = inventoryIdLayout;
    this.locate = locate;
    this.location = location;
    this.locationLayout = locationLayout;
    this.manufacturer = manufacturer;
    this.manufacturerLayout = manufacturerLayout;
    this.notes = notes;
    this.notesLayout = notesLayout;
    this.problem = problem;
    this.reviewDate = reviewDate;
    this.reviewDateLayout = reviewDateLayout;
    this.rfid = rfid;
    this.rfidLayout = rfidLayout;
    this.serialNo = serialNo;
    this.serialNoLayout = serialNoLayout;
    this.status = status;
    this.statusLayout = statusLayout;
    this.type = type;
    this.typeLayout = typeLayout;
    this.unitMeasure = unitMeasure;
    this.unitMeasureLayout = unitMeasureLayout;
  }

  /**
   * Returns the root narrowed to LinearLayout, a covariant return the ViewBinding interface
   * allows. This is the view to place in a hierarchy when the binding was inflated without
   * attaching.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attach, so the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static ArticlePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false.
   */
  @NonNull
  public static ArticlePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but false, so LayoutInflater uses parent only to build the root's layout
    // params and returns the new root instead of parent. Attaching, if asked for, happens on the
    // next line.
    View root = inflater.inflate(R.layout.article_preview, parent, false);
    // If attachToParent is true and parent is null, this line throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws with the root already added to parent.
    return bind(root);
  }

  /**
   * Accepts a root that was already inflated. It checks the 43 ids one by one and either returns a
   * complete binding or throws, never a partial one.
   */
  @NonNull
  public static ArticlePreviewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that it still holds the id being looked up when a
    // break leaves the block.
    int id;
    // Each lookup sets id first and breaks out on null, so control reaches the throw below with id
    // naming the first missing view. The block ends in a return, so the throw runs only after a
    // break.
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.barcode;
      TextView barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.barcode_layout;
      LinearLayout barcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLayout == null) {
        break missingId;
      }

      id = R.id.branch;
      TextView branch = ViewBindings.findChildViewById(rootView, id);
      if (branch == null) {
        break missingId;
      }

      id = R.id.branch_layout;
      LinearLayout branchLayout = ViewBindings.findChildViewById(rootView, id);
      if (branchLayout == null) {
        break missingId;
      }

      id = R.id.catalog;
      TextView catalog = ViewBindings.findChildViewById(rootView, id);
      if (catalog == null) {
        break missingId;
      }

      id = R.id.catalog_layout;
      LinearLayout catalogLayout = ViewBindings.findChildViewById(rootView, id);
      if (catalogLayout == null) {
        break missingId;
      }

      // Reaching this line means the first seven lookups succeeded. If confirm is absent, the
      // exception names confirm even when later ids are missing too.
      id = R.id.confirm;
      Button confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.data;
      LinearLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.delete;
      Button delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_layout;
      LinearLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.edit;
      Button edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.goods_master_type_label;
      TextView goodsMasterTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterTypeLabel == null) {
        break missingId;
      }

      id = R.id.goods_master_type_layout;
      LinearLayout goodsMasterTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterTypeLayout == null) {
        break missingId;
      }

      id = R.id.group;
      TextView group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.group_layout;
      LinearLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupLayout == null) {
        break missingId;
      }

      id = R.id.index;
      TextView index = ViewBindings.findChildViewById(rootView, id);
      if (index == null) {
        break missingId;
      }

      id = R.id.index_extra;
      TextView indexExtra = ViewBindings.findChildViewById(rootView, id);
      if (indexExtra == null) {
        break missingId;
      }

      id = R.id.index_extra_layout;
      LinearLayout indexExtraLayout = ViewBindings.findChildViewById(rootView, id);
      if (indexExtraLayout == null) {
        break missingId;
      }

      id = R.id.index_layout;
      LinearLayout indexLayout = ViewBindings.findChildViewById(rootView, id);
      if (indexLayout == null) {
        break missingId;
      }

      id = R.id.inventory_id;
      TextView inventoryId = ViewBindings.findChildViewById(rootView, id);
      if (inventoryId == null) {
        break missingId;
      }

      id = R.id.inventory_id_layout;
      LinearLayout inventoryIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (inventoryIdLayout == null) {
        break missingId;
      }

      id = R.id.locate;
      Button locate = ViewBindings.findChildViewById(rootView, id);
      if (locate == null) {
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

      id = R.id.manufacturer;
      TextView manufacturer = ViewBindings.findChildViewById(rootView, id);
      if (manufacturer == null) {
        break missingId;
      }

      id = R.id.manufacturer_layout;
      LinearLayout manufacturerLayout = ViewBindings.findChildViewById(rootView, id);
      if (manufacturerLayout == null) {
        break missingId;
      }

      id = R.id.notes;
      TextView notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.notes_layout;
      LinearLayout notesLayout = ViewBindings.findChildViewById(rootView, id);
      if (notesLayout == null) {
        break missingId;
      }

      // Unlike the pairs around it, no Layout lookup follows this one.
      id = R.id.problem;
      TextView problem = ViewBindings.findChildViewById(rootView, id);
      if (problem == null) {
        break missingId;
      }

      id = R.id.review_date;
      TextView reviewDate = ViewBindings.findChildViewById(rootView, id);
      if (reviewDate == null) {
        break missingId;
      }

      id = R.id.review_date_layout;
      LinearLayout reviewDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (reviewDateLayout == null) {
        break missingId;
      }

      id = R.id.rfid;
      TextView rfid = ViewBindings.findChildViewById(rootView, id);
      if (rfid == null) {
        break missingId;
      }

      id = R.id.rfid_layout;
      LinearLayout rfidLayout = ViewBindings.findChildViewById(rootView, id);
      if (rfidLayout == null) {
        break missingId;
      }

      id = R.id.serial_no;
      TextView serialNo = ViewBindings.findChildViewById(rootView, id);
      if (serialNo == null) {
        break missingId;
      }

      id = R.id.serial_no_layout;
      LinearLayout serialNoLayout = ViewBindings.findChildViewById(rootView, id);
      if (serialNoLayout == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_layout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.type_layout;
      LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.unit_measure;
      TextView unitMeasure = ViewBindings.findChildViewById(rootView, id);
      if (unitMeasure == null) {
        break missingId;
      }

      id = R.id.unit_measure_layout;
      LinearLayout unitMeasureLayout = ViewBindings.findChildViewById(rootView, id);
      if (unitMeasureLayout == null) {
        break missingId;
      }

      // Reached only when all 43 lookups returned non-null. The cast of rootView can still throw
      // ClassCastException if the layout's root is not a LinearLayout.
      return new ArticlePreviewBinding((LinearLayout) rootView, action, barcode, barcodeLayout,
          branch, branchLayout, catalog, catalogLayout, confirm, data, delete, description,
          descriptionLayout, edit, goodsMasterTypeLabel, goodsMasterTypeLayout, group, groupLayout,
          index, indexExtra, indexExtraLayout, indexLayout, inventoryId, inventoryIdLayout, locate,
          location, locationLayout, manufacturer, manufacturerLayout, notes, notesLayout, problem,
          reviewDate, reviewDateLayout, rfid, rfidLayout, serialNo, serialNoLayout, status,
          statusLayout, type, typeLayout, unitMeasure, unitMeasureLayout);
    }
    // Example: with every view present except notes, the first 28 lookups succeed and id is
    // R.id.notes. The break lands here, and getResourceName yields the name in package:id/notes
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException whose message is the fixed prefix joined to that resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
