/*
 * Binds the views of the document_items_list layout, including the included progress layout, to
 * typed fields. Both inflate overloads build the tree from the layout and delegate to bind, which
 * also serves callers that inflated the layout themselves. bind walks the ids one after another,
 * throws on the first id it cannot resolve, and only then constructs the object, so every public
 * field is non-null once construction returns. The progress field differs from the rest: it is a
 * ProgressLayoutBinding wrapping the included view, so callers reach that view's children through
 * its own fields.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class DocumentItemsListBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; this is the view callers place on screen, not
   * any of the public child fields.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

  @NonNull
  public final Button buttonOne;

  @NonNull
  public final Button buttonThree;

  @NonNull
  public final Button buttonTwo;

  @NonNull
  public final TextInputEditText codeInput;

  @NonNull
  public final TextInputLayout codeInputLayout;

  @NonNull
  public final GridLayout collector;

  @NonNull
  public final TextView empty;

  @NonNull
  public final LinearLayout find;

  @NonNull
  public final Spinner findBySpinner;

  @NonNull
  public final LinearLayout findBySpinnerLayout;

  @NonNull
  public final LinearLayout list;

  /**
   * Typed as the nested binding class instead of a View because the layout includes a separate
   * layout here; the root of that binding is the view found under R.id.progress.
   */
  @NonNull
  public final ProgressLayoutBinding progress;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Button scanner;

  @NonNull
  public final LinearLayout userInterface;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null.
   */
  private DocumentItemsListBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull Button buttonOne, @NonNull Button buttonThree, @NonNull Button buttonTwo,
      @NonNull TextInputEditText codeInput, @NonNull TextInputLayout codeInputLayout,
      @NonNull GridLayout collector, @NonNull TextView empty, @NonNull LinearLayout find,
      @NonNull Spinner findBySpinner, @NonNull LinearLayout findBySpinnerLayout,
      @NonNull LinearLayout list, @NonNull ProgressLayoutBinding progress,
      @NonNull RecyclerView recycler, @NonNull Button scanner,
      @NonNull LinearLayout userInterface) {
    this.rootView = rootView;
    this.action = action;
    this.buttonOne = buttonOne;
    this.buttonThree = buttonThree;
    this.buttonTwo = buttonTwo;
    this.codeInput = codeInput;
    this.codeInputLayout = codeInputLayout;
    this.collector = collector;
    this.empty = empty;
    this.find = find;
    this.findBySpinner = findBySpinner;
    this.findBySpinnerLayout = findBySpinnerLayout;
    this.list = list;
    this.progress = progress;
    this.recycler = recycler;
    this.scanner = scanner;
    this.userInterface = userInterface;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentItemsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with no parent and no attach, which leaves
    // placing getRoot to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentItemsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still supplies layout params;
    // the addView below attaches only when asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.document_items_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentItemsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Ids are checked in alphabetical order, so button_three is checked before button_two; when
      // several views are absent, the earliest in this order is the one named in the exception.
      id = R.id.action;
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
        break missingId;
      }

      id = R.id.button_one;
      Button buttonOne = ViewBindings.findChildViewById(rootView, id);
      if (buttonOne == null) {
        break missingId;
      }

      id = R.id.button_three;
      Button buttonThree = ViewBindings.findChildViewById(rootView, id);
      if (buttonThree == null) {
        break missingId;
      }

      id = R.id.button_two;
      Button buttonTwo = ViewBindings.findChildViewById(rootView, id);
      if (buttonTwo == null) {
        break missingId;
      }

      id = R.id.code_input;
      TextInputEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = R.id.code_input_layout;
      TextInputLayout codeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeInputLayout == null) {
        break missingId;
      }

      id = R.id.collector;
      GridLayout collector = ViewBindings.findChildViewById(rootView, id);
      if (collector == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.find;
      LinearLayout find = ViewBindings.findChildViewById(rootView, id);
      if (find == null) {
        break missingId;
      }

      id = R.id.find_by_spinner;
      Spinner findBySpinner = ViewBindings.findChildViewById(rootView, id);
      if (findBySpinner == null) {
        break missingId;
      }

      id = R.id.find_by_spinner_layout;
      LinearLayout findBySpinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (findBySpinnerLayout == null) {
        break missingId;
      }

      id = R.id.list;
      LinearLayout list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progress;
      // Found as a plain View because its concrete type belongs to the included layout; the null
      // check comes first so that an absent include is reported by its own id.
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // The nested bind runs in the middle of the sequence, so whatever it does happens before
      // recycler, scanner and user_interface are looked up.
      ProgressLayoutBinding binding_progress = ProgressLayoutBinding.bind(progress);

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.scanner;
      Button scanner = ViewBindings.findChildViewById(rootView, id);
      if (scanner == null) {
        break missingId;
      }

      id = R.id.user_interface;
      LinearLayout userInterface = ViewBindings.findChildViewById(rootView, id);
      if (userInterface == null) {
        break missingId;
      }

      // The root cast assumes the top element of the layout is a LinearLayout; the nested binding,
      // not the raw progress view, is what gets stored.
      return new DocumentItemsListBinding((LinearLayout) rootView, action, buttonOne, buttonThree,
          buttonTwo, codeInput, codeInputLayout, collector, empty, find, findBySpinner,
          findBySpinnerLayout, list, binding_progress, recycler, scanner, userInterface);
    }
    // Only a break reaches this point, with id holding the value set just before the failed
    // lookup; for example, R.id.recycler if the RecyclerView was absent. The message carries its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
