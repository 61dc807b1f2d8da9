/*
 * Shows one article card held in ContextArticle and offers edit, delete, problem-confirm, locate
 * and photo actions for it. The onHeaderSide flag comes from the launching intent and picks the
 * model that drives the problem text, the clearing and several visibility rules: the shared
 * header, or the single details record. Clearing and deletion run on a background executor inside
 * one write transaction. They then send a message code to the main-looper handler, which shows a
 * toast on failure, refreshes after clearing, or finishes the screen after deletion. Every resume
 * calls refresh, which sets the button states and then fills the fields and shows or hides their
 * layouts.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.InventoryConstant;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.article.photo.PhotoCaptureActivity;
import pl.com.rennemex.android.pwsk.inventory.article.photo.PhotosListActivity;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticlePreviewBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.BranchModel;
import pl.com.rennemex.android.pwsk.inventory.model.GroupModel;
import pl.com.rennemex.android.pwsk.inventory.model.ManufacturerModel;
import pl.com.rennemex.android.pwsk.inventory.model.StatusModel;
import pl.com.rennemex.android.pwsk.inventory.model.TypeModel;

public class ArticleActivity extends PwskBaseActivity {
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started. The callback is empty, so child screens return nothing here, and the
     * card is rebuilt by onResume when they close.
     */
    private final ActivityResultLauncher<Intent> myStartActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            });
    private ArticlePreviewBinding binding;
    private Context context;
    /**
     * Kept so that onPause can dismiss the deletion confirmation while it is still showing.
     */
    private AlertDialog dialog;
    /**
     * Stays null on the header side, where no menu provider is added, so onResume must check it
     * before use.
     */
    private MenuItem menuPhotoAlbumItem;
    /**
     * True when the card shows the article header rather than one details record; read once in
     * onCreate and used by every branch below.
     */
    private boolean onHeaderSide;
    // Handler -----------------------------------------------------------------------------------
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            switch (message.what) {
                case 1451: { // failure
                    String text;

                    // obj may hold anything. A non-String or empty text gives no toast at all, so
                    // a failure with no message text passes silently.
                    if (message.obj instanceof String)
                        text = (String) message.obj;
                    else
                        text = null;

                    if (text != null && !text.isEmpty()) {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                }
                // Each handled code returns so that it never reaches the default Handler
                // processing at the end.
                return;

                case 1452: { // problem clearing completed
                    Toast.makeText(context, R.string.action_confirm_completed, Toast.LENGTH_SHORT).show();

                    // handleMessage already runs on the main thread, so runOnUiThread calls
                    // refresh straight away. The refresh re-reads the models, which now have the
                    // problem flag cleared.
                    ArticleActivity.this.runOnUiThread(() -> {
                        refresh();
                    });
                }
                return;

                case 1453: { // delete completed
                    // EMPTY filter
                    ContextArticle.setArticleSerialListWithFilter(context, false);
                    // Leaves the card after deletion, since the details record it showed no longer
                    // exists.
                    onMyBackPressed();
                }
                return;
            }

            // Codes other than 1451, 1452 and 1453 fall through to the default Handler.
            super.handleMessage(message);
        }
    };

    // Context
    private ArticleDetailsModel getArticleCardDetails() {
        // Looked up on every call and never cached, so each method sees whatever ContextArticle
        // holds at that moment.
        return ContextArticle.getArticleCardDetails();
    }

    private ArticleHeaderModel getArticleCardHeader() {
        return ContextArticle.getArticleCardHeader();
    }

    // Activity
    public void onMyBackPressed() {
        // Always reports RESULT_OK, including when onCreate closes the screen because a reference
        // is missing.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routes the system back gesture through onMyBackPressed so that the result is set before
        // finishing.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ArticleActivity.this.onMyBackPressed();
            }
        });

        // Kept so that the handler and the anonymous runnables can reach the activity context,
        // where this would mean the inner object.
        context = this;
        // onHeaderSide determination
        onHeaderSide = getIntent() != null && getIntent().getBooleanExtra(InventoryConstant.EXTRA_ON_HEADER_SIDE, false);

        // Checking reference
        if (getArticleCardHeader().isNullPwskRef() || (!onHeaderSide && getArticleCardDetails().isNullPwskRef())) {
            // The header side only needs a header reference, while the details side needs both.
            // The return skips the binding setup, and since finish is called inside onCreate,
            // onResume, which uses binding, is not reached.
            onMyBackPressed();
            return;
        }

        if (!onHeaderSide) {
            // The photo menu is added only on the details side, because photos are looked up by
            // the details reference.
            addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    getMenuInflater().inflate(R.menu.article_photos, menu);
                    menuPhotoAlbumItem = menu.findItem(R.id.action_photo_album);

                    // Checking item state ---------------------------------------------------
                    if (menuPhotoAlbumItem != null) {
                        // The album item is visible only when at least one article_photos row
                        // points to this details reference.
                        menuPhotoAlbumItem.setVisible(!new SQLAccess(Database.getReadable())
                                .isQueryEmpty("select * from article_photos where aph_article_ref=?",
                                        new String[]{getArticleCardDetails().getPwskRefString()}));
                    }
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.action_take_photo) {
                        // No extras are put on either intent, so the photo screens must take the
                        // article from shared state.
                        myStartActivity.launch(new Intent(context, PhotoCaptureActivity.class));
                        return true;
                    } else if (menuItem.getItemId() == R.id.action_photo_album) {
                        myStartActivity.launch(new Intent(context, PhotosListActivity.class));
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        setTitle(getArticleCardHeader().getName());

        binding = ArticlePreviewBinding.inflate(getLayoutInflater());

        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        // Edit visibility is computed once here and is not re-evaluated by refresh. A change in
        // levels or inner refs shows only after the activity is recreated.
        binding.edit.setVisibility(getEditVisibility(getArticleCardHeader(), getArticleCardDetails()));
        // Delete depends only on the details inner ref, even on the header side. For example,
        // inner ref 0 hides it and 7 shows it.
        binding.delete.setVisibility(getArticleCardDetails().getInnerRef() == 0L ? View.GONE : View.VISIBLE);

        binding.edit.setOnClickListener(view -> onEdit());
        binding.delete.setOnClickListener(view -> onDelete());
        binding.confirm.setOnClickListener(view -> onProblemClearing());
        binding.locate.setOnClickListener(view -> onLocate());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissing here keeps the confirmation dialog from outliving a paused activity. Nulling
        // the field drops the stale reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-checks for photos on every resume, for example after returning from the photo capture
        // screen. The null check covers the header side and the case where the menu is not yet
        // created.
        if (menuPhotoAlbumItem != null) {
            // Switching item state ------------------------------------------------
            menuPhotoAlbumItem.setVisible(!new SQLAccess(Database.getReadable())
                    .isQueryEmpty("select * from article_photos where aph_article_ref=?",
                            new String[]{getArticleCardDetails().getPwskRefString()}));
        }

        // Rebuilds buttons and fields from the current models each time the screen returns to the
        // foreground.
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves exactly like back.
            case android.R.id.home:
                onMyBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Combines the user's header level and details level with the side and the inner refs. With
     * header level 0 and details level 2, edit is hidden only for a serial article on the header
     * side. At details level 1 it is also hidden when the details inner ref is 0, so a non-serial
     * article with inner ref 0 gets GONE. Any other details level hides it.
     */
    private int getEditVisibility(ArticleHeaderModel articleHeaderModel, ArticleDetailsModel articleDetailsModel) {
        int headerLevel = ContextUser.getArticleHeaderLevel();

        if (headerLevel == 0) {
            if (ContextUser.getArticleDetailsLevel() == 2) {
                if (!articleHeaderModel.isSerial() || !onHeaderSide)
                    return View.VISIBLE;
                else
                    return View.GONE;
            } else if (ContextUser.getArticleDetailsLevel() == 1) {
                if ((articleHeaderModel.isSerial() && onHeaderSide) || (articleDetailsModel.getInnerRef() == 0))
                    return View.GONE;
                else
                    return View.VISIBLE;
            } else
                return View.GONE;
        } else if (headerLevel == 1) {
            // At header level 1 with details level 2, only a serial header with inner ref 0 viewed
            // on its header side hides edit. Otherwise the inner ref of the side being shown
            // decides, and 0 hides it. Header levels other than 0 and 1 always show edit.
            if (ContextUser.getArticleDetailsLevel() == 2) {
                if (onHeaderSide && articleHeaderModel.isSerial() && articleHeaderModel.getInnerRef() == 0)
                    return View.GONE;
                else
                    return View.VISIBLE;
            } else {
                if (onHeaderSide) {
                    if (articleHeaderModel.getInnerRef() == 0)
                        return View.GONE;
                    else
                        return View.VISIBLE;
                } else {
                    if (articleDetailsModel.getInnerRef() == 0)
                        return View.GONE;
                    else
                        return View.VISIBLE;
                }
            }
        } else
            return View.VISIBLE;
    }

    /**
     * Takes the problem flag from the side being shown, so confirm appears only when that record
     * itself is marked as a problem.
     */
    private void refresh() {
        boolean isProblem;

        if (onHeaderSide) {
            isProblem = getArticleCardHeader().isProblem();
        } else {
            isProblem = getArticleCardDetails().isProblem();
        }

        // -------------------------------------------------------------------- Confirmation button
        binding.confirm.setVisibility(isProblem ? View.VISIBLE : View.GONE);

        // Locating button
        boolean hideLocatingButton;

        // Locate needs all of these: a UHF device type, the details side, no open problem, and a
        // non-empty UHF code. For example, a UHF device on the details side with no problem but an
        // empty UHF code still hides the button.
        if (PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this)) && !onHeaderSide && !isProblem)
            hideLocatingButton = getArticleCardDetails().getUhfCode().isEmpty();
        else
            hideLocatingButton = true;
        binding.locate.setVisibility(hideLocatingButton ? View.GONE : View.VISIBLE);

        // dataSetup writes the texts and logicSetup then hides the layouts of empty values, both
        // from freshly fetched models.
        dataSetup();
        logicSetup();
    }

    /**
     * Serial articles pick the editor by side. For non-serial articles, header level 0 opens the
     * details editor at details level 2, or for details made on the device (inner ref not 0),
     * where getEditVisibility shows edit at details level 1. Header level 1 opens the full editor
     * when the header inner ref is nonzero, and otherwise the details editor unless the details
     * inner ref is 0 and the details level is not 2. Any other level opens the full editor.
     */
    private void onEdit() {
        // A serial article ignores both user levels and opens the header or details editor by side
        // alone.
        if (getArticleCardHeader().isSerial()) // Serial goods -----------------------------------------
        {
            if (onHeaderSide)
                myStartActivity.launch(new Intent(this, ArticleEditHeaderActivity.class));
            else
                myStartActivity.launch(new Intent(this, ArticleEditDetailsActivity.class));
        } else // Not serial goods ----------------------------------------------------------------------
        {
            int headerLevel = ContextUser.getArticleHeaderLevel();

            switch (headerLevel) {
                case 0:
                    if (ContextUser.getArticleDetailsLevel() == 2 || getArticleCardDetails().getInnerRef() != 0)
                        myStartActivity.launch(new Intent(this, ArticleEditDetailsActivity.class));
                    // There is no else branch, so when neither condition holds the tap does
                    // nothing.
                    break;
                case 1:
                    if (getArticleCardHeader().getInnerRef() != 0) {
                        myStartActivity.launch(new Intent(this, ArticleEditActivity.class));
                        break;
                    }

                    // For example, details inner ref 0 with details level 1 leaves the switch
                    // without launching anything.
                    if (getArticleCardDetails().getInnerRef() == 0 && ContextUser.getArticleDetailsLevel() != 2)
                        break;

                    myStartActivity.launch(new Intent(this, ArticleEditDetailsActivity.class));
                    break;
                default:
                    myStartActivity.launch(new Intent(this, ArticleEditActivity.class));
            }
        }
    }

    /**
     * A new single-thread executor is created per tap. All updates share one transaction on the
     * writable database, so a failed step undoes the earlier ones.
     */
    private void onProblemClearing() {
        // Thread executor
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();

                // Database
                SQLiteDatabase db = Database.getWritable();
                db.beginTransaction();

                try {
                    ArticleHeaderModel headerModel = getArticleCardHeader();

                    // IN HEADER
                    if (onHeaderSide) {
                        // On the header side, only the header's own flag and description are
                        // reset, and the details records are left unchanged.
                        headerModel.setProblem(false);
                        headerModel.setProblemDescription(null);

                        // An update count below 1 is treated as failure. The exception skips
                        // setTransactionSuccessful, so the transaction rolls back.
                        if (headerModel.updateSetInnerData(db) < 1) {
                            throw new Exception(context.getString(R.string.action_confirm_failure));
                        }
                        // IN DETAILS
                    } else {
                        ArticleDetailsModel detailsModel = getArticleCardDetails();
                        detailsModel.setProblem(false);
                        detailsModel.setProblemDescription(null);

                        if (detailsModel.updateSetInnerData(db) < 1) {
                            throw new Exception(context.getString(R.string.action_confirm_failure));
                        }

                        // Check is there any details in that article common to them set ------
                        if (headerModel.isProblem() && headerModel.getProblemDescription()
                                .isEmpty() && new SQLAccess(Database.getReadable())
                                .isQueryEmpty("select * from article_details where (ad_article_header=?) and (ad_problem=1)",
                                        new String[]{
                                                headerModel.getPwskRefString()
                                        })) {
                            // A header flagged as a problem with an empty description is reset
                            // only once no details row of that header still has ad_problem=1. For
                            // example, with two problem details, clearing the first leaves the
                            // header flagged and clearing the second resets it. A header with its
                            // own description stays flagged.
                            headerModel.setProblem(false);
                            headerModel.setProblemDescription(null);

                            if (headerModel.updateSetInnerData(db) < 1) {
                                throw new Exception(context.getString(R.string.action_confirm_failure));
                            }
                        }
                    }

                    // Marked successful before the message is sent. The commit itself happens in
                    // endTransaction in the finally block.
                    db.setTransactionSuccessful();
                    sendMessage(1452);
                } catch (Exception e) {
                    // The exception text becomes the 1451 toast, and the in-memory models keep the
                    // values already set on them.
                    sendMessage(1451, PwskUtils.getExceptionMessage(e));
                } finally {
                    // Runs on every path. It commits only if setTransactionSuccessful was reached,
                    // and rolls back otherwise.
                    db.endTransaction();
                }
            }
        });
    }

    private void onDelete() {
        // Built first but run only from the dialog's positive button. It deletes on a new executor
        // thread within one transaction.
        DialogInterface.OnClickListener deleteClickListener = (dialogInterface, which) -> {
            Executors.newSingleThreadExecutor()
                    .execute(new PwskHandlerRunnable(handler) {
                        @Override
                        public void run() {
                            super.run();

                            // Database
                            SQLiteDatabase db = Database.getWritable();
                            db.beginTransaction();

                            try {
                                ArticleDetailsModel detailsModel = getArticleCardDetails();

                                // A delete count of 0 aborts the whole operation before the header
                                // is touched.
                                if (detailsModel.delete(db) == 0) {
                                    throw new Exception(context.getString(R.string.tool_card_deletion_failure));
                                }

                                ArticleHeaderModel headerModel = getArticleCardHeader();

                                // Check is there any details in that article common to them set ------
                                if (headerModel.isProblem() && headerModel.getProblemDescription()
                                        .isEmpty() && new SQLAccess(Database.getReadable())
                                        .isQueryEmpty("select * from article_details where (ad_article_header=?) and (ad_problem=1)",
                                                new String[]{
                                                        headerModel.getPwskRefString()
                                                })) {
                                    // Same rule as in onProblemClearing: removing the last problem
                                    // details row resets a header flag that has no description of
                                    // its own.
                                    headerModel.setProblem(false);
                                    headerModel.setProblemDescription(null);

                                    if (headerModel.updateSetInnerData(db) < 1) {
                                        throw new Exception(context.getString(R.string.action_confirm_failure));
                                    }
                                }

                                // Check is that last details - if so delete the header -------------
                                if ((headerModel.getInnerRef() != 0) && new SQLAccess(Database.getReadable())
                                        .isQueryEmpty("select * from article_details where (ad_article_header=?)",
                                                new String[]{
                                                        headerModel.getPwskRefString()
                                                })) {
                                    // The header goes too only when its inner ref is nonzero and
                                    // no article_details rows remain for it. For example, deleting
                                    // the only item of such a header removes both, while deleting
                                    // one of three keeps the header.
                                    if (headerModel.delete(db) == 0) {
                                        throw new Exception(context.getString(R.string.tool_card_deletion_failure));
                                    }
                                }

                                db.setTransactionSuccessful();
                                // Code 1453 makes the handler reset the serial list filter and
                                // close the card.
                                sendMessage(1453);
                            } catch (Exception e) {
                                sendMessage(1451, PwskUtils.getExceptionMessage(e));
                            } finally {
                                db.endTransaction();
                            }
                        }
                    });
        };

        // Deletion allowed only when the article is not used in any document
        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());

        // This check runs on the UI thread before any dialog. Any document_items row that
        // references the details record blocks deletion with a toast, and nothing is deleted.
        if (sqlAccess.isQueryEmpty("select * from document_items where doi_article=?",
                new String[]{
                        getArticleCardDetails().getPwskRefString()
                })) {
            // Confirmation question

            dialog = (new AlertDialog.Builder(this, R.style.MyAlertDialog))
                    .setTitle(R.string.warning_title)
                    .setIcon(R.drawable.ic_warning)
                    .setMessage(R.string.tool_card_deletion_warning)
                    .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, deleteClickListener)
                    .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                    .show();
        } else
            Toast.makeText(this, R.string.tool_card_deletion_rejection, Toast.LENGTH_SHORT).show();
    }

    // device locate button triggered
    private void onLocate() {
        // RFID mode 0 opens the TID locator, and any other value opens the EPC locator. Both rely
        // on shared state, since no extras are passed.
        if (InventoryUtils.getRfidMode(context) == 0)
            myStartActivity.launch(new Intent(context, ArticleLocatingTIDActivity.class));
        else
            myStartActivity.launch(new Intent(context, ArticleLocatingEPCActivity.class));
    }

    // GUI
    private void dataSetup() {
        // Header fields always come from the header model, and item fields always come from the
        // details model, whichever side is shown.
        ArticleHeaderModel headerModel = getArticleCardHeader();
        ArticleDetailsModel detailsModel = getArticleCardDetails();

        setTitle(headerModel.getName());
        binding.description.setText(headerModel.getDescription());

        // Cleared first so that a null spannable leaves the label empty instead of showing text
        // from an earlier refresh.
        binding.goodsMasterTypeLabel.setText(null);

        SpannableStringBuilder spannableStringBuilder = ContextArticle.getArticleTypeSpannable(this, headerModel);

        if (spannableStringBuilder != null)
            binding.goodsMasterTypeLabel.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

        binding.index.setText(headerModel.getIndex());
        binding.indexExtra.setText(headerModel.getIndexExtra());
        binding.catalog.setText(headerModel.getCatalog());
        binding.unitMeasure.setText(headerModel.getUnitMeasure());
        // A reference of 0 means none and shows no text. Otherwise a model is built from the
        // reference and its toString is shown, and the same applies to type, manufacturer, status
        // and branch.
        binding.group.setText((headerModel.getGroupRef() == 0) ? null : (new GroupModel(headerModel.getGroupRef())).toString());
        binding.type.setText((headerModel.getTypeRef() == 0) ? null : (new TypeModel(headerModel.getTypeRef())).toString());
        binding.manufacturer.setText((headerModel.getManufacturerRef() == 0) ? null : (new ManufacturerModel(headerModel.getManufacturerRef())).toString());
        // A serial article on the header side shows no notes, because those belong to individual
        // items.
        binding.notes.setText(((headerModel.isSerial()) && (onHeaderSide == true)) ? null : detailsModel.getNotes());

        if (onHeaderSide)
            binding.problem.setText(headerModel.getProblemDescription());
        else
            binding.problem.setText(detailsModel.getProblemDescription());

        // The location name is resolved from the details model and then styled as a spannable.
        binding.location.setText(ContextArticle.getLocationNameSpannable(this, ContextArticleLocation.getArticleLocationName(this, null, detailsModel)), TextView.BufferType.SPANNABLE);
        binding.serialNo.setText(detailsModel.getSerialNumber());
        binding.inventoryId.setText(detailsModel.getInventoryNumber());
        binding.barcode.setText(detailsModel.getBarcode());
        binding.rfid.setText(detailsModel.getUhfCode());
        // A review date of -1 means none set. Any other value is taken as milliseconds and
        // formatted as a date.
        binding.reviewDate.setText((detailsModel.getReviewDate() == -1) ? null : PwskUtils.millisecondsToDateString(detailsModel.getReviewDate()));
        binding.status.setText((detailsModel.getStatusPwskRef() == 0) ? null : (new StatusModel(detailsModel.getStatusPwskRef())).toString());
        binding.branch.setText((detailsModel.getBranchPwskRef() == 0) ? null : (new BranchModel(detailsModel.getBranchPwskRef())).toString());
    }

    private void logicSetup() {
        ArticleHeaderModel headerModel = getArticleCardHeader();
        ArticleDetailsModel detailsModel = getArticleCardDetails();

        // The type spannable is built a second time here, and its null result hides the whole type
        // layout.
        binding.goodsMasterTypeLayout.setVisibility((ContextArticle.getArticleTypeSpannable(this, headerModel) == null) ? View.GONE : View.VISIBLE);
        binding.indexLayout.setVisibility((headerModel.getIndex().isEmpty()) ? View.GONE : View.VISIBLE);
        binding.indexExtraLayout.setVisibility((headerModel.getIndexExtra().isEmpty()) ? View.GONE : View.VISIBLE);
        binding.catalogLayout.setVisibility((headerModel.getCatalog().isEmpty()) ? View.GONE : View.VISIBLE);
        binding.unitMeasureLayout.setVisibility((headerModel.getUnitMeasure().isEmpty()) ? View.GONE : View.VISIBLE);
        binding.descriptionLayout.setVisibility((headerModel.getDescription().isEmpty()) ? View.GONE : View.VISIBLE);
        binding.groupLayout.setVisibility((headerModel.getGroupRef() == 0) ? View.GONE : View.VISIBLE);
        binding.typeLayout.setVisibility((headerModel.getTypeRef() == 0) ? View.GONE : View.VISIBLE);
        binding.manufacturerLayout.setVisibility((headerModel.getManufacturerRef() == 0) ? View.GONE : View.VISIBLE);

        // Here the problem text view itself is toggled, not a wrapping layout, and the flag comes
        // from the same side that supplied the text.
        if (onHeaderSide)
            binding.problem.setVisibility(headerModel.isProblem() ? View.VISIBLE : View.GONE);
        else
            binding.problem.setVisibility(detailsModel.isProblem() ? View.VISIBLE : View.GONE);

        // Every item-level layout from here down is hidden for a serial article on the header
        // side, whatever values the details model holds. On the details side, an empty value, a
        // date of -1 or a reference of 0 hides the matching layout.
        binding.notesLayout.setVisibility(((headerModel.isSerial()) && (onHeaderSide == true)) || (detailsModel.getNotes().isEmpty()) ? View.GONE : View.VISIBLE);
        binding.barcodeLayout.setVisibility(((headerModel.isSerial()) && (onHeaderSide == true)) || (detailsModel.getBarcode().isEmpty()) ? View.GONE : View.VISIBLE);
        binding.rfidLayout.setVisibility(((headerModel.isSerial()) && (onHeaderSide == true)) || (detailsModel.getUhfCode().isEmpty()) ? View.GONE : View.VISIBLE);
        binding.serialNoLayout.setVisibility(((headerModel.isSerial()) && (onHeaderSide == true)) || (detailsModel.getSerialNumber().isEmpty()) ? View.GONE : View.VISIBLE);
        binding.inventoryIdLayout.setVisibility(((headerModel.isSerial()) && (onHeaderSide == true)) || (detailsModel.getInventoryNumber().isEmpty()) ? View.GONE : View.VISIBLE);
        binding.reviewDateLayout.setVisibility(((headerModel.isSerial()) && (onHeaderSide == true)) || (detailsModel.getReviewDate() == -1) ? View.GONE : View.VISIBLE);
        binding.statusLayout.setVisibility(((headerModel.isSerial()) && (onHeaderSide == true)) || (detailsModel.getStatusPwskRef() == 0) ? View.GONE : View.VISIBLE);
        binding.branchLayout.setVisibility(((headerModel.isSerial()) && (onHeaderSide == true)) || (detailsModel.getBranchPwskRef() == 0) ? View.GONE : View.VISIBLE);
    }
}
