/*
 * Binds the views of the document_transfer layout to typed fields. It follows the same path as the
 * other bindings in this package: inflate builds the tree and calls bind, or a caller passes an
 * existing tree to bind directly. bind looks up each id below the root in alphabetical order,
 * throws on the first absent view, wraps the included progress layout in its own binding, and
 * passes everything to the private constructor. Each public field of an instance is therefore
 * non-null.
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

public final class DocumentTransferBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot; it is the same view passed to bind, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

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

  /**
   * A nested binding for the included layout, so its children are reached through this object
   * rather than through fields here.
   */
  @NonNull
  public final ProgressLayoutBinding progress;

  @NonNull
  public final Button saveSelect;

  @NonNull
  public final LinearLayout userInterface;

  /**
   * Called only by bind after every check, which is why it stores the arguments without validating
   * them.
   */
  private DocumentTransferBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull Button cancel, @NonNull AppCompatAutoCompleteTextView costCenterInput,
      @NonNull TextInputLayout costCenterLayout, @NonNull ScrollView data,
      @NonNull TextView docNumber, @NonNull AppCompatAutoCompleteTextView locationInput,
      @NonNull TextInputLayout locationLayout, @NonNull TextInputEditText notesInput,
      @NonNull TextInputLayout notesLayout, @NonNull ProgressLayoutBinding progress,
      @NonNull Button saveSelect, @NonNull LinearLayout userInterface) {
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
    this.saveSelect = saveSelect;
    this.userInterface = userInterface;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentTransferBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the caller must add getRoot to a hierarchy and the
    // root gets default layout params when added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater so that parent only supplies layout params; the
    // explicit addView below handles attaching and fails if parent is null.
    View root = inflater.inflate(R.layout.document_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentTransferBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labelled block lets each failed lookup jump to the shared throw; the block's last
    // statement returns, so normal flow never reaches the throw.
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
      // Looked up as a plain View and checked for null before the nested bind, so an absent
      // include is reported under R.id.progress.
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // Runs before save_select and user_interface are checked, so the nested binding exists
      // before the last two lookups run.
      ProgressLayoutBinding binding_progress = ProgressLayoutBinding.bind(progress);

      id = R.id.save_select;
      Button saveSelect = ViewBindings.findChildViewById(rootView, id);
      if (saveSelect == null) {
        break missingId;
      }

      id = R.id.user_interface;
      LinearLayout userInterface = ViewBindings.findChildViewById(rootView, id);
      if (userInterface == null) {
        break missingId;
      }

      // The root cast means this layout must have a LinearLayout at its top; any other type throws
      // a ClassCastException here.
      return new DocumentTransferBinding((LinearLayout) rootView, action, cancel, costCenterInput,
          costCenterLayout, data, docNumber, locationInput, locationLayout, notesInput,
          notesLayout, binding_progress, saveSelect, userInterface);
    }
    // id is whatever the last assignment set before the break, so if both cancel and save_select
    // are absent, the message names cancel, which is checked earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
