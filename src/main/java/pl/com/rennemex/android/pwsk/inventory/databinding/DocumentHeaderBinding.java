/*
 * Gives typed access to the views of the document_header layout, whose root must be a
 * LinearLayout. The inflate methods build the view tree and hand its root to bind, which finds
 * each required child by id and only then calls the private constructor. A binding therefore
 * exists only when all thirteen child views were found; otherwise bind throws, naming the missing
 * id.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class DocumentHeaderBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; typed LinearLayout because bind casts the layout
   * root to it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is set once by the constructor and, since bind checks every lookup
   * first, is never null on a constructed instance.
   */
  @NonNull
  public final GridLayout action;

  @NonNull
  public final Button cancel;

  @NonNull
  public final AppCompatAutoCompleteTextView costCenterInput;

  @NonNull
  public final TextInputLayout costCenterLayout;

  @NonNull
  public final ScrollView data;

  @NonNull
  public final TextView docNumber;

  @NonNull
  public final AppCompatAutoCompleteTextView locationInput;

  @NonNull
  public final TextInputLayout locationLayout;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final TextInputLayout notesLayout;

  @NonNull
  public final LinearLayout progress;

  @NonNull
  public final TextView progressMessage;

  @NonNull
  public final Button saveSelect;

  /**
   * Only bind calls this, after every lookup has returned a view.
   */
  private DocumentHeaderBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull Button cancel, @NonNull AppCompatAutoCompleteTextView costCenterInput,
      @NonNull TextInputLayout costCenterLayout, @NonNull ScrollView data,
      @NonNull TextView docNumber, @NonNull AppCompatAutoCompleteTextView locationInput,
      @NonNull TextInputLayout locationLayout, @NonNull TextInputEditText notesInput,
      @NonNull TextInputLayout notesLayout, @NonNull LinearLayout progress,
      @NonNull TextView progressMessage, @NonNull Button saveSelect) {
    this.rootView = rootView;
    this.action = action;
    this.cancel = cancel;
    this.costCenterInput = costCenterInput;
    this.costCenterLayout = costCenterLayout;
    this.data = data;
    this.docNumber = docNumber;
    this.locationInput = locationInput;
    this.locationLayout = locationLayout;
    this.notesInput = notesInput;
    this.notesLayout = notesLayout;
    this.progress = progress;
    this.progressMessage = progressMessage;
    this.saveSelect = saveSelect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-specific layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view by hand, so bind receives the layout
    // root rather than the parent that attaching would return, while the parent still supplies
    // layout params. With attachToParent true a null parent makes addView throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.document_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentHeaderBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the error below with its id.
    int id;
    // Lookups run in a fixed order and id is updated before each, so when several views are
    // missing the error names the first one in this order, starting with action.
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.cost_center_input;
      AppCompatAutoCompleteTextView costCenterInput = ViewBindings.findChildViewById(rootView, id);
      if (costCenterInput == null) {
        break missingId;
      }

      id = R.id.cost_center_layout;
      TextInputLayout costCenterLayout = ViewBindings.findChildViewById(rootView, id);
      if (costCenterLayout == null) {
        break missingId;
      }

      id = R.id.data;
      ScrollView data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.doc_number;
      TextView docNumber = ViewBindings.findChildViewById(rootView, id);
      if (docNumber == null) {
        break missingId;
      }

      id = R.id.location_input;
      AppCompatAutoCompleteTextView locationInput = ViewBindings.findChildViewById(rootView, id);
      if (locationInput == null) {
        break missingId;
      }

      id = R.id.location_layout;
      TextInputLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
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

      id = R.id.progress;
      LinearLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_message;
      TextView progressMessage = ViewBindings.findChildViewById(rootView, id);
      if (progressMessage == null) {
        break missingId;
      }

      id = R.id.save_select;
      Button saveSelect = ViewBindings.findChildViewById(rootView, id);
      if (saveSelect == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new DocumentHeaderBinding((LinearLayout) rootView, action, cancel, costCenterInput,
          costCenterLayout, data, docNumber, locationInput, locationLayout, notesInput, notesLayout,
          progress, progressMessage, saveSelect);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
