/*
 * Wraps the inflated article_edit_header layout in one object that holds typed references to its
 * root LinearLayout and twenty-one child views, so callers read fields instead of repeating
 * findViewById. Both inflate overloads end in bind, and bind is the only caller of the private
 * constructor. bind resolves every child by id in a fixed order and throws a NullPointerException
 * naming the first id it cannot find. A returned instance therefore holds only non-null
 * references, and because the fields are final they point at the same views for as long as the
 * binding is kept.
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

public final class ArticleEditHeaderBinding implements ViewBinding {
  /**
   * Root view of the layout, returned by getRoot; bind fills it by casting the view it was given
   * to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GridLayout action;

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

  /**
   * Typed as an auto-complete view rather than a plain edit text, so unlike catalog or name it can
   * show a suggestion drop-down from an adapter set on it; manufacturer, type and unitMeasure are
   * typed the same way.
   */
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
  public final AppCompatAutoCompleteTextView manufacturer;

  @NonNull
  public final TextInputLayout manufacturerLayout;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final Button save;

  @NonNull
  public final AppCompatAutoCompleteTextView type;

  @NonNull
  public final TextInputLayout typeLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView unitMeasure;

  @NonNull
  public final TextInputLayout unitMeasureLayout;

  /**
   * Private so that instances come only from bind, after every argument has passed its null check;
   * many parameters share a type, so the argument order in bind's call must match this list
   * exactly, because swapping two TextInputLayouts would still compile.
   */
  private ArticleEditHeaderBinding(@NonNull LinearLayout rootView, @NonNull GridLayout action,
      @NonNull TextInputEditText catalog, @NonNull TextInputLayout catalogLayout,
      @NonNull LinearLayout data, @NonNull TextInputEditText description,
      @NonNull TextInputLayout descriptionLayout, @NonNull AppCompatAutoCompleteTextView group,
      @NonNull TextInputLayout groupLayout, @NonNull TextInputEditText index,
      @NonNull TextInputEditText indexExtra, @NonNull TextInputLayout indexExtraLayout,
      @NonNull TextInputLayout indexLayout, @NonNull AppCompatAutoCompleteTextView manufacturer,
      @NonNull TextInputLayout manufacturerLayout, @NonNull TextInputEditText name,
      @NonNull TextInputLayout nameLayout, @NonNull Button save,
      @NonNull AppCompatAutoCompleteTextView type, @NonNull TextInputLayout typeLayout,
      @NonNull AppCompatAutoCompleteTextView unitMeasure,
      @NonNull TextInputLayout unitMeasureLayout) {
    this.rootView = rootView;
    this.action = action;
    this.catalog = catalog;
    this.catalogLayout = catalogLayout;
    this.data = data;
    this.description = description;
    this.descriptionLayout = descriptionLayout;
    this.group = group;
    this.groupLayout = groupLayout;
    this.index = index;
    this.indexExtra = indexExtra;
    this.indexExtraLayout = indexExtraLayout;
    this.indexLayout = indexLayout;
    this.manufacturer = manufacturer;
    this.manufacturerLayout = manufacturerLayout;
    this.name = name;
    this.nameLayout = nameLayout;
    this.save = save;
    this.type = type;
    this.typeLayout = typeLayout;
    this.unitMeasure = unitMeasure;
    this.unitMeasureLayout = unitMeasureLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that was passed to bind, typed more narrowly than the
    // ViewBinding interface's View so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ArticleEditHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes have no container to build layout
    // parameters from; the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleEditHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view afterwards, so the value handed
    // to bind is the layout's own root rather than the parent, which LayoutInflater returns when
    // it attaches; passing parent still lets the root's layout parameters come from it. When
    // attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.article_edit_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleEditHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in the order below, so when several views are missing the message names the
    // earliest; with both catalog and save absent, id still holds R.id.catalog at the break, and
    // that is the name reported.
    missingId: {
      id = R.id.action;
      // findChildViewById searches below rootView, not rootView itself; the assignment to a typed
      // local casts the result, so a view with this id but another class fails here with
      // ClassCastException rather than taking the null path.
      GridLayout action = ViewBindings.findChildViewById(rootView, id);
      if (action == null) {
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

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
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

      // Reached only when all twenty-one lookups succeeded; the cast requires the root to be a
      // LinearLayout and throws ClassCastException for any other view passed to bind.
      return new ArticleEditHeaderBinding((LinearLayout) rootView, action, catalog, catalogLayout,
          data, description, descriptionLayout, group, groupLayout, index, indexExtra,
          indexExtraLayout, indexLayout, manufacturer, manufacturerLayout, name, nameLayout, save,
          type, typeLayout, unitMeasure, unitMeasureLayout);
    }
    // Reached only through a break; turns the numeric id into its resource name of the form
    // package:id/entry, so the message ends in, for example, :id/catalog instead of a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of inflate and bind need no try block; a single missing
    // view makes the whole binding fail, and no partial binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
