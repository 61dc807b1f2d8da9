/*
 * Creates an empty destination document for a transfer, lets the user fill in its header and then
 * either saves it or deletes it. In onCreate a worker thread creates the document in a
 * transaction, and on success the handler fills the form. Save checks the location first. It then
 * updates the header in a transaction, builds the permanent item list when the inventory mode is
 * 2, and returns RESULT_OK with the document reference. Back, the back key and the home button
 * delete the document and return RESULT_CANCELED. Worker threads reach the UI only through
 * messages to dispatcher, keyed by the int fields.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.inventory.AddLocationActivity;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.SharedFunctions;
import pl.com.rennemex.android.pwsk.inventory.adapter.CostCenterCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.LocationCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentHeaderBinding;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

/**
 * Activity to determine data for transfer documents.
 */
public class DocumentItemTransferToActivity extends AppCompatActivity {

    private static final String TAG = "DocumentItemTransferToActivity";

    /**
     * Key of the result extra holding the saved document's pwskRef; its value is
     * "DocumentItemTransferToActivity.document.pwskRef".
     */
    public static final String DOC_PWSK_REF = TAG + ".document.pwskRef";

    private DocumentHeaderBinding contentView;

    private Context context;
    /**
     * Message codes handled by dispatcher; progress carries text for progressMessage, and the two
     * failure codes may carry an error text.
     */
    private final int progress = 2210;
    private final int actionStartActivity = 2220;
    private final int actionSaveAndFinish = 2225;
    private final int actionOnFailureExit = 2228;
    private final int actionOnFailure = 2229;

