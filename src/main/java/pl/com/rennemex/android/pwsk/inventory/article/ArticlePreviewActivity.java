/*
 * Shows one article from the shared ContextArticle header and details records as a read-only card,
 * and offers edit, delete, problem-confirmation and locate actions on it. onCreate reads the side
 * flag from the intent, checks that the needed records exist, decides from the ContextUser access
 * levels whether editing is offered, and wires the buttons. Every onResume calls refresh, which
 * sets the confirm and locate buttons, then dataSetup fills the texts and logicSetup hides empty
 * rows. Confirm and delete each run one database transaction on a background executor and report
 * back with a message code to the main-thread dispatcher, which refreshes the card, reloads the
 * list and leaves, or shows the error.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.SharedFunctions;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticlePreviewBinding;
import pl.com.rennemex.android.pwsk.inventory.model.BranchModel;
import pl.com.rennemex.android.pwsk.inventory.model.GroupModel;
import pl.com.rennemex.android.pwsk.inventory.model.ManufacturerModel;
import pl.com.rennemex.android.pwsk.inventory.model.StatusModel;
import pl.com.rennemex.android.pwsk.inventory.model.TypeModel;

public class ArticlePreviewActivity extends AppCompatActivity {

    /**
     * True when the card shows the article header as a whole rather than one details record. It
     * chooses which record's problem flag is shown and cleared, and for serial articles it hides
     * every details-level field.
     */
    private boolean onHeaderSide;
    /**
     * Set only when onCreate gets past its record check; every later method reads the widgets
     * through it.
     */
    private ArticlePreviewBinding view;
    private Context context;

    //// REGION OF CODES

    private final int actionAfterDelete = 3711;
    private final int actionAfterConfirmed = 3712;
    private final int actionFailure = 3719;

    //// REGION OF VIRTUAL FUNCTIONS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // A missing intent or a missing extra both mean the details side.
        onHeaderSide = getIntent() != null && getIntent().getBooleanExtra(ContextArticle.tagOnHeaderSide, false);
        var articleHeader = ContextArticle.getArticleHeader();
        var articleDetails = ContextArticle.getArticleDetails();
        // The header record is always required; the details record is required only on the details
        // side. If a required record is missing, the screen closes at once through onBackPressed.
        if ((articleHeader.isNullPwskRef()) || (onHeaderSide ? false : articleDetails.isNullPwskRef())) {
            onBackPressed();
        } else {
            setTitle(articleHeader.getName());
            view = ArticlePreviewBinding.inflate(getLayoutInflater());
            setContentView(view.getRoot());

            // edit availability depends on the header and details access levels of the user
            boolean editable;
            // Header level 0 needs details level 2, or details level 1 with an existing details
            // record (inner ref not 0). Either way a serial article can be edited only from the
            // details side. Example: non-serial, details level 1, inner ref 0 gives false.
            int level = ContextUser.getUser().getArticleHeaderLevel();
            switch (level) {
                case 0 -> editable = (ContextUser.getUser().getArticleDetailsLevel() == 2)
                        ? (!articleHeader.isSerial() || !onHeaderSide)
                        : (ContextUser.getUser().getArticleDetailsLevel() == 1) && (!articleHeader.isSerial() || !onHeaderSide) && (articleDetails.getInnerRef() != 0L);
                // Header level 1 with details level 2 blocks editing only for a serial article on
                // the header side whose header has inner ref 0. With any other details level, the
                // record on the shown side must exist. Example: header side, header inner ref 0
                // gives false.
                case 1 -> editable = (ContextUser.getUser().getArticleDetailsLevel() == 2)
                        ? (!onHeaderSide || !articleHeader.isSerial() || (articleHeader.getInnerRef() != 0L))
                        : onHeaderSide ? (articleHeader.getInnerRef() != 0L) : (articleDetails.getInnerRef() != 0L);
                // Any other header level, including 2 and higher, may always edit.
                default -> editable = true;
            }
            view.edit.setVisibility(editable ? View.VISIBLE : View.GONE);
            view.edit.setOnClickListener(v -> onEdit());

            // Deletion always acts on the details record, so the button shows only when that
            // record exists, on either side.
            view.delete.setVisibility(articleDetails.getInnerRef() == 0L ? View.GONE : View.VISIBLE);
            view.delete.setOnClickListener(l -> onDelete());
            view.confirm.setOnClickListener(v -> onConfirm());

            // The locate result is not used; this activity does not react to it.
            view.locate.setOnClickListener(l -> locatingActivity.launch(new Intent(context, ArticleLocatingTIDActivity.class)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so values changed in an editor or by confirm are read again from
        // ContextArticle.
        refresh();
    }

    @Override
    public void onBackPressed() {
        // Every exit path goes through here, so the caller always gets RESULT_OK, also when
        // onCreate bailed out or after a delete.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key-up and routed through onBackPressed, so the result is set
        // as for the toolbar arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void refresh() {
        boolean problem;
        // The problem flag comes from the record of the shown side, which matches the record
        // onConfirm clears.
        if (onHeaderSide) {
            var articleHeader = ContextArticle.getArticleHeader();
            problem = articleHeader.isProblem();
        } else {
            var articleDetails = ContextArticle.getArticleDetails();
            problem = articleDetails.isProblem();
        }

        view.confirm.setVisibility(problem ? View.VISIBLE : View.GONE);
        // Locate needs UHF readiness, the details side, no open problem and a non-empty UHF code.
        // Because of short-circuiting, the details UHF code is read only when the first three
        // tests pass.
        view.locate.setVisibility((SharedFunctions.isUhfReady(this) == false) || onHeaderSide || problem || (ContextArticle.getArticleDetails().getUhfCode().isEmpty() == true) ? View.GONE : View.VISIBLE);

        // dataSetup fills the texts first; logicSetup then hides the rows whose values are empty.
        dataSetup();
        logicSetup();
    }

    //// REGION OF SPECIAL FUNCTIONS

    private final ActivityResultLauncher<Intent> locatingActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
    });

    ////**  REGION OF EDIT  **//////////////////////////////////////////////////////////////////////

    private final ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
    });

    /**
     * The editor chosen must match the rules behind the edit button's visibility. Serial articles
     * open the header or the details editor depending on the side. Non-serial articles at header
     * level 0 open only the details editor, and only with details level 2, or with details level 1
     * when the details record exists. At level 1 they open the full editor when the header exists,
     * otherwise the details editor. Other levels always open the full editor.
     */
    private void onEdit() {
        var articleHeader = ContextArticle.getArticleHeader();
        var articleDetails = ContextArticle.getArticleDetails();
        if (articleHeader.isSerial()) {
            if (onHeaderSide) {
                startActivityForResult.launch(new Intent(this, ArticleEditHeaderActivity.class));
            } else {
                startActivityForResult.launch(new Intent(this, ArticleEditDetailsActivity.class));
            }
        } else {
            int level = ContextUser.getUser().getArticleHeaderLevel();
            switch (level) {
                // With header level 0 and neither details condition met, no editor opens.
                case 0 -> {
                    if ((ContextUser.getUser().getArticleDetailsLevel() == 2)
                            || ((ContextUser.getUser().getArticleDetailsLevel() == 1) && (articleDetails.getInnerRef() != 0L)))
                        startActivityForResult.launch(new Intent(this, ArticleEditDetailsActivity.class));
                }
                // With header level 1, an existing header opens the full editor. Otherwise the
                // details editor opens if the details exist or details level is 2, and if neither
                // holds nothing opens.
                case 1 -> {
                    if (articleHeader.getInnerRef() != 0L) {
                        startActivityForResult.launch(new Intent(this, ArticleEditActivity.class));
                    } else if ((articleDetails.getInnerRef() != 0L) || (ContextUser.getUser().getArticleDetailsLevel() == 2)) {
                        startActivityForResult.launch(new Intent(this, ArticleEditDetailsActivity.class));
                    }
                }
                default -> {
                    startActivityForResult.launch(new Intent(this, ArticleEditActivity.class));
                }
            }
        }
    }

    ////**  REGION OF CONFIRM  **///////////////////////////////////////////////////////////////////

    private void onConfirm() {
        // Each confirmation gets a new single-thread executor. The runnable is built with
        // dispatcher, and its codes are handled by dispatcher on the main looper. dispatcher is a
        // field set during construction, so it exists before any click.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(dispatcher) {
            @Override
            public void run() {
                super.run();
                SQLiteDatabase db = Database.getInstance().getWritableDatabase();
                // All updates below commit together. Any exception skips setTransactionSuccessful,
                // so endTransaction in finally rolls everything back.
                db.beginTransaction();
                try {
                    var articleHeader = ContextArticle.getArticleHeader();
                    if (onHeaderSide) {
                        articleHeader.setProblem(false);
                        articleHeader.setProblemDescription(null);
                        // updateSetInnerData returns the number of rows written. Fewer than one
                        // means nothing was saved, which aborts the transaction with the failure
                        // text.
                        if (articleHeader.updateSetInnerData(db) < 1) {
                            throw new Exception(context.getString(R.string.action_confirm_failure));
                        }
                    } else {
                        var articleDetails = ContextArticle.getArticleDetails();
                        articleDetails.setProblem(false);
                        articleDetails.setProblemDescription(null);
                        if (articleDetails.updateSetInnerData(db) < 1) {
                            throw new Exception(context.getString(R.string.action_confirm_failure));
                        }
                        // A flagged header with an empty description is cleared only when the
                        // query finds no details row of that header still with ad_problem=1.
                        // Example: if a sibling details row is still flagged, the header stays
                        // flagged. A header with its own description is never touched here.
                        if ((articleHeader.isProblem()) && (articleHeader.getProblemDescription().isEmpty() == true)) {
                            boolean isEmpty = Database.isEmpty(
                                    "select * from article_details where (ad_article_header=?) and (ad_problem=1)",
                                    new String[]{articleHeader.getPwskRefString()});
                            if (isEmpty == true) {
                                articleHeader.setProblem(false);
                                articleHeader.setProblemDescription(null);
                                if (articleHeader.updateSetInnerData(db) < 1) {
                                    throw new Exception(context.getString(R.string.action_confirm_failure));
                                }
                            }
                        }
                    }
                    // The transaction is marked successful before the message goes out; the commit
                    // itself happens in endTransaction.
                    db.setTransactionSuccessful();
                    sendMessage(actionAfterConfirmed);
                } catch (Exception e) {
                    // getMessage can be null, and dispatcher then shows nothing.
                    sendMessage(actionFailure, e.getMessage());
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    ////**  REGION OF DELETE  **////////////////////////////////////////////////////////////////////

    private void onDelete() {
        // A details record referenced by any document_items row (doi_article) cannot be deleted;
        // the user gets a toast instead of the confirmation dialog. This check runs on the calling
        // thread.
        boolean isEmpty = Database.isEmpty("select * from document_items where doi_article=?",
                new String[]{ContextArticle.getArticleDetails().getPwskRefString()});
        if (isEmpty == true) {
            new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(R.string.warning_title)
                    .setIcon(R.drawable.ic_warning)
                    .setMessage(R.string.tool_card_deletion_warning)
                    .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dialog, which) -> Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(dispatcher) {
                        @Override
                        public void run() {
                            super.run();
                            SQLiteDatabase db = Database.getInstance().getWritableDatabase();
                            db.beginTransaction();
                            try {
                                var articleDetails = ContextArticle.getArticleDetails();
                                // delete returns the number of removed rows; 0 aborts and rolls
                                // back.
                                if (articleDetails.delete(db) == 0) {
                                    throw new Exception(context.getString(R.string.tool_card_deletion_failure));
                                }
                                var articleHeader = ContextArticle.getArticleHeader();
                                boolean isEmpty = false;
                                // Same header-flag cleanup as in onConfirm: a flagged header with
                                // an empty description is cleared once no remaining details row is
                                // flagged.
                                if ((articleHeader.isProblem()) && (articleHeader.getProblemDescription().isEmpty() == true)) {
                                    isEmpty = Database.isEmpty(
                                            "select * from article_details where (ad_article_header=?) and (ad_problem=1)",
                                            new String[]{articleHeader.getPwskRefString()});
                                    if (isEmpty == true) {
                                        articleHeader.setProblem(false);
                                        articleHeader.setProblemDescription(null);
                                        if (articleHeader.updateSetInnerData(db) < 1) {
                                            throw new Exception(context.getString(R.string.action_confirm_failure));
                                        }
                                    }
                                }
                                // A stored header (inner ref not 0) is also deleted when no
                                // details row refers to it any more. Example: a header with a
                                // single details record loses both in this one transaction.
                                if (articleHeader.getInnerRef() != 0L) {
                                    isEmpty = Database.isEmpty(
                                            "select * from article_details where (ad_article_header=?)",
                                            new String[]{articleHeader.getPwskRefString()});
                                    if (isEmpty == true) {
                                        if (articleHeader.delete(db) == 0) {
                                            throw new Exception(context.getString(R.string.tool_card_deletion_failure));
                                        }
                                    }
                                }
                                // The delete and the header changes commit together or not at all.
                                db.setTransactionSuccessful();
                                sendMessage(actionAfterDelete);
                            } catch (Exception e) {
                                sendMessage(actionFailure, e.getMessage());
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }))
                    .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                    .show();
        } else {
            Toast.makeText(ArticlePreviewActivity.this, R.string.tool_card_deletion_rejection, Toast.LENGTH_SHORT).show();
        }
    }

    ////**  REGION OF DATA SETUP  **/////////////////////////////////////////////////////////////////

    private void dataSetup() {
        // The title is set again, so a name changed in an editor shows after resume.
        var articleHeader = ContextArticle.getArticleHeader();
        setTitle(articleHeader.getName());
        var articleDetails = ContextArticle.getArticleDetails();
        view.description.setText(articleHeader.getDescription());
        // Cleared first so that a type text from an earlier refresh does not stay when
        // getTypeSpannable now returns null.
        view.goodsMasterTypeLabel.setText(null);
        SpannableStringBuilder stringBuilder = ContextArticle.getTypeSpannable(this, articleHeader);
        if (stringBuilder != null) {
            view.goodsMasterTypeLabel.setText(stringBuilder, TextView.BufferType.SPANNABLE);
        }
        view.index.setText(articleHeader.getIndex());
        view.indexExtra.setText(articleHeader.getIndexExtra());
        view.catalog.setText(articleHeader.getCatalog());
        view.unitMeasure.setText(articleHeader.getUnitMeasure());
        // A ref of 0 means no value and leaves the field empty. Otherwise a model is built from
        // the ref and its toString text is shown.
        view.group.setText((articleHeader.getGroupRef() == 0L) ? null : new GroupModel(articleHeader.getGroupRef()).toString());
        view.type.setText((articleHeader.getTypeRef() == 0L) ? null : new TypeModel(articleHeader.getTypeRef()).toString());
        view.manufacturer.setText((articleHeader.getManufacturerRef() == 0L) ? null : new ManufacturerModel(articleHeader.getManufacturerRef()).toString());
        // On the header side of a serial article the notes stay empty, matching the rule in
        // logicSetup that hides details fields there.
        view.notes.setText((onHeaderSide ? articleHeader.isSerial() : false) ? null : articleDetails.getNotes());
        if (onHeaderSide) {
            view.problem.setText(articleHeader.getProblemDescription());
        } else {
            view.problem.setText(articleDetails.getProblemDescription());
        }
        // The location title comes from the details record on both sides.
        view.location.setText(ContextArticle.getLocationNameSpannable(this, ContextArticleLocation.getArticleLocationTitle(this, articleDetails)), TextView.BufferType.SPANNABLE);
        view.serialNo.setText(articleDetails.getSerialNumber());
        view.inventoryId.setText(articleDetails.getInventoryNumber());
        view.barcode.setText(articleDetails.getBarcode());
        view.rfid.setText(articleDetails.getUhfCode());
        // -1 marks a missing review date; any other value is taken as milliseconds and formatted
        // as a date.
        view.reviewDate.setText((articleDetails.getReviewDate() == -1L) ? null : PwskUtils.millisecondsToDateString(articleDetails.getReviewDate()));
        view.status.setText((articleDetails.getStatusPwskRef() == 0L) ? null : new StatusModel(articleDetails.getStatusPwskRef()).toString());
        view.branch.setText((articleDetails.getBranchPwskRef() == 0L) ? null : new BranchModel(articleDetails.getBranchPwskRef()).toString());
    }

    ////**  REGION OF LOGIC SETUP  **////////////////////////////////////////////////////////////////

    private void logicSetup() {
        var articleHeader = ContextArticle.getArticleHeader();
        var articleDetails = ContextArticle.getArticleDetails();
        // Each row is hidden under the same empty, 0 or -1 test that dataSetup uses for its value,
        // so no empty rows show. The type spannable is built a second time here for the test.
        view.goodsMasterTypeLayout.setVisibility((ContextArticle.getTypeSpannable(this, articleHeader) == null) ? View.GONE : View.VISIBLE);
        // These isEmpty calls need the header getters to return non-null strings.
        view.indexLayout.setVisibility(articleHeader.getIndex().isEmpty() == true ? View.GONE : View.VISIBLE);
        view.indexExtraLayout.setVisibility(articleHeader.getIndexExtra().isEmpty() == true ? View.GONE : View.VISIBLE);
        view.catalogLayout.setVisibility(articleHeader.getCatalog().isEmpty() == true ? View.GONE : View.VISIBLE);
        view.unitMeasureLayout.setVisibility(articleHeader.getUnitMeasure().isEmpty() == true ? View.GONE : View.VISIBLE);
        view.descriptionLayout.setVisibility(articleHeader.getDescription().isEmpty() == true ? View.GONE : View.VISIBLE);
        view.groupLayout.setVisibility((articleHeader.getGroupRef() == 0L) ? View.GONE : View.VISIBLE);
        view.typeLayout.setVisibility((articleHeader.getTypeRef() == 0L) ? View.GONE : View.VISIBLE);
        view.manufacturerLayout.setVisibility((articleHeader.getManufacturerRef() == 0L) ? View.GONE : View.VISIBLE);
        // The problem text follows the same side as its text in dataSetup and the confirm button
        // in refresh.
        if (onHeaderSide) {
            view.problem.setVisibility((articleHeader.isProblem()) ? View.VISIBLE : View.GONE);
        } else {
            view.problem.setVisibility((articleDetails.isProblem()) ? View.VISIBLE : View.GONE);
        }
        // On the header side of a serial article the details-level rows are always hidden;
        // otherwise each one shows only when its value is set.
        view.notesLayout.setVisibility(((onHeaderSide == true) && (articleHeader.isSerial() == true)) || ((articleDetails.getNotes().isEmpty() == true)) ? View.GONE : View.VISIBLE);

        view.barcodeLayout.setVisibility(((onHeaderSide == true) && (articleHeader.isSerial() == true)) || ((articleDetails.getBarcode().isEmpty() == true)) ? View.GONE : View.VISIBLE);
        view.rfidLayout.setVisibility(((onHeaderSide == true) && (articleHeader.isSerial() == true)) || ((articleDetails.getUhfCode().isEmpty() == true)) ? View.GONE : View.VISIBLE);
        view.serialNoLayout.setVisibility(((onHeaderSide == true) && (articleHeader.isSerial() == true)) || ((articleDetails.getSerialNumber().isEmpty() == true)) ? View.GONE : View.VISIBLE);
        view.inventoryIdLayout.setVisibility(((onHeaderSide == true) && (articleHeader.isSerial() == true)) || ((articleDetails.getInventoryNumber().isEmpty() == true)) ? View.GONE : View.VISIBLE);
        // The review date row uses -1 as its empty marker, while the status and branch rows below
        // use a ref of 0.
        view.reviewDateLayout.setVisibility(((onHeaderSide == true) && (articleHeader.isSerial() == true)) || ((articleDetails.getReviewDate() == -1L)) ? View.GONE : View.VISIBLE);
        view.statusLayout.setVisibility(((onHeaderSide == true) && (articleHeader.isSerial() == true)) || ((articleDetails.getStatusPwskRef() == 0L)) ? View.GONE : View.VISIBLE);
        view.branchLayout.setVisibility(((onHeaderSide == true) && (articleHeader.isSerial() == true)) || ((articleDetails.getBranchPwskRef() == 0L)) ? View.GONE : View.VISIBLE);
    }

    //// REGION OF HANDLERS

    private final Handler dispatcher = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so toasts, list reload and refresh can touch the UI directly.
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case actionAfterDelete -> {
                    // After a delete the serial list is rebuilt with false as its flag before
                    // leaving, so the caller sees the removal.
                    ContextArticle.setArticleSerialListWithFilter(context, false);
                    onBackPressed();
                }
                case actionAfterConfirmed -> {
                    Toast.makeText(context, R.string.action_confirm_completed, Toast.LENGTH_SHORT).show();
                    // refresh hides the confirm button now that the problem flag is cleared, and
                    // shows the problem row and locate button again as the new state allows.
                    runOnUiThread(() -> refresh());
                }
                case actionFailure -> {
                    // The error text is optional; null, non-String or empty payloads produce no
                    // toast.
                    String error = msg.obj instanceof String ? (String) msg.obj : null;
                    if ((error != null) && (error.isEmpty() == false)) {
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                    }
                }
                // Codes other than these three go to the default Handler handling.
                default -> super.handleMessage(msg);
            }
        }
    };

}
