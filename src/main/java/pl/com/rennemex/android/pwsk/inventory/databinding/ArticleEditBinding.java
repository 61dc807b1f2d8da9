/*
 * Holds typed references to the views of the article_edit layout so that callers can reach its
 * text inputs, checkboxes, dropdown inputs and save button without looking each one up themselves.
 * A caller gets an instance from inflate, which builds the view tree from R.layout.article_edit
 * and passes it to bind, or calls bind on a tree it already has. bind looks up every required ID
 * under the root in a fixed order. It either builds the binding once all views are found, or
 * throws an exception naming the first ID it could not find. After that the binding only stores
 * references; it keeps no other state.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.inventory.R;

/**
 * Every public field is final and non-null once an instance exists, because the private
 * constructor is reached only from bind, and bind calls it only after every lookup has returned a
 * view.
 */
public final class ArticleEditBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; its LinearLayout type holds because bind casts the
   * root to LinearLayout before construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  @NonNull
  public final LinearLayout attrLayout;

  @NonNull
  public final CheckBox attrSerial;

  @NonNull
  public final CheckBox attrUnique;

  @NonNull
  public final LinearLayout attributeLayout;

  @NonNull
  public final TextInputEditText barcode;

  @NonNull
  public final TextInputLayout barcodeLayout;

  /**
   * Typed as AppCompatAutoCompleteTextView rather than a plain text input, so callers can attach a
   * suggestion adapter to it directly; the same applies to group, manufacturer, status, type and
   * unitMeasure.
   */
  @NonNull
  public final AppCompatAutoCompleteTextView branch;

  @NonNull
  public final TextInputLayout branchLayout;

  @NonNull
  public final TextInputEditText catalog;

  @NonNull
  public final TextInputLayout catalogLayout;

  @NonNull
  public final LinearLayout data;

  @NonNull
  public final TextInputEditText description;

  @NonNull
  public final TextInputLayout descriptionLayout;

  @NonNull
  public final TextView goodsMasterTypeLabel;

  @NonNull
  public final AppCompatAutoCompleteTextView group;

  @NonNull
  public final TextInputLayout groupLayout;

  @NonNull
  public final TextInputEditText index;

  @NonNull
  public final TextInputEditText indexExtra;

  @NonNull
  public final TextInputLayout indexExtraLayout;

  @NonNull
  public final TextInputLayout indexLayout;

  @NonNull
  public final TextInputEditText inventoryId;

  @NonNull
  public final TextInputLayout inventoryIdLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView manufacturer;

  @NonNull
  public final TextInputLayout manufacturerLayout;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextInputLayout nameLayout;

  /**
   * Unlike most text inputs here, notes has no matching TextInputLayout field, so hint or error
   * text for it cannot be set on a wrapper through this binding.
   */
  @NonNull
  public final TextInputEditText notes;

  @NonNull
  public final TextInputEditText reviewDate;

  @NonNull
  public final TextInputLayout reviewDateLayout;

  @NonNull
  public final TextInputEditText rfid;

  @NonNull
  public final TextInputLayout rfidLayout;

  @NonNull
  public final Button save;

  @NonNull
  public final TextInputEditText serialNo;

  @NonNull
  public final TextInputLayout serialNoLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView status;

  @NonNull
  public final TextInputLayout statusLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView type;

  @NonNull
  public final TextInputLayout typeLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView unitMeasure;

  @NonNull
  public final TextInputLayout unitMeasureLayout;

  /**
   * Only stores its arguments. The parameter order must match the argument order in bind's call,
   * because many neighbouring parameters share a type and a swap would still compile.
   */
  private ArticleEditBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull LinearLayout attrLayout, @NonNull CheckBox attrSerial, @NonNull CheckBox attrUnique,
      @NonNull LinearLayout attributeLayout, @NonNull TextInputEditText barcode,
      @NonNull TextInputLayout barcodeLayout, @NonNull AppCompatAutoCompleteTextView branch,
      @NonNull TextInputLayout branchLayout, @NonNull TextInputEditText catalog,
      @NonNull TextInputLayout catalogLayout, @NonNull LinearLayout data,
      @NonNull TextInputEditText description, @NonNull TextInputLayout descriptionLayout,
      @NonNull TextView goodsMasterTypeLabel, @NonNull AppCompatAutoCompleteTextView group,
      @NonNull TextInputLayout groupLayout, @NonNull TextInputEditText index,
      @NonNull TextInputEditText indexExtra, @NonNull TextInputLayout indexExtraLayout,
      @NonNull TextInputLayout indexLayout, @NonNull TextInputEditText inventoryId,
      @NonNull TextInputLayout inventoryIdLayout,
      @NonNull AppCompatAutoCompleteTextView manufacturer,
      @NonNull TextInputLayout manufacturerLayout, @NonNull TextInputEditText name,
      @NonNull TextInputLayout nameLayout, @NonNull TextInputEditText notes,
      @NonNull TextInputEditText reviewDate, @NonNull TextInputLayout reviewDateLayout,
      @NonNull TextInputEditText rfid, @NonNull TextInputLayout rfidLayout, @NonNull Button save,
      @NonNull TextInputEditText serialNo, @NonNull TextInputLayout serialNoLayout,
      @NonNull AppCompatAutoCompleteTextView status, @NonNull TextInputLayout statusLayout,
      @NonNull AppCompatAutoCompleteTextView type, @NonNull TextInputLayout typeLayout,
      @NonNull AppCompatAutoCompleteTextView unitMeasure,
      @NonNull TextInputLayout unitMeasureLayout) {
    this.rootView = rootView;
    this.action = action;
    this.attrLayout = attrLayout;
    this.attrSerial = attrSerial;
    this.attrUnique = attrUnique;
    this.attributeLayout = attributeLayout;
    this.barcode = barcode;
    this.barcodeLayout = barcodeLayout;
    this.branch = branch;
    this.branchLayout = branchLayout;
    this.catalog = catalog;
    this.catalogLayout = catalogLayout;
    this.data = data;
    this.description = description;
    this.descriptionLayout = descriptionLayout;
    this.goodsMasterTypeLabel = goodsMasterTypeLabel;
    this.group = group;
    this.groupLayout = groupLayout;
    this.index = index;
    this.indexExtra = indexExtra;
    this.indexExtraLayout = indexExtraLayout;
    this.indexLayout = indexLayout;
    this.inventoryId = inventoryId;
    this.inventoryIdLayout = inventoryIdLayout;
    this.manufacturer = manufacturer;
    this.manufacturerLayout = manufacturerLayout;
    this.name = name;
    this.nameLayout = nameLayout;
    this.notes = notes;
    this.reviewDate = reviewDate;
    this.reviewDateLayout = reviewDateLayout;
    this.rfid = rfid;
    this.rfidLayout = rfidLayout;
    this.save = save;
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
   * Returns the top LinearLayout of the bound tree, which is the view to add to a container or
   * pass to setContentView.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attach request, so the root is not added to any container and gets no
   * layout params from one; the caller must place getRoot() somewhere itself.
   */
  @NonNull
  public static ArticleEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; when it is given, the inflater can also
   * use it to build layout params for the root.
   */
  @NonNull
  public static ArticleEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand below. With true,
    // LayoutInflater.inflate would return the parent instead of the inflated root, and bind needs
    // the inflated root.
    View root = inflater.inflate(R.layout.article_edit, parent, false);
    if (attachToParent) {
      // Throws NullPointerException here if attachToParent is true but parent is null.
      parent.addView(root);
    }
    // All view lookups and failure reporting happen in bind, so the inflate paths and direct bind
    // calls check the tree in the same way.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a LinearLayout whose descendants include every ID below, each
   * with the view type its field declares. Otherwise this method throws instead of returning a
   * partial binding.
   */
  @NonNull
  public static ArticleEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this block, skipping the return at its end and falling
    // through to the throw.
    missingId: {
      // The ID is stored before each lookup, so after a break, id always holds the ID of the
      // lookup that returned null.
      id = R.id.action;
      // findChildViewById is generic, so the type comes from the assignment. A view that exists
      // under this ID but has another type fails with ClassCastException here instead of being
      // reported as missing.
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.attr_layout;
      LinearLayout attrLayout = ViewBindings.findChildViewById(rootView, id);
      if (attrLayout == null) {
        break missingId;
      }

      id = R.id.attr_serial;
      CheckBox attrSerial = ViewBindings.findChildViewById(rootView, id);
      if (attrSerial == null) {
        break missingId;
      }

      id = R.id.attr_unique;
      CheckBox attrUnique = ViewBindings.findChildViewById(rootView, id);
      if (attrUnique == null) {
        break missingId;
      }

      id = R.id.attribute_layout;
      LinearLayout attributeLayout = ViewBindings.findChildViewById(rootView, id);
      if (attributeLayout == null) {
        break missingId;
      }

      // Example: if the tree has no barcode view, the first five lookups succeed, id becomes
      // R.id.barcode, this lookup returns null, and the break leads to the message "Missing
      // required view with ID: " followed by the barcode ID's resource name.
      id = R.id.barcode;
      TextInputEditText barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      id = R.id.barcode_layout;
      TextInputLayout barcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLayout == null) {
        break missingId;
      }

      id = R.id.branch;
      AppCompatAutoCompleteTextView branch = ViewBindings.findChildViewById(rootView, id);
      if (branch == null) {
        break missingId;
      }

      id = R.id.branch_layout;
      TextInputLayout branchLayout = ViewBindings.findChildViewById(rootView, id);
      if (branchLayout == null) {
        break missingId;
      }

      id = R.id.catalog;
      TextInputEditText catalog = ViewBindings.findChildViewById(rootView, id);
      if (catalog == null) {
        break missingId;
      }

      id = R.id.catalog_layout;
      TextInputLayout catalogLayout = ViewBindings.findChildViewById(rootView, id);
      if (catalogLayout == null) {
        break missingId;
      }

      id = R.id.data;
      LinearLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.description;
      TextInputEditText description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description_layout;
      TextInputLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.goods_master_type_label;
      TextView goodsMasterTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (goodsMasterTypeLabel == null) {
        break missingId;
      }

      id = R.id.group;
      AppCompatAutoCompleteTextView group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.group_layout;
      TextInputLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupLayout == null) {
        break missingId;
      }

      id = R.id.index;
      TextInputEditText index = ViewBindings.findChildViewById(rootView, id);
      if (index == null) {
        break missingId;
      }

      id = R.id.index_extra;
      TextInputEditText indexExtra = ViewBindings.findChildViewById(rootView, id);
      if (indexExtra == null) {
        break missingId;
      }

      id = R.id.index_extra_layout;
      TextInputLayout indexExtraLayout = ViewBindings.findChildViewById(rootView, id);
      if (indexExtraLayout == null) {
        break missingId;
      }

      id = R.id.index_layout;
      TextInputLayout indexLayout = ViewBindings.findChildViewById(rootView, id);
      if (indexLayout == null) {
        break missingId;
      }

      id = R.id.inventory_id;
      TextInputEditText inventoryId = ViewBindings.findChildViewById(rootView, id);
      if (inventoryId == null) {
        break missingId;
      }

      id = R.id.inventory_id_layout;
      TextInputLayout inventoryIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (inventoryIdLayout == null) {
        break missingId;
      }

      id = R.id.manufacturer;
      AppCompatAutoCompleteTextView manufacturer = ViewBindings.findChildViewById(rootView, id);
      if (manufacturer == null) {
        break missingId;
      }

      id = R.id.manufacturer_layout;
      TextInputLayout manufacturerLayout = ViewBindings.findChildViewById(rootView, id);
      if (manufacturerLayout == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.notes;
      TextInputEditText notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.review_date;
      TextInputEditText reviewDate = ViewBindings.findChildViewById(rootView, id);
      if (reviewDate == null) {
        break missingId;
      }

      id = R.id.review_date_layout;
      TextInputLayout reviewDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (reviewDateLayout == null) {
        break missingId;
      }

      id = R.id.rfid;
      TextInputEditText rfid = ViewBindings.findChildViewById(rootView, id);
      if (rfid == null) {
        break missingId;
      }

      id = R.id.rfid_layout;
      TextInputLayout rfidLayout = ViewBindings.findChildViewById(rootView, id);
      if (rfidLayout == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.serial_no;
      TextInputEditText serialNo = ViewBindings.findChildViewById(rootView, id);
      if (serialNo == null) {
        break missingId;
      }

      id = R.id.serial_no_layout;
      TextInputLayout serialNoLayout = ViewBindings.findChildViewById(rootView, id);
      if (serialNoLayout == null) {
        break missingId;
      }

      id = R.id.status;
      AppCompatAutoCompleteTextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_layout;
      TextInputLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.type;
      AppCompatAutoCompleteTextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.type_layout;
      TextInputLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.unit_measure;
      AppCompatAutoCompleteTextView unitMeasure = ViewBindings.findChildViewById(rootView, id);
      if (unitMeasure == null) {
        break missingId;
      }

      id = R.id.unit_measure_layout;
      TextInputLayout unitMeasureLayout = ViewBindings.findChildViewById(rootView, id);
      if (unitMeasureLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout, even
      // when all children were found.
      return new ArticleEditBinding((LinearLayout) rootView, action, attrLayout, attrSerial,
          attrUnique, attributeLayout, barcode, barcodeLayout, branch, branchLayout, catalog,
          catalogLayout, data, description, descriptionLayout, goodsMasterTypeLabel, group,
          groupLayout, index, indexExtra, indexExtraLayout, indexLayout, inventoryId,
          inventoryIdLayout, manufacturer, manufacturerLayout, name, nameLayout, notes, reviewDate,
          reviewDateLayout, rfid, rfidLayout, save, serialNo, serialNoLayout, status, statusLayout,
          type, typeLayout, unitMeasure, unitMeasureLayout);
    }
    // Reached only after a break. It turns the numeric ID into its "package:type/entry" resource
    // name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent ID is reported, because lookups after it are never run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
