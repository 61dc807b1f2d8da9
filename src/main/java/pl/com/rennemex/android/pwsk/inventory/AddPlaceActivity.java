/*
 * Lets the user add a new place (name and optional barcode) and hands it back to the calling
 * screen. onCreate builds the view, pre-fills the name from EXTRA_PLACE_NAME and wires the
 * buttons. Saving validates the name and then inserts a PlaceModel synchronously on the UI thread.
 * Success returns RESULT_OK with the place's text in EXTRA_PLACE_NAME. Back and home return
 * RESULT_CANCELED.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.PlaceBinding;
import pl.com.rennemex.android.pwsk.inventory.model.PlaceModel;

public class AddPlaceActivity extends PwskBaseActivity {

    private static final String TAG = AddPlaceActivity.class.getSimpleName();

    private PlaceBinding binding;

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
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed(Activity.RESULT_CANCELED, null);
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            binding = PlaceBinding.inflate(getLayoutInflater());
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
            setContentView(binding.getRoot());
            binding.actionPlaceSave.setOnClickListener(view -> onSave());
            // The cancel button finishes without calling setResult, so the caller gets the
            // Activity default result, RESULT_CANCELED, with no data.
            binding.actionPlaceCancel.setOnClickListener(view -> finish());
            // Clears an error left by a failed save when the user returns to the name field.
            binding.placeNameInput.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    binding.placeNameLayout.setError(null);
                }
            });
            binding.placeNameInput.setText(intent.getStringExtra(InventoryConstant.EXTRA_PLACE_NAME));
        } else {
            // Without a launching intent the activity finishes at once, returning an empty place
            // name.
            onMyBackPressed(Activity.RESULT_CANCELED, new Intent().putExtra(InventoryConstant.EXTRA_PLACE_NAME, ""));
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

    private void onSave() {
        // A previous error is cleared first, so a successful retry leaves no stale message behind.
        binding.placeNameLayout.setError(null);
        String description = PwskUtils.toText(binding.placeNameInput.getText());
        if (description.isEmpty()) {
            binding.placeNameLayout.setError(getString(R.string.data_value_missing));
            return;
        }
        PlaceModel m = new PlaceModel();
        m.setDescription(description);
        m.setBarcode(PwskUtils.toText(binding.placeBarcodeInput.getText()));
        // The insert runs directly on the UI thread with no explicit transaction; -1 marks
        // failure, which is shown on the name field while the activity stays open.
        long ref = m.insert(Database.getWritable(), true);
        if (ref == -1L)
            binding.placeNameLayout.setError(getString(R.string.document_place_add_error));
        else
            onMyBackPressed(Activity.RESULT_OK, new Intent().putExtra(InventoryConstant.EXTRA_PLACE_NAME, m.toString()));
    }

}
