/*
 * Builds the header of a new destination document (ContextDocument.getDestinationDocument()) and
 * returns its reference to the caller. On start, a worker creates an empty document in a
 * transaction: success posts actionStartActivity so the main-thread handler fills the form, and
 * failure posts actionOnFailureExit, which leads into back handling. Save first validates the
 * location, possibly detouring through AddLocationActivity. A worker then writes the header
 * fields, and in inventory mode 2 the item list, in one transaction before actionSaveAndFinish
 * returns RESULT_OK with DOC_PWSK_REF. Back deletes the document with its dependents and finishes
 * with RESULT_CANCELED.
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
import pl.com.rennemex.android.pwsk.inventory.ContextItem;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.SharedFunctions;
import pl.com.rennemex.android.pwsk.inventory.adapter.CostCenterCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.LocationCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentHeaderBinding;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public class DocumentHeaderActivity extends AppCompatActivity {

    private final static String TAG = "DocumentHeaderActivity";

    /**
     * Extra key for the created document's reference in the RESULT_OK intent;
     * DocumentChooserActivity reads it with a 0L default.
     */
    public static final String DOC_PWSK_REF = TAG + ".document.pwskRef";

    private Context context;
    private DocumentHeaderBinding contentView;

    /**
     * Shows either the action buttons or the progress area. Progress is switched on while
     * permanent tools are added, and the buttons come back after a failed save.
     */
    private void switchViews(boolean inProgress) {

        contentView.action.setVisibility(inProgress ? View.GONE : View.VISIBLE);
        contentView.progress.setVisibility(inProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        contentView = DocumentHeaderBinding.inflate(getLayoutInflater());
        switchViews(false);

        // For variant "M", in any letter case, the notes and cost-center fields are hidden, but
        // onSaveSelect still reads and saves their inputs.
        contentView.notesLayout.setVisibility(ContextInventory.getInventoryVariant().equalsIgnoreCase("M") ? View.GONE : View.VISIBLE);
        contentView.costCenterLayout.setVisibility(ContextInventory.getInventoryVariant().equalsIgnoreCase("M") ? View.GONE : View.VISIBLE);

        contentView.saveSelect.setOnClickListener(v -> onSaveSelect());
        contentView.cancel.setOnClickListener(v -> onBackPressed());

        setContentView(contentView.getRoot());
        setTitle(ContextInventory.getInventory().toString());

        // The form is not filled here. The handler's actionStartActivity branch does that only
        // after the empty document is committed, so the date and note shown come from the stored
        // document. On failure, actionOnFailureExit toasts the message and goes through
        // onBackPressed.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(dispatcher) {

            @Override
            public void run() {
                super.run();

                final SQLiteDatabase db = Database.getInstance().getWritableDatabase();

                db.beginTransaction();

                try {
                    ContextDocument.createEmptyDocument(
                            db,
                            ContextDocument.getDestinationDocument(),
                            getString(R.string.document_creation_failure)
                    );

                    db.setTransactionSuccessful();

                    sendMessage(actionStartActivity);

                } catch (Exception e) {

                    sendMessage(actionOnFailureExit, e.getMessage());

                } finally {

                    db.endTransaction();
                }
            }
        });
    }

    /**
     * Runs for cancel, home, hardware back and failed creation. deleteCascade removes the
     * destination document, and a count of zero deleted rows is turned into an exception so the
     * transaction rolls back; the exception is only printed. In every case, finally ends the
     * transaction, sets RESULT_CANCELED and finishes.
     */
    @Override
    public void onBackPressed() {

        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(dispatcher) {

            @Override
            public void run() {
                super.run();

                final SQLiteDatabase db = Database.getInstance().getWritableDatabase();

                db.beginTransaction();

                try {
                    final int n = ContextDocument.getDestinationDocument().deleteCascade(db);

                    if (n == 0) {

                        throw new Exception(context.getString(R.string.document_deletion_failure));
                    }

                    db.setTransactionSuccessful();

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    db.endTransaction();

                    setResult(RESULT_CANCELED);

                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ) {

            onBackPressed();

            return true;

        } else return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

            return true;

        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Message codes for the dispatcher. progress carries display text in msg.obj, and the two
     * failure codes carry the exception message.
     */
    private final int progress = 2210;

    private final int actionStartActivity = 2220;

    private final int actionSaveAndFinish = 2225;

    private final int actionOnFailureExit = 2228;

    private final int actionOnFailure = 2229;

    private final Handler dispatcher = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            // A non-string payload becomes an empty string, which sets a blank progress text and
            // suppresses the failure toasts.
            String message = msg.obj instanceof String ? (String) msg.obj : "";

            switch (msg.what) {
                case progress:

                    contentView.progressMessage.setText(message);

                    break;
                case actionStartActivity:

                    startDocumentActivity();

                    break;
                case actionSaveAndFinish:

                    // The reference is read from the same destination document whose header the
                    // save worker just wrote.
                    setResult(
                            RESULT_OK,
                            new Intent().putExtra(
                                    DOC_PWSK_REF,
                                    ContextDocument.getDestinationDocument().getPwskRef()
                            )
                    );

                    finish();

                    break;
                case actionOnFailureExit:

                    if (!message.isEmpty()) {

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    // A failed creation still attempts the cascade delete and finishes cancelled
                    // through onBackPressed.
                    onBackPressed();

                    break;
                case actionOnFailure:

                    // Brings the action buttons back after they were hidden during permanent-tool
                    // creation, so the user can retry; the save transaction was not marked
                    // successful and so was rolled back.
                    runOnUiThread(() -> switchViews(false));

                    if (!message.isEmpty()) {

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private void startDocumentActivity() {

        // The document's date, formatted by PwskUtils.millisecondsToDateTimeString, is shown in
        // the number field.
        contentView.docNumber.setText(PwskUtils.millisecondsToDateTimeString(ContextDocument.getDestinationDocument().getDate()));
        contentView.notesInput.setText(ContextDocument.getDestinationDocument().getNote());

        SharedFunctions.setupDictionaryView(true, new LocationCursorAdapter(context), contentView.locationLayout, contentView.locationInput);
        // The first argument is always true for the location lookup, but for the cost-center
        // lookup it is true only when the cost_centers table has rows.
        SharedFunctions.setupDictionaryView(!Database.isEmpty("select * from cost_centers", null), new CostCenterCursorAdapter(context), contentView.costCenterLayout, contentView.costCenterInput);
    }

    /**
     * Handles AddLocationActivity's result: any earlier error is cleared first. RESULT_OK puts the
     * returned name, or null when no data came back, into the location input; any other result
     * marks the location as missing. Save is not resumed here, so the user must press it again.
     */
    private final ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                contentView.locationLayout.setError(null);

                if (result.getResultCode() == RESULT_OK) {

                    contentView.locationInput.setText(
                            result.getData() == null
                                    ? null
                                    : result.getData().getStringExtra(AddLocationActivity.locationName)
                    );

                } else contentView.locationLayout.setError(getString(R.string.document_no_location_error));
            }
    );

    /**
     * Returns true when the location is acceptable. An empty value is allowed except for variant
     * "I", and a non-empty value must match loc_identity_lowercase after lowercasing, so "Hall A"
     * matches a row holding "hall a". An unknown name opens AddLocationActivity when the user may
     * create locations, otherwise it shows an error; either way the result is false. The cursor is
     * closed by try-with-resources.
     */
    private boolean isLocationCorrect() {

        contentView.locationLayout.setError(null);

        final String location = PwskUtils.toText(contentView.locationInput.getText());

        if (location.isEmpty()) {

            if (ContextInventory.getInventoryVariant().equalsIgnoreCase("I")) {

                contentView.locationLayout.setError(getString(R.string.document_no_location_error));

                return false;
            }

        } else {

            final SQLiteDatabase db = Database.getInstance().getReadableDatabase();
            final String sql = "select * from locations where loc_identity_lowercase=?";

            try (
                    Cursor cursor = db.rawQuery(sql, new String[] { location.toLowerCase() })
            ) {
                if (cursor == null || !cursor.moveToFirst()) {

                    if (ContextUser.getUser().isCreateLocation()) {

                        startActivityForResult.launch(
                                new Intent(context, AddLocationActivity.class)
                                        .putExtra(AddLocationActivity.locationName, location)
                        );

                    } else contentView.locationLayout.setError(getString(R.string.document_no_location_error));

                    return false;
                }
            }
        }

        return true;
    }

    private void onSaveSelect() {

        // Stops before any write when the location check fails.
        if (!isLocationCorrect()) return;

        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(dispatcher) {

            @Override
            public void run() {
                super.run();

                final SQLiteDatabase db = Database.getInstance().getWritableDatabase();

                db.beginTransaction();

                // The header update and item generation share one transaction, so a failure in
                // either leaves neither committed. The null arguments fill the parameters between
                // the three text values.
                try {
                    final DocumentModel document = ContextDocument.getDestinationDocument();

                    ContextDocument.updateHeaderFields(
                            db,
                            getString(R.string.document_data_no_change),
                            document,
                            null,
                            PwskUtils.toText(contentView.locationInput.getText()),
                            null,
                            PwskUtils.toText(contentView.costCenterInput.getText()),
                            null,
                            PwskUtils.toText(contentView.notesInput.getText())
                    );

                    // Mode 2 also adds the permanent tools as items. The worker hides the buttons
                    // through runOnUiThread and forwards each progress text to the handler's
                    // progress case.
                    if (ContextInventory.getInventory().getMode() == 2) {

                        runOnUiThread(() -> switchViews(true));

                        ContextItem.updateDocumentItemsListByPermanentTools(
                                db,
                                getString(R.string.document_items_creation_failure),
                                document,
                                msg -> sendMessage(progress, msg)
                        );
                    }

                    db.setTransactionSuccessful();

                    // Posted after the transaction is marked successful; the handler then returns
                    // the reference and finishes.
                    sendMessage(actionSaveAndFinish);

                } catch (Exception e) {

                    sendMessage(actionOnFailure, e.getMessage());

                } finally {

                    db.endTransaction();
                }
            }
        });
    }
}
