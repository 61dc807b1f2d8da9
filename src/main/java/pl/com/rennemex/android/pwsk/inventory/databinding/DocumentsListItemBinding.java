/*
 * Gives typed access to one row of the documents_list_item layout: six TextViews for the
 * document's date, identification, last date, problem, stats and user, plus the row's own
 * LinearLayout. The inflate methods inflate the layout and pass the result to bind, which finds
 * each text view by ID in a fixed order and stops at the first one missing. The root doubles as
 * documentView, so the row's LinearLayout is reachable both through getRoot and through that
 * field.
 */
package pl.com.rennemex.android.pwsk.inventory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.com.rennemex.android.pwsk.inventory.R;

public final class DocumentsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView documentDate;

  @NonNull
  public final TextView documentIdentification;

  @NonNull
  public final TextView documentLastDate;

  @NonNull
  public final TextView documentProblem;

  @NonNull
  public final TextView documentStats;

  @NonNull
  public final TextView documentUser;

  /**
   * Always the same object as rootView. bind takes it from the root itself, not from an ID lookup,
   * so it can never be the view reported as missing.
   */
  @NonNull
  public final LinearLayout documentView;

  private DocumentsListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView documentDate, @NonNull TextView documentIdentification,
      @NonNull TextView documentLastDate, @NonNull TextView documentProblem,
      @NonNull TextView documentStats, @NonNull TextView documentUser,
      @NonNull LinearLayout documentView) {
    this.rootView = rootView;
    this.documentDate = documentDate;
    this.documentIdentification = documentIdentification;
    this.documentLastDate = documentLastDate;
    this.documentProblem = documentProblem;
    this.documentStats = documentStats;
    this.documentUser = documentUser;
    this.documentView = documentView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes are not applied as params and the root is not
    // attached, so the caller must add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.documents_list_item, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentsListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.document_date;
      TextView documentDate = ViewBindings.findChildViewById(rootView, id);
      if (documentDate == null) {
        break missingId;
      }

      id = R.id.document_identification;
      TextView documentIdentification = ViewBindings.findChildViewById(rootView, id);
      if (documentIdentification == null) {
        break missingId;
      }

      id = R.id.document_last_date;
      TextView documentLastDate = ViewBindings.findChildViewById(rootView, id);
      if (documentLastDate == null) {
        break missingId;
      }

      id = R.id.document_problem;
      TextView documentProblem = ViewBindings.findChildViewById(rootView, id);
      if (documentProblem == null) {
        break missingId;
      }

      id = R.id.document_stats;
      TextView documentStats = ViewBindings.findChildViewById(rootView, id);
      if (documentStats == null) {
        break missingId;
      }

      id = R.id.document_user;
      TextView documentUser = ViewBindings.findChildViewById(rootView, id);
      if (documentUser == null) {
        break missingId;
      }

      // No lookup sets id here. A root that is not a LinearLayout fails at this cast with
      // ClassCastException, after all six text views were found, instead of raising the
      // missing-view error.
      LinearLayout documentView = (LinearLayout) rootView;

      return new DocumentsListItemBinding((LinearLayout) rootView, documentDate,
          documentIdentification, documentLastDate, documentProblem, documentStats, documentUser,
          documentView);
    }
    // The message carries the full resource name, of the form package:id/entry, for the first ID
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
