/*
 * Wraps the articles_list layout in an object that holds typed, non-null references to twelve
 * child views and a nested progress binding, so callers do not repeat id lookups. Either inflate
 * overload builds the view tree and hands its root to bind. bind resolves each id in a fixed
 * order, casts the root to LinearLayout and calls the private constructor. bind can also be called
 * on a tree that is already inflated. If any view cannot be found, construction stops with a
 * NullPointerException, so an instance never holds nulls.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

public final class ArticlesListBinding implements ViewBinding {
  /**
   * Root of the inflated tree, reachable only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button create;

  @NonNull
  public final TextView empty;

  @NonNull
  public final Button filterByInput;

  @NonNull
  public final Button filterByScanner;

  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final LinearLayout list;

  /**
   * A binding for an included layout rather than a view, built in bind from the view whose id is
   * progress.
   */
  @NonNull
  public final ProgressLayoutBinding progress;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final CheckBox showAllArticles;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final LinearLayout spinnerLayout;

  @NonNull
  public final LinearLayout userInterface;

  private ArticlesListBinding(@NonNull LinearLayout rootView, @NonNull Button create,
      @NonNull TextView empty, @NonNull Button filterByInput, @NonNull Button filterByScanner,
      @NonNull TextInputEditText input, @NonNull TextInputLayout inputLayout,
      @NonNull LinearLayout list, @NonNull ProgressLayoutBinding progress,
      @NonNull RecyclerView recycler, @NonNull CheckBox showAllArticles, @NonNull Spinner spinner,
      @NonNull LinearLayout spinnerLayout, @NonNull LinearLayout userInterface) {
    this.rootView = rootView;
    this.create = create;
    this.empty = empty;
    this.filterByInput = filterByInput;
    this.filterByScanner = filterByScanner;
    this.input = input;
    this.inputLayout = inputLayout;
    this.list = list;
    this.progress = progress;
    this.recycler = recycler;
    this.showAllArticles = showAllArticles;
    this.spinner = spinner;
    this.spinnerLayout = spinnerLayout;
    this.userInterface = userInterface;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received, so placing it in a hierarchy shows the
    // whole layout.
    return rootView;
  }

  @NonNull
  public static ArticlesListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to generate layout params from, so the root's XML
    // layout width and height are dropped until the view is added somewhere with its own params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticlesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the real parent with attachToParent false lets the parent build matching layout
    // params and leaves the adding to the next step. Passing true here would make inflate return
    // the parent instead of the layout root, which would break the cast in bind.
    View root = inflater.inflate(R.layout.articles_list, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true. A null parent then throws NullPointerException
      // here, so callers that ask for attachment must supply a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticlesListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is reassigned before every lookup, so after a break it still holds the id that failed.
    // Each break jumps past the return to the single error path at the end.
    missingId: {
      id = R.id.create;
      // findChildViewById searches the root's descendants, not the root itself, so the root's own
      // id never matches.
      Button create = ViewBindings.findChildViewById(rootView, id);
      if (create == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.filter_by_input;
      Button filterByInput = ViewBindings.findChildViewById(rootView, id);
      if (filterByInput == null) {
        break missingId;
      }

      id = R.id.filter_by_scanner;
      Button filterByScanner = ViewBindings.findChildViewById(rootView, id);
      if (filterByScanner == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.input_layout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.list;
      LinearLayout list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progress;
      // Fetched as a plain View because it is the root of an included layout;
      // ProgressLayoutBinding.bind resolves its inner views next.
      View progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // Runs before the recycler and later lookups, so a failure inside the nested binding
      // surfaces before those ids are checked.
      ProgressLayoutBinding binding_progress = ProgressLayoutBinding.bind(progress);

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.show_all_articles;
      CheckBox showAllArticles = ViewBindings.findChildViewById(rootView, id);
      if (showAllArticles == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.spinner_layout;
      LinearLayout spinnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLayout == null) {
        break missingId;
      }

      id = R.id.user_interface;
      LinearLayout userInterface = ViewBindings.findChildViewById(rootView, id);
      if (userInterface == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed in is not a LinearLayout, for example a child
      // view instead of the layout root.
      return new ArticlesListBinding((LinearLayout) rootView, create, empty, filterByInput,
          filterByScanner, input, inputLayout, list, binding_progress, recycler, showAllArticles,
          spinner, spinnerLayout, userInterface);
    }
    // getResourceName gives the failing id in package:type/entry form. For example, if every view
    // up to spinner exists but spinner does not, the message ends in ":id/spinner". An id unknown
    // to these resources makes this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
