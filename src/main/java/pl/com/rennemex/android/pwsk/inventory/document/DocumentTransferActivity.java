/*
 * Lets the user create a new destination document for a stocktaking inventory (variant "I"), give
 * it a location, cost center and notes, then save it or back out and delete it. onCreate inserts
 * the document on a background executor, and the main-looper handler reacts to the codes it sends:
 * 1155 fills the form, while 1152 shows the error and takes the back path. Saving checks the
 * location on the UI thread, then updates the document in the background; 1154 returns its
 * reference and finishes, and 1151 restores the buttons and shows the error. The destination
 * document in ContextDocument is shared by all these steps. The isAdapterRefreshing flag blocks
 * back while a save runs.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.AddLocationActivity;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.InventoryConstant;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.adapter.CostCenterCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.LocationCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentTransferBinding;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public class DocumentTransferActivity extends PwskBaseActivity {

    /**
     * Tracer
     */
    private static final String TAG = DocumentTransferActivity.class.getSimpleName();

    /**
     * Document reference
     */
    public static final String DOC_PWSK_REF = DocumentTransferActivity.class.getSimpleName() + ".document.pwskRef";

    /**
     * Application context
     */
    private Context context;

    /**
     * View binding
     */
    private DocumentTransferBinding binding;

    /**
     * Flag set up when recording or fetching data
     */
    private boolean isAdapterRefreshing = false;

    /**
     * Activity for location result launcher
     */
    private final ActivityResultLauncher<Intent> startActivityForLocation =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // The error is cleared first, so an earlier location error does not stay
                        // once the location screen returns.
                        binding.locationLayout.setError(null);
                        // On success the returned name replaces the typed text, or empties it when
                        // no data came back. It is not checked here; the user has to press save
                        // again.
                        if (result.getResultCode() == RESULT_OK) {
                            binding.locationInput.setText(result.getData() != null ? result.getData().getStringExtra(InventoryConstant.EXTRA_LOCATION_NAME) : null);
                        } else {
                            // Any other result code, such as a cancel, leaves the no-location
                            // error on the field.
                            binding.locationLayout.setError(getString(R.string.document_no_location_error));
                        }
                    });

    /**
     * Handles back operation by deleting the destination document
     */
    public void onMyBackPressed() {
        // The flag is true only between switchViews(true) in onSaveSelect and switchViews(false)
        // on message 1151, so back cannot delete the document while an update is in flight.
        if (!isAdapterRefreshing) {
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                public void run() {
                    super.run();
                    SQLiteDatabase db = Database.getWritable();
                    db.beginTransaction();
                    try {
                        // deleteCascade returns a count, and zero counts as failure. The exception
                        // skips setTransactionSuccessful, so the transaction is rolled back.
                        if (ContextDocument.getDestinationDocument().deleteCascade(db) == 0) {
                            throw new Exception(context.getString(R.string.document_deletion_failure));
                        }
                        db.setTransactionSuccessful();
                        sendMessage(1153);
                    } catch (Exception e) {
                        PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
                        // Nothing left to delete or deletion failed: close without trying again.
                        sendMessage(1153);
                    } finally {
                        // endTransaction commits only if setTransactionSuccessful was reached;
                        // otherwise it rolls back.
                        db.endTransaction();
                    }
                }
            });
        }
    }

    /**
     * Create activity
     *
     * @param savedInstanceState instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only stocktaking
        if (ContextInventory.getInventoryVariant().equalsIgnoreCase("I")) {
            // The callback is enabled from the start, so back never finishes the activity
            // directly; it always goes through the delete path.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onMyBackPressed();
                }
            });

            // This context is used later for toasts, the dictionary adapters and the intent that
            // starts AddLocationActivity.
            context = this;

            // Create screen
            setTitle(ContextInventory.getInventory().toString());
            binding = DocumentTransferBinding.inflate(getLayoutInflater());
            binding.saveSelect.setOnClickListener(v -> onSaveSelect());
            binding.cancel.setOnClickListener(v -> onMyBackPressed());
            // The form starts with the actions shown and the flag false, so back works while the
            // document is still being created.
            switchViews(false);
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
            setContentView(binding.getRoot());

            // Create new document
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                public void run() {
                    super.run();
                    SQLiteDatabase db = Database.getWritable();
                    db.beginTransaction();
                    try {
                        // The destination document is cleared and tied to the current inventory
                        // before insert. Insert returns -1 on failure, which ends in message 1152.
                        ContextDocument.getDestinationDocument().clear();
                        ContextDocument.getDestinationDocument().setInventoryRef(ContextInventory.getInventory().getPwskRef());
                        if (ContextDocument.getDestinationDocument().insert(db, true) == -1) {
                            throw new Exception(getString(R.string.document_creation_failure));
                        }
                        db.setTransactionSuccessful();
                        // The form can be filled only on the main thread, so the handler does it
                        // when 1155 arrives.
                        sendMessage(1155);
                    } catch (Exception e) {
                        sendMessage(1152, PwskUtils.getExceptionMessage(e));
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        } else {
            // For other variants the activity closes at once, without a layout or a document.
            finish();
        }
    }

    /**
     * Treats the home (up) button like the back operation
     *
     * @param item menu item
     * @return true when handled here
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back: it deletes the document and closes.
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows progress when true, actions otherwise
     *
     * @param isLoading flag
     */
    private void switchViews(boolean isLoading) {
        // The flag and the visibility always change together, so a hidden action bar means back is
        // blocked.
        isAdapterRefreshing = isLoading;
        binding.action.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        binding.progress.progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Handler
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        /**
         * Handle message here
         *
         * @param msg message
         */
        @Override
        public void handleMessage(Message msg) {

            // Prepare objects
            String data = msg.obj instanceof String ? (String) msg.obj : "";

            // Handle
            switch (msg.what) {
                case 1155: {
                    startDocumentActivity();
                    break;
                }
                case 1151: {
                    // The handler already runs on the main looper, so this call runs switchViews
                    // at once.
                    runOnUiThread(() -> switchViews(false));
                    if (!data.isEmpty()) {
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 1154: {
                    // The caller gets the saved document's reference under DOC_PWSK_REF.
                    setResult(RESULT_OK, new Intent().putExtra(DOC_PWSK_REF, ContextDocument.getDestinationDocument().getPwskRef()));
                    finish();
                    break;
                }
                case 1152: {
                    if (!data.isEmpty()) {
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                    }
                    // Creation failed, so the back path tries to delete whatever was inserted. If
                    // nothing was, deleteCascade returns zero, the failure is logged and the
                    // activity still finishes.
                    onMyBackPressed();
                    break;
                }
                case 1153: {
                    finish();
                    break;
                }
                default: {
                    // Unknown codes go to Handler's default handling.
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    };

    /**
     * Fills the document view
     */
    private void startDocumentActivity() {

        // Update view
        binding.docNumber.setText(PwskUtils.millisecondsToDateTimeString(ContextDocument.getDestinationDocument().getDate()));
        binding.notesInput.setText(ContextDocument.getDestinationDocument().getNote());

        // Location
        InventoryUtils.setupDictionaryView(true, new LocationCursorAdapter(context), binding.locationLayout, binding.locationInput);

        // Cost center
        InventoryUtils.setupDictionaryView(!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from cost_centers", null),
                new CostCenterCursorAdapter(context), binding.costCenterLayout, binding.costCenterInput);
    }

    /**
     * Checks location correctness
     */
    private boolean isLocationCorrect() {
        // The error is reset so that only the result of this check is shown.
        binding.locationLayout.setError(null);
        String location = PwskUtils.toText(binding.locationInput.getText());
        // Empty text sets an error and falls through to return false.
        if (location.isEmpty()) {
            binding.locationLayout.setError(getString(R.string.document_no_location_error));
        } else {
            // The location is looked up in lower case, the same form that onSaveSelect stores.
            ContextDocument.LocationValidator locationValidationResult = ContextDocument.validateLocation(location.toLowerCase());
            if (locationValidationResult.found()) {
                if (!locationValidationResult.valid()) {
                    // A found but invalid location with no branch name gets the generic error.
                    // With a branch name, the message names the branch the location belongs to.
                    if (locationValidationResult.locationBranchName().isEmpty()) {
                        binding.locationLayout.setError(getString(R.string.document_no_location_error));
                    } else {
                        binding.locationLayout.setError(getString(R.string.tool_exists_outside_inventory_branch, locationValidationResult.locationBranchName()));
                    }
                }
                // A found location decides the result: true only when valid.
                return locationValidationResult.valid();
            } else {
                // An unknown location opens AddLocationActivity with the typed name when the user
                // may create locations. The method still returns false, so the save waits until
                // the user presses it again.
                if (ContextUser.canCreateLocation()) {
                    startActivityForLocation.launch(new Intent(context, AddLocationActivity.class).putExtra(InventoryConstant.EXTRA_LOCATION_NAME, location));
                } else {
                    binding.locationLayout.setError(getString(R.string.document_no_location_error));
                }
            }
        }
        // This is reached for empty, unknown or not-creatable locations, and saving does not
        // start.
        return false;
    }

    /**
     * Validates location and saves the document
     */
    private void onSaveSelect() {
        // An incorrect location leaves the screen as it is, with the error shown on the field.
        if (isLocationCorrect()) {
            // The progress view is shown and back is blocked before the background update starts.
            switchViews(true);
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                public void run() {
                    super.run();
                    SQLiteDatabase db = Database.getWritable();
                    db.beginTransaction();
                    try {

                        // Transfer only location, cost center and notes
                        DocumentModel documentModel = ContextDocument.getDestinationDocument();
                        // Only the location (in lower case), cost center and notes are passed in;
                        // the other arguments are null.
                        ContextDocument.setupDocument(null, db, documentModel, PwskUtils.toText(binding.locationInput.getText()).toLowerCase(),
                                PwskUtils.toText(binding.costCenterInput.getText()), null, null, null, PwskUtils.toText(binding.notesInput.getText()), getString(R.string.document_data_no_change));
                        // Zero updated rows throws the no-change message, which reaches the user
                        // through 1151 together with the restored buttons.
                        if (documentModel.update(db, true) == 0) {
                            throw new Exception(getString(R.string.document_data_no_change));
                        }

                        // Done
                        db.setTransactionSuccessful();
                        // The handler sets the result and finishes only after the commit
                        // succeeded.
                        sendMessage(1154);

                    } catch (Exception e) {
                        sendMessage(1151, PwskUtils.getExceptionMessage(e));
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }
    }
}