    /**
     * Shows either the action buttons or the progress view, never both, so the user cannot start a
     * second save while one is running.
     */
    private void switchViews(boolean isActionInProgress) {
        contentView.action.setVisibility(isActionInProgress ? View.GONE : View.VISIBLE);
        contentView.progress.setVisibility(isActionInProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Base object for passing information between threads.
     */
    private final Handler dispatcher = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only a String payload becomes text; null or any other object gives "", and an empty
            // text suppresses the failure toasts below.
            String text = (msg.obj instanceof String) ? String.valueOf(msg.obj) : "";

            switch (msg.what) {
                case progress:
                    contentView.progressMessage.setText(text);
                    break;

                case actionStartActivity:
                    startDocumentActivity();
                    break;

                case actionSaveAndFinish:
                    /* Mark this is a successfully added document, so no need to delete it. */
                    setResult(RESULT_OK, new Intent()
                            .putExtra(DocumentItemTransferToActivity.DOC_PWSK_REF,
                                    ContextDocument.getDestinationDocument().getPwskRef()));
                    // Finishing here skips onBackPressed, so the saved document is not
                    // cascade-deleted.
                    finish();
                    break;

                // Used when creating the empty document fails: the error is shown, then
                // onBackPressed deletes whatever was left and cancels.
                case actionOnFailureExit:
                    if (!text.isEmpty()) {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                    onBackPressed();
                    break;

                case actionOnFailure:
                    // Brings the buttons back so the user can correct the input and save again;
                    // the rolled-back transaction leaves the header unchanged.
                    runOnUiThread(() -> switchViews(false));
                    if (!text.isEmpty()) {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        contentView = DocumentHeaderBinding.inflate(getLayoutInflater());
        switchViews(false);

        // Inventory variant "M" (any case) hides both the notes and the cost center fields.
        contentView.notesLayout.setVisibility(ContextInventory.getInventoryVariant().equalsIgnoreCase("M") ? View.GONE : View.VISIBLE);
        contentView.costCenterLayout.setVisibility(ContextInventory.getInventoryVariant().equalsIgnoreCase("M") ? View.GONE : View.VISIBLE);

        contentView.saveSelect.setOnClickListener(v -> onSaveSelect());
        contentView.cancel.setOnClickListener(v -> onBackPressed());

        setContentView(contentView.getRoot());

        setTitle(ContextInventory.getInventory().toString());

        // Runs off the main thread; results come back as messages to the dispatcher passed to the
        // runnable.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(dispatcher) {
            @Override
            public void run() {
                super.run();

                SQLiteDatabase writableDatabase = Database.getInstance().getWritableDatabase();
                writableDatabase.beginTransaction();

                try {
                    ContextDocument.createEmptyDocument(writableDatabase,
                            ContextDocument.getDestinationDocument(),
                            getString(R.string.document_creation_failure));

                    // Only this call makes endTransaction commit; an exception skips it, so the
                    // finally block rolls the creation back.
                    writableDatabase.setTransactionSuccessful();
                    sendMessage(actionStartActivity);
                } catch (Exception e) {
                    sendMessage(actionOnFailureExit, e.getMessage());
                } finally {
                    writableDatabase.endTransaction();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Does not call super; finish comes from the finally block, so the activity closes with
        // RESULT_CANCELED even if the deletion fails.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(dispatcher) {
            @Override
            public void run() {
                super.run();

                SQLiteDatabase writableDatabase = Database.getInstance().getWritableDatabase();
                writableDatabase.beginTransaction();

                try {
                    DocumentModel destinationDocument = ContextDocument.getDestinationDocument();
                    // A deletion count of 0 counts as failure; the exception is only printed and
                    // the transaction is rolled back.
                    if (destinationDocument.deleteCascade(writableDatabase) == 0) {
                        throw new Exception(context.getString(R.string.document_deletion_failure));
                    }

                    writableDatabase.setTransactionSuccessful();

                } catch (Exception e){
                    e.printStackTrace();

                } finally {
                    writableDatabase.endTransaction();

                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Routes the hardware back key through the same delete-and-cancel path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Runs on the main thread once the empty document exists; docNumber shows the document date
     * formatted by PwskUtils.
     */
    private void startDocumentActivity() {
        contentView.docNumber.setText(PwskUtils.millisecondsToDateTimeString(ContextDocument.getDestinationDocument().getDate()));

        contentView.notesInput.setText(ContextDocument.getDestinationDocument().getNote());

        SharedFunctions.setupDictionaryView(true,
                new LocationCursorAdapter(context),
                contentView.locationLayout, contentView.locationInput);

        // The cost center picker is enabled only when the cost_centers table has at least one row.
        SharedFunctions.setupDictionaryView(
                !Database.isEmpty("select * from cost_centers", null),
                new CostCenterCursorAdapter(context),
                contentView.costCenterLayout, contentView.costCenterInput);
    }

    /**
     *
     * This will try to match the location name to the database. If the location was not found,
     * then either open the screen for adding it (when the user may create locations) or show an error.
     *
     * @return true if the location matched the database, or is empty and an empty location is allowed.
     */
    private boolean isLocationCorrect() {
        // Clears an earlier error so that only the result of this check is shown.
        contentView.locationLayout.setError(null);

        String locationName = PwskUtils.toText(contentView.locationInput.getText());
        // An empty location is accepted, except in variant "I" (any case).
        if (locationName.isEmpty()) {
            /* Variant "I" doesn't accept an empty location. */
            if (ContextInventory.getInventoryVariant().equalsIgnoreCase("I")) {
                contentView.locationLayout.setError(getString(R.string.document_no_location_error));
                return false;
            }
            return true;
        }

        // Matches case-insensitively by comparing the lowercased input with the
        // loc_identity_lowercase column, e.g. "Hall B" matches "hall b".
        try (Cursor cursor = Database.getInstance().getReadableDatabase()
                .rawQuery("select * from locations where loc_identity_lowercase=?", new String[]{locationName.toLowerCase()}))
        {
            if (cursor != null && cursor.moveToFirst()) {
                return true; // Found the location!
            }

            // Returns false even after launching AddLocationActivity; the launcher's callback
            // writes the new name into the field, and the user has to press save again.
            if (ContextUser.getUser().isCreateLocation()) {
                startActivityForResult.launch(new Intent(context, AddLocationActivity.class)
                        .putExtra(AddLocationActivity.locationName, locationName));
            } else {
                contentView.locationLayout.setError(getString(R.string.document_no_location_error));
            }
        }

        return false;
    }

    /**
     * Does nothing when the location check fails; the error or the add-location screen has already
     * been shown.
     */
    private void onSaveSelect() {
        if (isLocationCorrect()) {
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(dispatcher) {
                @Override
                public void run() {
                    super.run();

                    SQLiteDatabase writableDatabase = Database.getInstance().getWritableDatabase();
                    writableDatabase.beginTransaction();

                    try {
                        DocumentModel destinationDocument = ContextDocument.getDestinationDocument();

                        ContextDocument.updateHeaderFields(writableDatabase,
                                getString(R.string.document_data_no_change), destinationDocument,
                                null, PwskUtils.toText(contentView.locationInput.getText()),
                                null, PwskUtils.toText(contentView.costCenterInput.getText()),
                                null, PwskUtils.toText(contentView.notesInput.getText()));

                        // Only mode 2 builds the permanent item list, which may take long, so the
                        // progress view replaces the buttons first.
                        if (ContextInventory.getInventory().getMode() == 2) {
                            runOnUiThread(() -> switchViews(true));

                            ItemContext.buildDocumentItemsPermanentList(writableDatabase,
                                    destinationDocument, (progress) -> sendMessage(DocumentItemTransferToActivity.this.progress, progress),
                                    getString(R.string.document_items_creation_failure));
                        }

                        writableDatabase.setTransactionSuccessful();
                        // Sent before endTransaction commits; the handler only reads the in-memory
                        // destination document.
                        sendMessage(actionSaveAndFinish);

                    } catch (Exception e) {
                        // A failure in the header update or in the item building rolls back both,
                        // as they share one transaction.
                        sendMessage(actionOnFailure, e.getMessage());
                    } finally {
                        writableDatabase.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Registered as a field initializer so that registration happens before the activity is
     * started, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> startActivityForResult =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
                contentView.locationLayout.setError(null);

                if (result.getResultCode() == RESULT_OK) {
                    // On RESULT_OK the returned name is put into the location field; a missing
                    // result Intent leaves the field empty.
                    contentView.locationInput.setText(result.getData() != null
                            ? result.getData().getStringExtra(AddLocationActivity.locationName) : null);
                } else {
                    contentView.locationLayout.setError(getString(R.string.document_no_location_error));
                }
            });
}
