/*
 * Lets the user add a new location (name, optional code and barcode) and returns it to the calling
 * screen. Name and code-uniqueness checks run on the UI thread. The insert then runs on a
 * background executor inside one database transaction, together with an optional update of the
 * current inventory's location list. Success finishes with RESULT_OK and the location's text in
 * EXTRA_LOCATION_NAME. Back, home and cancel finish with RESULT_CANCELED and no data.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.LocationBinding;
import pl.com.rennemex.android.pwsk.inventory.model.InventoryModel;
import pl.com.rennemex.android.pwsk.inventory.model.LocationModel;

public class AddLocationActivity extends PwskBaseActivity {

    private static final String TAG = AddLocationActivity.class.getSimpleName();

    /**
     * Action codes passed to onAction by the two buttons; any value other than ON_SAVE is treated
     * as cancel.
     */
    private final int ON_SAVE = 1;
    private final int ON_CANCEL = 2;

    private LocationBinding binding;

    /**
     * Every exit path goes through here; the data intent is attached only when non-null, so cancel
     * paths set just the result code.
     */
    private void onMyBackPressed(int resultCode, Intent data) {
        if (data == null) {
            setResult(resultCode);
        } else {
            setResult(resultCode, data);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // System back is routed to the same cancel result as the home and cancel actions.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed(Activity.RESULT_CANCELED, null);
            }
        });
        Intent intent = getIntent();
        // Without a launching intent no layout is inflated, and the activity finishes at once with
        // an empty name extra.
        if (intent != null) {
            binding = LocationBinding.inflate(getLayoutInflater());
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
            setContentView(binding.getRoot());
            binding.actionLocationSave.setOnClickListener(
                    view -> onAction(ON_SAVE)
            );
            binding.actionLocationCancel.setOnClickListener(
                    view -> onAction(ON_CANCEL)
            );
            // Clearing the error on focus removes a message left by a failed save once the user
            // returns to that field.
            binding.locCodeInput.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus)
                    binding.locCodeLayout.setError(null);
            });
            binding.locNameInput.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus)
                    binding.locNameLayout.setError(null);
            });
            binding.locNameInput.setText(intent.getStringExtra(InventoryConstant.EXTRA_LOCATION_NAME));
        } else {
            onMyBackPressed(Activity.RESULT_CANCELED, new Intent().putExtra(InventoryConstant.EXTRA_LOCATION_NAME, ""));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home) {
            onMyBackPressed(Activity.RESULT_CANCELED, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onAction(int menuAction) {
        if (menuAction == ON_SAVE) {
            // The name is required; an empty value marks the name field and stops before any
            // database access.
            String description = PwskUtils.toText(binding.locNameInput.getText());
            if (description.isEmpty()) {
                binding.locNameLayout.setError(getString(R.string.data_value_missing));
                return;
            }
            String code = PwskUtils.toText(binding.locCodeInput.getText());
            String barcode = PwskUtils.toText(binding.locBarcodeInput.getText());
            // Code uniqueness is checked only when a code was given; both sides are lowercased, so
            // "A1" collides with an existing "a1".
            if (!code.isEmpty()) {
                SQLAccess sql = new SQLAccess(Database.getReadable());
                if (!sql.isQueryEmpty("select * from locations where lower(loc_code_lowercase)=?", new String[]{code.toLowerCase()})) {
                    binding.locCodeLayout.setError(getString(R.string.document_location_add_error));
                    return;
                }
            }
            // Each save gets its own single-thread executor; errors found there are posted back
            // with runOnUiThread because views may only be touched on the UI thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new PwskHandlerRunnable(null) {

                @Override
                public void run() {
                    super.run();
                    LocationModel locationModel = new LocationModel();
                    SQLiteDatabase db = Database.getWritable();
                    // Insert and inventory update commit together: any early return or exception
                    // skips setTransactionSuccessful, so endTransaction in finally rolls both
                    // back.
                    db.beginTransaction();
                    try {
                        // A branch reference is set only when isAllBranchesZero reports that not
                        // all branches are zero; otherwise the model keeps its default branch.
                        if (!LocationModel.isAllBranchesZero(db))
                            locationModel.setBranchPWSKRef(ContextInventory.getFirstBranch());
                        locationModel.setCode(code);
                        locationModel.setDescription(description);
                        locationModel.setBarcode(barcode);
                        long ref = locationModel.insert(db, true);
                        // A returned ref of -1 means the insert failed; the error is shown on the
                        // code field and the transaction is rolled back.
                        if (ref == -1L) {
                            AddLocationActivity.this.runOnUiThread(() -> binding.locCodeLayout.setError(getString(R.string.document_location_add_error)));
                            return;
                        } else {
                            InventoryModel inventory = ContextInventory.getInventory();
                            // The new ref is appended only when the inventory already lists
                            // location refs, e.g. refs [5, 7] and new ref 12 give [5, 7, 12]; an
                            // empty list is left untouched.
                            if (inventory.getLocationRefs().length() > 0) {
                                inventory.setLocationRefs(inventory.getLocationRefs().put(ref));
                                // Zero rows updated is reported as an error; otherwise the cached
                                // inventory is reloaded (resetting it from itself would clear it).
                                if (inventory.updateLocationRefs(db) == 0) {
                                    AddLocationActivity.this.runOnUiThread(() -> binding.locCodeLayout.setError(getString(R.string.document_location_add_error)));
                                    return;
                                } else
                                    ContextInventory.resetInventory(new InventoryModel(inventory.getPwskRef()));
                            }
                        }
                        db.setTransactionSuccessful();
                        // Runs after the transaction is marked successful, since the new row can
                        // change the all-branches-zero state that LocationModel keeps.
                        LocationModel.resetAllBranchesAreZero();
                        // The caller receives the location's toString text as its name.
                        onMyBackPressed(Activity.RESULT_OK, new Intent().putExtra(InventoryConstant.EXTRA_LOCATION_NAME, locationModel.toString()));
                    } catch (Exception ex) {
                        PwskTracer.logDebug(TAG, ex.toString());
                        AddLocationActivity.this.runOnUiThread(() -> binding.locCodeLayout.setError(PwskUtils.getExceptionMessage(ex)));
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        } else {
            // ON_CANCEL, or any other action code, ends with RESULT_CANCELED.
            onMyBackPressed(Activity.RESULT_CANCELED, null);
        }
    }
}
