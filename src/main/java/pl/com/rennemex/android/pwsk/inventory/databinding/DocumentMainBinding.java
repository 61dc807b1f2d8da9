/*
 * Maps the views of the document_main layout onto final fields: autocomplete and text inputs each
 * wrapped in a TextInputLayout, plus text views, buttons, a scroll container and an included
 * progress layout. An instance is built by inflate followed by bind, or by bind alone on an
 * existing tree. bind resolves ids in a fixed order and throws on the first one that returns null.
 * Because the constructor is private and bind calls it only after all checks, every field of an
 * instance refers to a real view. Inputs and their layouts are looked up separately, so a tree
 * lacking either half of a pair fails to bind.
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

public final class DocumentMainBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind fills it by casting the view it receives, so it is the same object
   * the caller passed in or the inflater produced.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  @NonNull
  public final AppCompatAutoCompleteTextView contractorInput;

  @NonNull
  public final TextInputLayout contractorLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView costCenterInput;

  @NonNull
  public final TextInputLayout costCenterLayout;

  @NonNull
  public final ScrollView data;

  @NonNull
  public final TextView docNumber;

  @NonNull
  public final Button items;

  @NonNull
  public final TextView lastDate;

  @NonNull
  public final AppCompatAutoCompleteTextView locationInput;

  @NonNull
  public final TextInputLayout locationLayout;

  @NonNull
  public final TextInputEditText notesInput;

  @NonNull
  public final TextInputLayout notesLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView orderInput;

  @NonNull
  public final TextInputLayout orderLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView placeInput;

  @NonNull
  public final TextInputLayout placeLayout;

  /**
   * Holds the nested binding for the included progress layout rather than the included view
   * itself; the view is available through that binding's own root.
   */
  @NonNull
  public final ProgressLayoutBinding progress;

  @NonNull
  public final Button save;

  @NonNull
  public final LinearLayout userInterface;

  /**
   * Only bind calls this, after every lookup has passed its null check, so the constructor does no
   * checking of its own and just stores each reference.
   */
  private DocumentMainBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull AppCompatAutoCompleteTextView contractorInput,
      @NonNull TextInputLayout contractorLayout,
      @NonNull AppCompatAutoCompleteTextView costCenterInput,
      @NonNull TextInputLayout costCenterLayout, @NonNull ScrollView data,
      @NonNull TextView docNumber, @NonNull Button items, @NonNull TextView lastDate,
      @NonNull AppCompatAutoCompleteTextView locationInput,
      @NonNull TextInputLayout locationLayout, @NonNull TextInputEditText notesInput,
      @NonNull TextInputLayout notesLayout, @NonNull AppCompatAutoCompleteTextView orderInput,
      @NonNull TextInputLayout orderLayout, @NonNull AppCompatAutoCompleteTextView placeInput,
      @NonNull TextInputLayout placeLayout, @NonNull ProgressLayoutBinding progress,
      @NonNull Button save, @NonNull LinearLayout userInterface) {
    this.rootView = rootView;
    this.action = action;
    this.contractorInput = contractorInput;
    this.contractorLayout = contractorLayout;
    this.costCenterInput = costCenterInput;
    this.costCenterLayout = costCenterLayout;
    this.data = data;
    this.docNumber = docNumber;
    this.items = items;
    this.lastDate = lastDate;
    this.locationInput = locationInput;
    this.locationLayout = locationLayout;
    this.notesInput = notesInput;
    this.notesLayout = notesLayout;
    this.orderInput = orderInput;
    this.orderLayout = orderLayout;
    this.placeInput = placeInput;
    this.placeLayout = placeLayout;
    this.progress = progress;
    this.save = save;
    this.userInterface = userInterface;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the returned root has no layout params from a
   * container until the caller adds it somewhere.
   */
  @NonNull
  public static DocumentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so parent only supplies layout params; attaching is done by
    // addView below when requested, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.document_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Every check shares the single throw after the block; the block cannot run to its end,
    // because its last statement returns.
    missingId: {
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      // Each input and its surrounding layout are resolved by their own ids, so contractor_input
      // and contractor_layout are two lookups and either can stop the binding.
      id = R.id.contractor_input;
      AppCompatAutoCompleteTextView contractorInput = ViewBindings.findChildViewById(rootView, id);
      if (contractorInput == null) {
        break missingId;
      }

      id = R.id.contractor_layout;
      TextInputLayout contractorLayout = ViewBindings.findChildViewById(rootView, id);
      if (contractorLayout == null) {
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

      // The scroll container is bound like any other child; the order is alphabetical by id, so
      // data is checked after the cost center pair and before doc_number.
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

      id = R.id.items;
      Button items = ViewBindings.findChildViewById(rootView, id);
      if (items == null) {
        break missingId;
      }

      id = R.id.last_date;
      TextView lastDate = ViewBindings.findChildViewById(rootView, id);
      if (lastDate == null) {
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

      // notes_input is a TextInputEditText, unlike the autocomplete inputs around it; the same id
      // name also appears in other layouts, but lookups stay within this root, so they do not
      // clash.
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

      id = R.id.order_input;
      AppCompatAutoCompleteTextView orderInput = ViewBindings.findChildViewById(rootView, id);
      if (orderInput == null) {
        break missingId;
      }

      id = R.id.order_layout;
      TextInputLayout orderLayout = ViewBindings.findChildViewById(rootView, id);
      if (orderLayout == null) {
        break missingId;
      }

      id = R.id.place_input;
      AppCompatAutoCompleteTextView placeInput = ViewBindings.findChildViewById(rootView, id);
      if (placeInput == null) {
        break missingId;
      }

      id = R.id.place_layout;
      TextInputLayout placeLayout = ViewBindings.findChildViewById(rootView, id);
      if (placeLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      // Kept as a plain View until its null check passes, so an absent include is reported under
      // R.id.progress rather than failing inside the nested bind.
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // The nested binding is built at this point in the sequence, before save and user_interface
      // are checked, and is what the constructor receives for progress.
      ProgressLayoutBinding binding_progress = ProgressLayoutBinding.bind(progress);

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.user_interface;
      LinearLayout userInterface = ViewBindings.findChildViewById(rootView, id);
      if (userInterface == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; with any other root this line
      // throws a ClassCastException instead of the NullPointerException below.
      return new DocumentMainBinding((LinearLayout) rootView, action, contractorInput,
          contractorLayout, costCenterInput, costCenterLayout, data, docNumber, items, lastDate,
          locationInput, locationLayout, notesInput, notesLayout, orderInput, orderLayout,
          placeInput, placeLayout, binding_progress, save, userInterface);
    }
    // Only reachable through a break, so id names the first absent view in lookup order; for
    // example, if both save and items are absent, items is reported because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
