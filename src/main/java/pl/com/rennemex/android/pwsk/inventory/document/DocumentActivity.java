/*
 * Lets the user edit the header of the current inventory document held in ContextDocument:
 * location, cost center, contractor, place, order and notes. Which fields show depends on the
 * inventory variant and on which dictionary tables hold rows. When the document has no reference
 * yet, onCreate inserts a new one on a worker thread and posts 1104 to the main-thread handler,
 * which then fills the form through startDocumentActivity; otherwise the form is filled at once.
 * The save and items buttons validate the inputs, write the document in a transaction on a worker
 * thread and post a message code that the handler turns into finishing or opening the items
 * screen. Back offers to delete the document together with its dependants.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.AddLocationActivity;
import pl.com.rennemex.android.pwsk.inventory.AddPlaceActivity;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextDocumentItems;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.InventoryConstant;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.adapter.ContractorCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.CostCenterCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.LocationCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.OrderCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.PlaceCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentMainBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ContractorModel;
import pl.com.rennemex.android.pwsk.inventory.model.CostCenterModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;
import pl.com.rennemex.android.pwsk.inventory.model.LocationModel;
import pl.com.rennemex.android.pwsk.inventory.model.OrderModel;
import pl.com.rennemex.android.pwsk.inventory.model.PlaceModel;

public class DocumentActivity extends PwskBaseActivity {

    /**
     * Passed as the tag argument to every SQLAccess query made here.
     */
    private static final String TAG = DocumentActivity.class.getSimpleName();

    private DocumentMainBinding binding;
    /**
     * Set to this in onCreate; the handler and its callbacks use it to build intents, because
     * inside the Handler subclass this refers to the handler.
     */
    private Context context;
    /**
     * Holds the most recently shown alert, whether from onMyBackPressed or info, so onPause can
     * dismiss it.
     */
    private AlertDialog dialog;

    /**
     * True while the save or items work runs, as set through switchViews; onMyBackPressed does
     * nothing while it is true, so the document cannot be deleted in the middle of a save.
     */
    private boolean isAdapterRefreshing = false;

    /**
     * The launchers are registered here because the fields are final and AndroidX requires
     * registration before the activity reaches STARTED.
     */
    public DocumentActivity() {
        super();

        // After the items screen returns, the item count is read again, so the dictionary fields
        // lock or unlock to match what the user did there.
        startActivityItems = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> setLayoutsEnableState(ContextDocument.getItemsCount(Database.getReadable())));

        // When the add-location screen returns without data, the input is set to null and cleared;
        // with data it gets the new location's name, ready for the next save press.
        startActivityLocation = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    binding.locationLayout.setError(null);
                    binding.locationInput.setText((result.getData() != null) ?
                            result.getData().getStringExtra(InventoryConstant.EXTRA_LOCATION_NAME) : null);
                });

        // Same handling as for location: a returned place name fills the input, and no data clears
        // it.
        startActivityPlace = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    binding.placeLayout.setError(null);
                    binding.placeInput.setText((result.getData() != null) ?
                            result.getData().getStringExtra(InventoryConstant.EXTRA_PLACE_NAME) : null);
                });
    }

    /**
     * Shared by the system back button and the toolbar home button, and also reached from the OK
     * of a failed-creation dialog.
     */
    public void onMyBackPressed() {
        if (!isAdapterRefreshing) {
            // The cancelled result is set before asking, so leaving without confirming the
            // deletion reports RESULT_CANCELED; only a confirmed deletion switches it to
            // RESULT_OK.
            setResult(RESULT_CANCELED);

            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(R.string.warning_title)
                    .setIcon(R.drawable.ic_warning)
                    .setMessage(R.string.document_deletion_warning)
                    .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes, (dl, idx) -> {
                        // The cascade delete writes to the database, so it runs on its own thread,
                        // which also sets the result and finishes the activity once the delete
                        // returns. Choosing No just closes the dialog and leaves the document as
                        // it is.
                        final Thread deleteThread = new Thread(() -> {
                            // A document without a reference was never inserted, so there is
                            // nothing to delete and the activity simply closes.
                            if (!ContextDocument.getDocument().isNullPwskRef()) {
                                ContextDocument.getDocument().deleteCascade(Database.getWritable());
                            }
                            setResult(RESULT_OK);
                            finish();
                        });
                        deleteThread.start();
                    })
                    .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                    .show();
        }
    }

    /**
     * Swaps the form for the progress overlay and back, and keeps isAdapterRefreshing in step with
     * what is visible.
     */
    private void switchViews(boolean isLoading) {
        isAdapterRefreshing = isLoading;
        binding.userInterface.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        binding.progress.progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routes the system back gesture to the same deletion prompt the toolbar home button uses.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        context = this;

        setTitle(ContextInventory.getInventory().toString());

        binding = DocumentMainBinding.inflate(getLayoutInflater());

        // Starts with the form visible and the busy flag cleared, before any background work can
        // set it.
        switchViews(false);

        final SQLiteDatabase db = Database.getReadable();
        final SQLAccess sqlAccess = new SQLAccess(db);

        // The visibility chosen here drives two later steps: startDocumentActivity attaches
        // dictionary adapters only to visible layouts, and isLocationCorrect fills a fixed
        // placeholder when the location layout is GONE.
        switch (ContextInventory.getInventoryVariant()) {
            case "M":
                binding.locationLayout.setHint(R.string.document_w_location_label);
                // In variant M only locations with a non-zero branch count. With none, the field
                // is hidden and a toast warns; with exactly one, it is hidden and save writes
                // LocationModel(-1L); with two or more, the user picks.
                final int locations = sqlAccess.countQueryRows(TAG, "select * from locations where (loc_branch<>0)", null);
                switch (locations) {
                    case 0:
                        binding.locationLayout.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.document_location_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        binding.locationLayout.setVisibility(View.GONE);
                        break;
                    default:
                        binding.locationLayout.setVisibility(View.VISIBLE);
                }
                binding.costCenterLayout.setVisibility(View.GONE);
                binding.contractorLayout.setVisibility(View.GONE);
                binding.placeLayout.setVisibility(View.GONE);
                binding.orderLayout.setVisibility(View.GONE);
                binding.notesLayout.setVisibility(View.GONE);

                break;
            // Variant U counts branchless locations with the same 0/1/many rule. The contractor
            // field is always shown because isContractorCorrect requires it, while cost center,
            // place and order appear only if their tables have rows.
            case "U":
                binding.locationLayout.setHint(R.string.document_u_location_label);
                final int branchless = sqlAccess.countQueryRows(TAG, "select * from locations where (loc_branch=0)", null);
                switch (branchless) {
                    case 0:
                        binding.locationLayout.setVisibility(View.GONE);
                        Toast.makeText(this, R.string.document_location_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        binding.locationLayout.setVisibility(View.GONE);
                        break;
                    default:
                        binding.locationLayout.setVisibility(View.VISIBLE);
                }
                binding.contractorLayout.setVisibility(View.VISIBLE);
                binding.costCenterLayout.setVisibility(
                        sqlAccess.isQueryEmpty("select * from cost_centers", null) ? View.GONE : View.VISIBLE);
                binding.placeLayout.setVisibility(
                        sqlAccess.isQueryEmpty("select * from places", null) ? View.GONE : View.VISIBLE);
                binding.orderLayout.setVisibility(
                        sqlAccess.isQueryEmpty("select * from orders", null) ? View.GONE : View.VISIBLE);
                binding.notesLayout.setVisibility(View.VISIBLE);

                break;
            // Any other variant always shows location and notes, shows cost center only when
            // cost_centers has rows, and hides contractor, place and order.
            default:
                binding.locationLayout.setHint(R.string.document_i_location_label);
                binding.locationLayout.setVisibility(View.VISIBLE);
                binding.costCenterLayout.setVisibility(
                        sqlAccess.isQueryEmpty("select * from cost_centers", null) ? View.GONE : View.VISIBLE);
                binding.contractorLayout.setVisibility(View.GONE);
                binding.placeLayout.setVisibility(View.GONE);
                binding.orderLayout.setVisibility(View.GONE);
                binding.notesLayout.setVisibility(View.VISIBLE);

                break;
        }

        // The action code passed in is echoed back to the handler after a successful write: 1102
        // finishes the activity, 1103 opens the items screen.
        binding.save.setOnClickListener(v -> onAction(1102));

        binding.items.setOnClickListener(v -> onAction(1103));

        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        // A missing reference means a new document. Inside one transaction it is cleared, linked
        // to the current inventory and inserted. An insert result of -1 throws, so
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        if (ContextDocument.getDocument().isNullPwskRef()) {
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                @Override
                public void run() {
                    super.run();

                    final SQLiteDatabase database = Database.getWritable();
                    database.beginTransaction();
                    try {
                        ContextDocument.getDocument().clear();
                        ContextDocument.getDocument().setInventoryRef(ContextInventory.getInventory().getPwskRef());

                        if (ContextDocument.getDocument().insert(database, true) == -1) {
                            throw new Exception(getString(R.string.document_creation_failure));
                        }

                        database.setTransactionSuccessful();

                        // 1104 makes the handler fill the form with the newly inserted document.
                        sendMessage(1104);
                    } catch (Exception e) {
                        // 1105 shows the error in a dialog whose OK leads to the deletion prompt,
                        // so the user is steered out of the screen.
                        sendMessage(1105, PwskUtils.getExceptionMessage(e));
                    } finally {
                        database.endTransaction();
                    }
                }
            });

        } else {
            // The document already exists, so the form is filled straight away with no database
            // write.
            startDocumentActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A dialog still showing when the activity pauses is dismissed, and the reference is
        // dropped either way.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) { // it is button on toolbar
            onMyBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * With a listener, the dialog cannot be cancelled, so the user must press OK and the listener
     * runs; with a null listener it can be dismissed freely.
     */
    private void info(String message, DialogInterface.OnClickListener listener) {
        dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setTitle(R.string.info_title)
                .setIcon(R.drawable.ic_info)
                .setMessage(message)
                .setCancelable(listener == null)
                .setNeutralButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Location, contractor, cost center, place and order can be edited only while the document has
     * no items, while notes stay editable. The button label carries the count, for example 3 items
     * gives "[3] " followed by the items label.
     */
    private void setLayoutsEnableState(int items) {
        final boolean enable = (items == 0);

        binding.locationLayout.setEnabled(enable);
        binding.contractorLayout.setEnabled(enable);
        binding.costCenterLayout.setEnabled(enable);
        binding.placeLayout.setEnabled(enable);
        binding.orderLayout.setEnabled(enable);

        final String itemsText = "[" + items + "] " + getString(R.string.action_document_items);
        binding.items.setText(itemsText);
    }

    /**
     * Fills the form from the current ContextDocument. It runs on the main thread either directly
     * from onCreate or from the 1104 message after a new document is inserted.
     */
    private void startDocumentActivity() {
        final DocumentModel document = ContextDocument.getDocument();
        setLayoutsEnableState(ContextDocument.getItemsCount(Database.getReadable()));

        // The docNumber view shows the document's date formatted as date and time.
        binding.docNumber.setText(PwskUtils.millisecondsToDateTimeString(document.getDate()));

        final String lastDate = PwskUtils.millisecondsToDateTimeString(ContextInventory.getInventory().getLastDate());
        // The last-visit line is enabled only for a document that has a reference. It stays empty
        // when the formatted last date is empty, and otherwise shows the label followed by the
        // date in the default text color.
        binding.lastDate.setEnabled(!document.isNullPwskRef());
        binding.lastDate.setText(null);
        if (!lastDate.isEmpty()) {
            final SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(getString(R.string.document_last_visited)).append(":  ")
                    .append(lastDate, new ForegroundColorSpan(ContextCompat.getColor(this,
                            pl.com.rennemex.android.pwsk.R.color.pwsk_color_text_default)),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            binding.lastDate.setText(builder, TextView.BufferType.SPANNABLE);
        }

        binding.notesInput.setText(document.getNote());

        // dictionaries

        InventoryUtils.setupDictionaryInput(new LocationModel(document.getLocationRef()), binding.locationInput);
        // Each model is built from the reference stored on the document and writes its text into
        // the matching input, so reopening a document shows its saved choices.
        InventoryUtils.setupDictionaryInput(new CostCenterModel(document.getCostCenterRef()), binding.costCenterInput);
        InventoryUtils.setupDictionaryInput(new ContractorModel(document.getContractorRef()), binding.contractorInput);
        InventoryUtils.setupDictionaryInput(new PlaceModel(document.getPlaceRef()), binding.placeInput);
        InventoryUtils.setupDictionaryInput(new OrderModel(document.getOrderRef()), binding.orderInput);

        // Dropdown adapters are attached only to layouts left visible by the variant rules in
        // onCreate.
        if (binding.locationLayout.getVisibility() == View.VISIBLE) {
            InventoryUtils.setupDictionaryView(true, new LocationCursorAdapter(this), binding.locationLayout, binding.locationInput);
        }
        if (binding.costCenterLayout.getVisibility() == View.VISIBLE) {
            InventoryUtils.setupDictionaryView(true, new CostCenterCursorAdapter(this), binding.costCenterLayout, binding.costCenterInput);
        }
        if (binding.contractorLayout.getVisibility() == View.VISIBLE) {
            InventoryUtils.setupDictionaryView(true, new ContractorCursorAdapter(this), binding.contractorLayout, binding.contractorInput);
        }
        if (binding.placeLayout.getVisibility() == View.VISIBLE) {
            InventoryUtils.setupDictionaryView(true, new PlaceCursorAdapter(this), binding.placeLayout, binding.placeInput);
        }
        if (binding.orderLayout.getVisibility() == View.VISIBLE) {
            InventoryUtils.setupDictionaryView(true, new OrderCursorAdapter(this), binding.orderLayout, binding.orderInput);
        }
    }

    /**
     * Returns true only when the location can be saved. A hidden layout is filled with the
     * variant's fixed placeholder: -2 for U and -1 for M. A visible layout must name a location
     * that the lowercase lookup in ContextDocument.validateLocation finds and accepts.
     */
    private boolean isLocationCorrect() {
        if (binding.locationLayout.getVisibility() == View.GONE) {
            if (ContextInventory.getInventoryVariant().equalsIgnoreCase("U")) { // needs CONST!!!
                binding.locationInput.setText(new LocationModel(-2L).toString());
            } else if (ContextInventory.getInventoryVariant().equalsIgnoreCase("M")) { // needs CONST!!!
                binding.locationInput.setText(new LocationModel(-1L).toString());
            }
            return true;
        }

        binding.locationLayout.setError(null);

        final String locationDescription = PwskUtils.toText(binding.locationInput.getText());
        if (locationDescription.isEmpty()) { // empty input location
            binding.locationLayout.setError(getString(R.string.document_no_location_error));
        } else {
            // If the location is found but not valid, the error names the location's branch when
            // one is known. This is the case where the entry belongs outside the inventory's
            // branch.
            final ContextDocument.LocationValidator validator = ContextDocument.validateLocation(locationDescription.toLowerCase());
            if (validator.found()) {
                if (!validator.valid()) {
                    binding.locationLayout.setError(validator.locationBranchName().isEmpty() ?
                            getString(R.string.document_no_location_error) :
                            getString(R.string.tool_exists_outside_inventory_branch, validator.locationBranchName()));
                }
                return validator.valid();
            } else {
                // For an unknown name, a user allowed to create locations is sent to
                // AddLocationActivity with the typed name. The method still returns false, so
                // after the name comes back the user must press the button again.
                if (ContextUser.canCreateLocation()) {
                    startActivityLocation.launch(new Intent(context, AddLocationActivity.class)
                            .putExtra(InventoryConstant.EXTRA_LOCATION_NAME, locationDescription));
                } else {
                    binding.locationLayout.setError(getString(R.string.document_no_location_error));
                }
            }
        }

        return false;
    }

    /**
     * Only variant U checks the place. An empty place is accepted; a typed one must match
     * pl_description_lowercase, compared in lowercase.
     */
    private boolean isPlaceCorrect() {
        binding.placeLayout.setError(null);

        if (ContextInventory.getInventoryVariant().equalsIgnoreCase("U")) { // needs CONST!!!
            final String placeDescription = PwskUtils.toText(binding.placeInput.getText());
            if (!placeDescription.isEmpty()) {
                try (Cursor cur = new SQLAccess(Database.getReadable()).rawQuery(TAG,
                        "select * from places where pl_description_lowercase=?",
                        new String[]{placeDescription.toLowerCase()})) {
                    final boolean found = cur.moveToFirst();
                    // An unknown place either opens AddPlaceActivity prefilled with the text, if
                    // the user may create places, or shows an error. Both paths return false, so
                    // the save does not go ahead.
                    if (!found) {
                        if (ContextUser.getUser().isCreatePlace()) {
                            startActivityPlace.launch(new Intent(this, AddPlaceActivity.class)
                                    .putExtra(InventoryConstant.EXTRA_PLACE_NAME, placeDescription));
                        } else {
                            binding.placeLayout.setError(getString(R.string.document_no_place_error));
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * In variant U a non-empty order must match an existing order, compared in lowercase; there is
     * no create path, and an empty order passes.
     */
    private boolean isOrderCorrect() {
        binding.orderLayout.setError(null);

        if (ContextInventory.getInventoryVariant().equalsIgnoreCase("U")) { // needs CONST!!!
            final String orderDescription = PwskUtils.toText(binding.orderInput.getText());
            if (!orderDescription.isEmpty()) {
                final boolean orderNotExist = new SQLAccess(Database.getReadable()).isQueryEmpty(
                        "select * from orders where ord_description_lowercase=?", new String[]{orderDescription.toLowerCase()});
                if (orderNotExist) {
                    binding.orderLayout.setError(getString(R.string.document_no_order_error));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Contractor is mandatory in variant U: an empty entry and a name not found in contractors,
     * compared in lowercase, both fail. Other variants skip the check.
     */
    private boolean isContractorCorrect() {
        binding.contractorLayout.setError(null);

        if (ContextInventory.getInventoryVariant().equalsIgnoreCase("U")) { // needs CONST!!!
            final String contractorDescription = PwskUtils.toText(binding.contractorInput.getText());
            if (contractorDescription.isEmpty()) {
                binding.contractorLayout.setError(getString(R.string.document_no_contractor_error));
                return false;
            } else {
                final boolean contractorNotExist = new SQLAccess(Database.getReadable()).isQueryEmpty(
                        "select * from contractors where ctr_description_lowercase=?",
                        new String[]{contractorDescription.toLowerCase()});
                if (contractorNotExist) {
                    binding.contractorLayout.setError(getString(R.string.document_no_contractor_error));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Cost center is checked in every variant except M. An empty entry passes, and a non-empty one
     * must exist in cost_centers, compared in lowercase.
     */
    private boolean isCostCenterCorrect() {
        binding.costCenterLayout.setError(null);

        if (!ContextInventory.getInventoryVariant().equalsIgnoreCase("M")) { // needs CONST!!!
            final String costCenterDescription = PwskUtils.toText(binding.costCenterInput.getText());
            if (!costCenterDescription.isEmpty()) {
                final boolean costCenterNotExist = new SQLAccess(Database.getReadable()).isQueryEmpty(
                        "select * from cost_centers where cc_description_lowercase=?",
                        new String[]{costCenterDescription.toLowerCase()});
                if (costCenterNotExist) {
                    binding.costCenterLayout.setError(getString(R.string.document_no_cost_center_error));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shared by the save (1102) and items (1103) buttons. Both validate and write the header
     * first, so the items screen opens only after the header is stored.
     */
    private void onAction(int action) {
        PwskUtils.hideSoftKeyboard(binding.getRoot());
        // The checks short-circuit in this order, so only fields up to the first failure are
        // re-checked. Errors on later fields keep whatever state they had before.
        if (!isLocationCorrect() || !isCostCenterCorrect() || !isContractorCorrect() || !isPlaceCorrect() || !isOrderCorrect()) {
            return;
        }
        // Showing the progress overlay also sets the busy flag, which blocks the back prompt until
        // a result message restores the form.
        switchViews(true);
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();

                // Shows the wait text at once. Messages 1101 that carry an Integer append it to
                // the text, for example 5 gives the wait text followed by " 5".
                sendMessage(1101);

                final SQLiteDatabase database = Database.getWritable();
                database.beginTransaction();
                try {
                    final DocumentModel document = ContextDocument.getDocument();

                    // The location text is lowercased before it is passed, matching the lowercase
                    // lookup used in isLocationCorrect; the other values are passed as typed. The
                    // handler is passed along as well.
                    ContextDocument.setupDocument(DocumentActivity.this.handler, database, document,
                            PwskUtils.toText(binding.locationInput.getText()).toLowerCase(),
                            PwskUtils.toText(binding.costCenterInput.getText()),
                            PwskUtils.toText(binding.contractorInput.getText()),
                            PwskUtils.toText(binding.orderInput.getText()),
                            PwskUtils.toText(binding.placeInput.getText()),
                            PwskUtils.toText(binding.notesInput.getText()), getString(R.string.document_data_no_change));

                    // An update that touches zero rows counts as a failure and rolls the whole
                    // transaction back.
                    if (document.update(database, true) == 0) {
                        throw new Exception(getString(R.string.document_data_no_change));
                    }

                    // Only a save clears the document's problem flag and description, then stamps
                    // the inventory's last date. Any zero-row result aborts the save with the same
                    // no-change message.
                    if (action == 1102) {
                        document.setProblem(false);
                        document.setProblemDescription(null);
                        if (document.updateDueToProblem(database) == 0) {
                            throw new Exception(getString(R.string.document_data_no_change));
                        }

                        if (ContextInventory.getInventory().updateLastDate(database) == 0) {
                            throw new Exception(getString(R.string.document_data_no_change));
                        }
                    }

                    database.setTransactionSuccessful();

                    // Posted only after the transaction is marked successful, so the handler acts
                    // on the action code only when the write succeeded.
                    sendMessage(action);
                } catch (Exception e) {
                    // Any exception skips setTransactionSuccessful, so endTransaction rolls back,
                    // and 1106 reports the message.
                    sendMessage(1106, PwskUtils.getExceptionMessage(e));
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * Bound to the main looper, so every code posted by the worker threads is handled on the UI
     * thread. A String payload becomes msg; any other payload leaves it empty.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            final String msg = (message.obj instanceof String) ? (String) message.obj : "";
            switch (message.what) {
                case 1101:
                    runOnUiThread(() -> {
                        String progressText = getString(R.string.info_document_analysis_wait);
                        if (message.obj instanceof Integer) {
                            progressText += " " + ((Integer) message.obj);
                        }
                        binding.progress.progressMessage.setText(progressText);
                    });
                    break;
                // When the saved document has no items, a dialog that cannot be cancelled warns
                // about it and finishes the activity on OK; otherwise the activity finishes at
                // once.
                case 1102: // on OK - document has been saved
                    runOnUiThread(() -> switchViews(false));

                    if (ContextDocument.getItemsCount(Database.getReadable()) == 0) {
                        info(getString(R.string.document_no_item_warning), (dl, idx) -> finish());
                    } else {
                        finish();
                    }

                    break;
                case 1103: // on items
                    // The list of inserted items is cleared before DocumentItemsActivity opens,
                    // and startActivityItems recounts items when it returns.
                    ContextDocumentItems.insertedDocumentItems.clear();
                    startActivityItems.launch(new Intent(context, DocumentItemsActivity.class));
                    runOnUiThread(() -> switchViews(false));
                    break;
                case 1104: // document created
                    startDocumentActivity();
                    break;
                case 1105:
                    info(msg, (dl, idx) -> onMyBackPressed());
                    break;
                // A failed save restores the form and shows the error in a cancelable dialog,
                // leaving the inputs in place for another try.
                case 1106:
                    runOnUiThread(() -> switchViews(false));
                    info(msg, null);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    };

    /**
     * Final launchers assigned in the constructor; each is launched from validation or from the
     * handler.
     */
    private final ActivityResultLauncher<Intent> startActivityItems;
    private final ActivityResultLauncher<Intent> startActivityLocation;
    private final ActivityResultLauncher<Intent> startActivityPlace;
}
