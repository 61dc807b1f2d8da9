/*
 * Holds typed references to the views of the article_edit_details layout, which are a subset of
 * the views bound for article_edit: the action grid, barcode, branch, data container, inventory
 * ID, notes, review date, rfid, serial number, status and the save button. inflate builds the tree
 * from R.layout.article_edit_details and hands it to bind, or a caller binds an existing tree
 * directly. bind either returns a binding with every view found, or throws an exception naming the
 * first ID that is absent. After construction the binding only stores references.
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
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.inventory.R;

/**
 * No field can be null on a built instance, because the private constructor is called only from
 * bind after all of its lookups succeed.
 */
public final class ArticleEditDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  @NonNull
  public final TextInputEditText barcode;

  @NonNull
  public final TextInputLayout barcodeLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView branch;

  @NonNull
  public final TextInputLayout branchLayout;

  @NonNull
  public final LinearLayout data;

  @NonNull
  public final TextInputEditText inventoryId;

  @NonNull
  public final TextInputLayout inventoryIdLayout;

  /**
   * No TextInputLayout field is bound for notes, unlike the other text inputs in this class.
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

  /**
   * Only stores its arguments. The parameter order must match the call in bind, because several
   * adjacent parameters share a type.
   */
  private ArticleEditDetailsBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull TextInputEditText barcode, @NonNull TextInputLayout barcodeLayout,
      @NonNull AppCompatAutoCompleteTextView branch, @NonNull TextInputLayout branchLayout,
      @NonNull LinearLayout data, @NonNull TextInputEditText inventoryId,
      @NonNull TextInputLayout inventoryIdLayout, @NonNull TextInputEditText notes,
      @NonNull TextInputEditText reviewDate, @NonNull TextInputLayout reviewDateLayout,
      @NonNull TextInputEditText rfid, @NonNull TextInputLayout rfidLayout, @NonNull Button save,
      @NonNull TextInputEditText serialNo, @NonNull TextInputLayout serialNoLayout,
      @NonNull AppCompatAutoCompleteTextView status, @NonNull TextInputLayout statusLayout) {
    this.rootView = rootView;
    this.action = action;
    this.barcode = barcode;
    this.barcodeLayout = barcodeLayout;
    this.branch = branch;
    this.branchLayout = branchLayout;
    this.data = data;
    this.inventoryId = inventoryId;
    this.inventoryIdLayout = inventoryIdLayout;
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
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root is neither given a parent nor attached, so the caller must add getRoot() to a
   * container.
   */
  @NonNull
  public static ArticleEditDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleEditDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and attaches by hand below, so that bind always receives the
    // inflated root rather than the parent that LayoutInflater.inflate returns when attaching.
    View root = inflater.inflate(R.layout.article_edit_details, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView is a LinearLayout with descendants carrying each ID below, each of the
   * declared type. Otherwise this method throws rather than returning a partial binding.
   */
  @NonNull
  public static ArticleEditDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this block past the return, and id still holds the ID whose
    // lookup came back null.
    missingId: {
      id = R.id.action;
      // A view found under this ID but of another type throws ClassCastException at this
      // assignment rather than being reported as missing.
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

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

      // Example: if data is absent, the first five lookups succeed, id is set to R.id.data, this
      // lookup returns null, and the exception names the data ID's resource name.
      id = R.id.data;
      LinearLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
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

      // The root must itself be a LinearLayout, or this cast throws ClassCastException after all
      // lookups have passed.
      return new ArticleEditDetailsBinding((LinearLayout) rootView, action, barcode, barcodeLayout,
          branch, branchLayout, data, inventoryId, inventoryIdLayout, notes, reviewDate,
          reviewDateLayout, rfid, rfidLayout, save, serialNo, serialNoLayout, status, statusLayout);
    }
    // Converts the numeric ID of the first failed lookup into its resource name for the message;
    // later IDs are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
