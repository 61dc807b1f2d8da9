/*
 * Holds typed references to the views of the document_item_edit layout so callers can reach them
 * without repeated id lookups. A caller either inflates the layout through one of the two inflate
 * methods, which both end in bind, or hands an already inflated tree straight to bind. bind
 * resolves each view by id below the root and throws at the first id it cannot find. Otherwise it
 * passes all references to the private constructor, so a returned instance holds no null field.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class DocumentItemEditBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, as the ViewBinding contract requires; bind
   * makes it a LinearLayout by casting the view it was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final TextInputLayout notesLayout;

  @NonNull
  public final TextInputEditText quantityInput;

  @NonNull
  public final TextInputLayout quantityLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView responsibleInput;

  @NonNull
  public final TextInputLayout responsibleLayout;

  @NonNull
  public final Button save;

  @NonNull
  public final AppCompatAutoCompleteTextView status;

  @NonNull
  public final TextInputLayout statusLayout;

  /**
   * Reached only from bind after every lookup succeeded, so each argument is already non-null and
   * the constructor just stores them.
   */
  private DocumentItemEditBinding(@NonNull LinearLayout rootView, @NonNull Button cancel,
      @NonNull TextInputEditText notesInput, @NonNull TextInputLayout notesLayout,
      @NonNull TextInputEditText quantityInput, @NonNull TextInputLayout quantityLayout,
      @NonNull AppCompatAutoCompleteTextView responsibleInput,
      @NonNull TextInputLayout responsibleLayout, @NonNull Button save,
      @NonNull AppCompatAutoCompleteTextView status, @NonNull TextInputLayout statusLayout) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.notesInput = notesInput;
    this.notesLayout = notesLayout;
    this.quantityInput = quantityInput;
    this.quantityLayout = quantityLayout;
    this.responsibleInput = responsibleInput;
    this.responsibleLayout = responsibleLayout;
    this.save = save;
    this.status = status;
    this.statusLayout = statusLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent: the view gets no layout params from a container and is not attached,
   * so the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static DocumentItemEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentItemEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so parent only supplies layout params; attaching is done
    // explicitly below, and with attachToParent true a null parent fails at addView.
    View root = inflater.inflate(R.layout.document_item_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentItemEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id, which decides which id is reported when several
      // views are absent; for example, if both cancel and save are absent, the message names
      // cancel.
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.notes_input;
      TextInputEditText notesInput = ViewBindings.findChildViewById(rootView, id);
      if (notesInput == null) {
        break missingId;
      }

      id = R.id.notes_layout;
      TextInputLayout notesLayout = ViewBindings.findChildViewById(rootView, id);
      if (notesLayout == null) {
        break missingId;
      }

      id = R.id.quantity_input;
      TextInputEditText quantityInput = ViewBindings.findChildViewById(rootView, id);
      if (quantityInput == null) {
        break missingId;
      }

      id = R.id.quantity_layout;
      TextInputLayout quantityLayout = ViewBindings.findChildViewById(rootView, id);
      if (quantityLayout == null) {
        break missingId;
      }

      id = R.id.responsible_input;
      AppCompatAutoCompleteTextView responsibleInput = ViewBindings.findChildViewById(rootView, id);
      if (responsibleInput == null) {
        break missingId;
      }

      id = R.id.responsible_layout;
      TextInputLayout responsibleLayout = ViewBindings.findChildViewById(rootView, id);
      if (responsibleLayout == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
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

      // The cast requires the layout root to be a LinearLayout; any other root type ends in a
      // ClassCastException here rather than in the NullPointerException below.
      return new DocumentItemEditBinding((LinearLayout) rootView, cancel, notesInput, notesLayout,
          quantityInput, quantityLayout, responsibleInput, responsibleLayout, save, status,
          statusLayout);
    }
    // Only a break reaches this line, so id still holds the id of the lookup that failed;
    // getResourceName turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
