/*
 * Binds the article_locating layout. inflate builds the view tree and passes its root to bind,
 * which looks up five child views by id and stores them with the root in final fields. bind throws
 * at the first missing id, so a constructed binding never holds a null view.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class ArticleLocatingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView readingSensitivityLabel;

  @NonNull
  public final SeekBar readingSensitivitySlider;

  @NonNull
  public final TextInputEditText rfidCode;

  @NonNull
  public final TextInputLayout rfidLayout;

  @NonNull
  public final Button scanner;

  /**
   * Private, and bind is its only caller, so every argument has already been checked for null.
   */
  private ArticleLocatingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView readingSensitivityLabel, @NonNull SeekBar readingSensitivitySlider,
      @NonNull TextInputEditText rfidCode, @NonNull TextInputLayout rfidLayout,
      @NonNull Button scanner) {
    this.rootView = rootView;
    this.readingSensitivityLabel = readingSensitivityLabel;
    this.readingSensitivitySlider = readingSensitivitySlider;
    this.rfidCode = rfidCode;
    this.rfidLayout = rfidLayout;
    this.scanner = scanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleLocatingBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticleLocatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets LayoutInflater build the root's layout params from parent and
    // return the new root rather than parent.
    View root = inflater.inflate(R.layout.article_locating, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleLocatingBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so that after a break it still holds the id of the lookup
    // that failed.
    int id;
    missingId: {
      id = R.id.reading_sensitivity_label;
      TextView readingSensitivityLabel = ViewBindings.findChildViewById(rootView, id);
      if (readingSensitivityLabel == null) {
        break missingId;
      }

      id = R.id.reading_sensitivity_slider;
      SeekBar readingSensitivitySlider = ViewBindings.findChildViewById(rootView, id);
      if (readingSensitivitySlider == null) {
        break missingId;
      }

      id = R.id.rfid_code;
      TextInputEditText rfidCode = ViewBindings.findChildViewById(rootView, id);
      if (rfidCode == null) {
        break missingId;
      }

      id = R.id.rfid_layout;
      TextInputLayout rfidLayout = ViewBindings.findChildViewById(rootView, id);
      if (rfidLayout == null) {
        break missingId;
      }

      id = R.id.scanner;
      Button scanner = ViewBindings.findChildViewById(rootView, id);
      if (scanner == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root class throws
      // ClassCastException even though all five children were found.
      return new ArticleLocatingBinding((LinearLayout) rootView, readingSensitivityLabel,
          readingSensitivitySlider, rfidCode, rfidLayout, scanner);
    }
    // Example: if rfid_code is absent, the label and slider lookups pass and id becomes
    // R.id.rfid_code. The break then jumps here, and the message ends with that id's name in
    // package:id/rfid_code form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
