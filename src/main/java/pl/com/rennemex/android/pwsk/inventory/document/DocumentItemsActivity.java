/*
 * Shows the current document's items in a list and adds items by code from typed text, the device
 * barcode scanner, the camera scanner or the UHF RFID collector, or through article search. The
 * same screen edits, deletes and transfers the selected item. Background runnables, the list
 * adapter and the scanning devices report back through one main-looper handler, which switches on
 * integer message codes. Every list rebuild goes through refresh, which shows the progress view,
 * and ends in adapterRefreshFinish, which restores the interface. Document, inventory and
 * item-transfer state is shared through the static ContextDocument, ContextInventory and
 * ContextDocumentItems holders. onResume rebuilds the list and attaches the collector, and onPause
 * stops every scanner.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextDocumentItems;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.article.ArticleSelectionActivity;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentItemsListBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.BranchModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemAndArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;

public class DocumentItemsActivity extends PwskBaseActivity {

    private static final String TAG = "DocumentItemsActivity";

    /**
     * Intent extra keys. onButtonAdd writes the two filter keys into the intent that opens article
     * selection, and articleSelectionLauncher reads nothingFound and exceptionOnSelection from its
     * result; the TAG prefix keeps them apart from other extras.
     */
    public static final String nothingFound         = TAG + ".nothing.found";
    public static final String exceptionOnSelection = TAG + ".exception.message";
    public static final String selectionFilterCode  = TAG + ".selection.filter.code";
    public static final String selectionFilter      = TAG + ".selection.filter";

    /**
     * True from adapterRefreshStart until adapterRefreshFinish; while it is set, onMyBackPressed
     * stops the collector but does not finish the activity.
     */
    private boolean isAdapterRefreshing = false;
    private Context context;
    /**
     * Holds the deletion confirmation so that onPause and onMyBackPressed can dismiss it before
     * the activity goes away.
     */
    private AlertDialog dialog;
    private DocumentItemsListBinding binding;

    /**
     * Receives messages from the adapter created in refresh, the background runnables, the
     * collector and the barcode scanner; it runs on the main looper, and its cases are what update
     * the views after background work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // An obj that is not a String yields an empty text, so cases 9 and 1276 then skip the
            // toast and only reset the input focus.
            final String exceptionMessage = (msg.obj instanceof String) ? (String) msg.obj : "";
            switch (msg.what) {
                case 1:
                    Collector.stopReadingMode();
                    break;
                case 9:
                case 1276: {
                    runOnUiThread(() -> {
                        if (!exceptionMessage.isEmpty()) {
                            Toast.makeText(context, exceptionMessage, Toast.LENGTH_SHORT).show();
                        }
                        resetInputFocus(null);
                    });
                    break;
                }
                case 25:
                    // RFID tag read by the collector
                    if (msg.obj instanceof CollectorTagModel tag) {
                        // RFID mode 0 looks the tag up by its TID; any other mode uses the EPC.
                        final String epc = (InventoryUtils.getRfidMode(context) == 0) ? tag.getTID() : tag.getEPC();
                        checkArticleByCode(false, epc);
                        // Example: a 24-character code is shown as its first 19 characters plus an
                        // ellipsis; a code of 19 characters or fewer is shown unchanged.
                        final String information = (epc.length() > 19) ? epc.substring(0, 19) + "\u2026" : epc;
                        binding.scanner.setText(information);
                    }
                    break;
                case 900:
                    // barcode read by the device scanner
                    if (msg.obj instanceof String code) {
                        // After stopping the scan, the spinner is set to position 3, the mode in
                        // which onButtonAdd looks a code up directly, so pressing add again
                        // repeats the same lookup on the code now in the input.
                        DeviceBarcodeScanner.getInstance().stopScan();
                        binding.findBySpinner.setSelection(3);
                        binding.codeInput.setText(code);
                        binding.codeInput.requestFocus();
                        checkArticleByCode(true, code);
                    }
                    break;
                case 901:
                    Collector.stopScanner();
                    binding.scanner.setText(R.string.action_uhf_scan);
                    binding.find.setVisibility(View.VISIBLE);
                    break;
                case 902:
                    DeviceBarcodeScanner.getInstance().stopScan();
                    resetInputFocus(null);
                    break;
                case 1251: {
                    // Ends the list rebuild started by refresh and restores the interface.
                    runOnUiThread(() -> adapterRefreshFinish());
                    break;
                }
                case 1252:
                    runOnUiThread(() -> {
                        if (msg.obj instanceof Integer itemsCounting) {
                            // Interim title with a running count; adapterRefreshFinish later
                            // replaces it with the found/total form.
                            setTitle("[" + itemsCounting + "] " + getString(R.string.action_document_items));
                        }
                    });
                    break;
                case 1253:
                    // Sent by onDeletion after a committed transaction, so the list is rebuilt
                    // from the database.
                    refresh();
                    break;
                case 1254:
                    runOnUiThread(() -> {
                        // Cases 1254 to 1257 all restore the empty-list text and show a failure as
                        // the input error: deletion, update, insertion and barcode error, in that
                        // order.
                        binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
                        resetInputFocus(getString(R.string.document_item_deletion_failure));
                    });
                    break;
                case 1255:
                    runOnUiThread(() -> {
                        binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
                        resetInputFocus(getString(R.string.document_item_update_failure));
                    });
                    break;
                case 1256:
                    runOnUiThread(() -> {
                        binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
                        resetInputFocus(getString(R.string.document_item_insertion_failure));
                    });
                    break;
                case 1257:
                    runOnUiThread(() -> {
                        binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
                        resetInputFocus(getString(R.string.tool_barcode_error));
                    });
                    break;
                case 1258: {
                    runOnUiThread(() -> {
                        binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
                        // A Long obj is used as a branch id, and the error names that branch's
                        // description; any other obj gives the missing-tool error.
                        if (msg.obj instanceof Long targetBranch) {
                            resetInputFocus(getString(R.string.tool_exists_outside_inventory_branch,
                                new BranchModel(targetBranch.longValue()).getDescription()));
                        } else {
                            resetInputFocus(getString(R.string.tool_missing_error));
                        }
                    });
                    break;
                }
                case 1272:
                    runOnUiThread(() -> resetInputFocus(null));
                    break;
                case 1273: {
                    // several matching items - let the user pick one
                    if (msg.obj instanceof DocumentItemModel[] items) {
                        // The shared targetDocumentItems is cleared and gets the matches as its
                        // only entry before ItemNonUniqueSelectionActivity opens; its return goes
                        // through activityLauncher, which rebuilds the list.
                        if (items.length > 0) {
                            final ArrayList<DocumentItemModel> list = new ArrayList<>();
                            Collections.addAll(list, items);

                            ContextDocumentItems.targetDocumentItems.clear();
                            ContextDocumentItems.targetDocumentItems.add(list);

                            activityLauncher.launch(new Intent(context, ItemNonUniqueSelectionActivity.class));
                        } else {
                            runOnUiThread(() -> {
                                binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
                                resetInputFocus(exceptionMessage);
                            });
                        }
                    }
                    break;
                }
                case 1274: {
                    if (msg.obj instanceof DocumentItemModel) {
                        final DocumentItemModel item = (DocumentItemModel) msg.obj;

                        // A single resolved item is merged into the current adapter list, together
                        // with the article loaded from its article reference, without creating a
                        // new adapter; adapterRefreshFinish then redraws the rows and updates the
                        // title and buttons.
                        getListAdapter().listRefresh(new DocumentItemAndArticleModel(item, new ArticleModel(item.getArticleRef())));

                        runOnUiThread(() -> adapterRefreshFinish());
                    }
                    break;
                }
                default:
                    // Codes not listed above fall through to the default Handler handling.
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * One launcher serves the edit, transfer and non-unique selection screens; whatever result
     * they return, the list is rebuilt.
     */
    private final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> refresh());

    private final ActivityResultLauncher<Intent> barcodeActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
                // A result without data is ignored. RESULT_OK with a non-empty barcode takes the
                // same path as a device scan (case 900); any other result shows the scanner's
                // exception text, if there is one, as the input error.
                if (result.getData() != null) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        final String barcode = result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT);
                        if (barcode != null && !barcode.isEmpty()) {
                            binding.findBySpinner.setSelection(3);
                            binding.codeInput.setText(barcode);
                            binding.codeInput.requestFocus();
                            checkArticleByCode(true, barcode);
                        }
                    } else {
                        final String errorMessage = result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION);
                        if (errorMessage != null && !errorMessage.isEmpty()) {
                            binding.codeInputLayout.setError(errorMessage);
                        }
                    }
                }
            });

    private final ActivityResultLauncher<Intent> articleSelectionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
                // RESULT_OK without data rebuilds the list. RESULT_OK with data explains a
                // failure: missing tool when nothingFound is true, otherwise an item-exists error.
                // Any other result with data shows the selection's exception text as a toast.
                binding.codeInputLayout.setError(null);

                final Intent data = result.getData();
                if (result.getResultCode() == Activity.RESULT_OK) {
                    if (data == null) {
                        refresh();
                    } else {
                        binding.codeInputLayout.setError(getString(data.getBooleanExtra(nothingFound, false) ?
                                R.string.tool_missing_error : R.string.document_item_existence_error));
                    }
                    binding.codeInput.selectAll();
                } else if (data != null) {
                    Toast.makeText(this, data.getStringExtra(exceptionOnSelection),Toast.LENGTH_SHORT).show();
                }
            });

    private void onMyBackPressed() {
        // The collector is stopped even while a rebuild blocks leaving; in that state a back press
        // does nothing else.
        Collector.stopScanner();
        if (!isAdapterRefreshing) {
            // Saves the report that PwskTracer.initReport began in onCreate, then closes any open
            // dialog before finishing.
            PwskTracer.saveReport(this);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            finish();
        }
    }

    /**
     * A null info clears the error. Focusing and selecting all of the input lets the next typed or
     * scanned code replace the previous one.
     */
    private void resetInputFocus(final String info) {
        binding.codeInputLayout.setError(info);
        binding.codeInput.requestFocus();
        binding.codeInput.selectAll();
    }

    private void refresh() {
        // Each call swaps in a new adapter. The progress view stays up, and back stays blocked,
        // until the handler runs adapterRefreshFinish on message 1251 or 1274.
        adapterRefreshStart();
        getListView().setAdapter(new DocumentItemsAdapter(this, handler));
    }

    private void adapterRefreshStart() {
        binding.userInterface.setVisibility(View.GONE);
        binding.progress.progressLayout.setVisibility(View.VISIBLE);
        binding.progress.progressMessage.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_list_build_wait);
        isAdapterRefreshing = true;
    }

    private void adapterRefreshFinish() {
        isAdapterRefreshing = false;
        binding.progress.progressLayout.setVisibility(View.GONE);

        // Title example: 3 found out of 10 items with location counter 2 gives "[3/10] " plus the
        // items label plus " ", the location label and " [2]"; a counter below 1 drops the
        // location part.
        final int locationCounter = ContextDocument.getDocument().getCounter();
        final String header = "[" + getListAdapter().getNumberOfItemsFound() + "/" +
                getListAdapter().getItemCount() + "] ";

        final String location = (locationCounter < 1) ? "" :
                (" " + getString(R.string.document_item_in_location) + " [" + locationCounter +"]");

        setTitle(header + getString(R.string.action_document_items) + location);

        binding.userInterface.setVisibility(View.VISIBLE);
        binding.empty.setVisibility(isListEmpty() ? View.VISIBLE : View.GONE);
        binding.empty.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_empty_list);
        getListAdapter().notifyDataSetChanged();
        // Add is enabled here whatever the input holds; buttonOneSetEnable ties it to non-empty
        // text again on the next text or spinner change. Edit and delete need at least one row.
        binding.buttonOne.setEnabled(true);
        binding.buttonTwo.setEnabled(!isListEmpty());
        binding.buttonThree.setEnabled(!isListEmpty());
        // an error set by a returning screen outlives the rebuild that follows its return
        resetInputFocus(binding.codeInputLayout.getError() == null ? null : binding.codeInputLayout.getError().toString());
    }

    private RecyclerView getListView() {
        return binding.recycler;
    }

    private DocumentItemsAdapter getListAdapter() {
        // Returns null until refresh first sets an adapter; isListEmpty and the edit and delete
        // buttons check for that.
        return (DocumentItemsAdapter) getListView().getAdapter();
    }

    private boolean isListEmpty() {
        // A missing adapter counts as an empty list.
        return (getListAdapter() == null) || (getListAdapter().getItemCount() < 1);
    }

    private void buttonOneSetEnable() {
        binding.buttonOne.setEnabled(!PwskUtils.toText(binding.codeInput.getText()).isEmpty());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back gesture and the toolbar home button (onOptionsItemSelected) both go through
        // onMyBackPressed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        context = this;

        setTitle(ContextInventory.getInventory().toString());

        PwskTracer.initReport(" Concurrent Modification Exception Investigation");

        binding = DocumentItemsListBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());

        setContentView(binding.getRoot());

        getListView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(this, LinearLayoutManager.VERTICAL, 12));
        // Drag direction START and swipe direction RIGHT; because onMove returns false, a drag
        // never reorders rows.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // We wont support item moving up and down.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // A right swipe hands the row's absolute adapter position to actionOnSwipe.
                actionOnSwipe(viewHolder.getAbsoluteAdapterPosition());
            }

            @Override
            public void onSelectedChanged(@Nullable final RecyclerView.ViewHolder viewHolder, final int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Any non-swipe selection, such as the start of a long-press drag, records the row
                // as the adapter's current position; the edit and delete buttons read it through
                // getPosition.
                if ((viewHolder != null) && (actionState != ItemTouchHelper.ACTION_STATE_SWIPE)) {
                    getListAdapter().setPosition(viewHolder.getAbsoluteAdapterPosition());
                }
            }

            @Override
            public void onChildDraw(@NonNull final Canvas canvas,
                                    @NonNull final RecyclerView recyclerView,
                                    @NonNull final RecyclerView.ViewHolder viewHolder,
                                    final float dX,
                                    final float dY,
                                    final int actionState,
                                    final boolean isCurrentlyActive) {
                // Custom drawing happens only during an active swipe to the right; in every other
                // case only the default drawing below runs.
                if (isCurrentlyActive && (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) && (dX > 0)) {
                    final View view = viewHolder.itemView;
                    final PwskTouchSwipeDraw draw = PwskTouchSwipeDraw.create(view.getContext());
                    final float itemHeight= view.getBottom() - view.getTop();
                    final float leftShift = draw.getShift();
                    // Vertical offset that centres the indicator in the row. Example: a 120-pixel
                    // row with a 48-pixel indicator gives 0.5 × 72 = 36.
                    final float vCenter = 0.5f * (itemHeight - draw.getLeftSwipeIndicator().getHeight()) ;
                    final float boundingBoxTop = view.getTop();
                    final float boundingBoxBottom = view.getBottom();
                    final float boundingBoxLeft = view.getLeft();
                    // The background runs from the row's left edge and widens with the swipe
                    // distance dX.
                    final float boundingBoxRight = boundingBoxLeft + dX;
                    final float left = boundingBoxLeft + leftShift;
                    final float top = boundingBoxTop + vCenter;

                    canvas.drawRect(boundingBoxLeft, boundingBoxTop, boundingBoxRight, boundingBoxBottom, draw.getPaint());
                    canvas.drawBitmap(draw.getLeftSwipeIndicator(), left, top, draw.getPaint());
                }
                // The default drawing still moves the row view itself, on top of the background
                // just drawn.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }).attachToRecyclerView(getListView());

        // The collector controls are shown only on UHF devices; toggleUHFScanner checks the device
        // type again before acting.
        binding.collector.setVisibility(PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this)) ? View.VISIBLE : View.GONE);
        binding.scanner.setOnClickListener(view -> toggleUHFScanner());

        // Position 3 makes onButtonAdd look the typed code up directly; the other positions open
        // article selection instead.
        binding.findBySpinner.setSelection(3);
        binding.findBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the mode clears any error and re-evaluates whether add is enabled.
                resetInputFocus(null);
                buttonOneSetEnable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Not used but must be overridden.
            }
        });

        binding.codeInputLayout.setStartIconOnClickListener(view -> {
            PwskUtils.hideSoftKeyboard(view);
            binding.codeInputLayout.setError(null);
            // A barcode device starts the hardware scan, whose result arrives as message 900.
            // Otherwise the camera needs permission: with it, only a camera device opens the
            // camera scanner, and any other device does nothing; without it, a toast appears and
            // the app settings open.
            final int deviceType = InventoryUtils.getDeviceTypeInt(context);
            if (PwskUtils.isBarcodeDevice(deviceType)) {
                DeviceBarcodeScanner.getInstance().startScan(handler);
            } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (PwskUtils.isCameraDevice(deviceType)) {
                    barcodeActivityLauncher.launch(new Intent(context, CameraCodeScannerActivity.class));
                }
            } else {
                Toast.makeText(this, pl.com.rennemex.android.pwsk.R.string.pwsk_no_camera_permission, Toast.LENGTH_SHORT).show();
                startActivity(InventoryUtils.appSettingsIntent(getApplicationContext()));
            }
        });

        binding.codeInput.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(final Editable editable) {
                // An error stays while the text keeps at least 2 characters and is cleared once
                // the input is cut below that.
                if (PwskUtils.toText(editable).length() < 2) {
                    binding.codeInputLayout.setError(null);
                }
                buttonOneSetEnable();
            }
        });
        binding.codeInput.setOnEditorActionListener((TextView view, int actionId, KeyEvent event) -> {
            // The soft keyboard's Done arrives without a KeyEvent. A hardware Enter counts only on
            // its first key-down, so key repeats and the key-up do not add again.
            if (((event == null) && (actionId == EditorInfo.IME_ACTION_DONE)) ||
                    ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                            event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)) {
                PwskUtils.hideSoftKeyboard(view);
                onButtonAdd(view);
                return true;
            }
            return false;
        });

        binding.buttonOne.setOnClickListener(this::onButtonAdd);
        binding.buttonTwo.setOnClickListener(this::onButtonDelete);
        binding.buttonThree.setOnClickListener(this::onButtonEdit);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refresh();

        final int deviceType = InventoryUtils.getDeviceTypeInt(this);
        // Runs only when the collector's scanner is not already running: the old handlers are
        // cleared, and then this activity's handler is passed in, so collector events reach the
        // cases above.
        if (PwskDeviceUtils.isDeviceUHF(deviceType) && !Collector.isScannerRunning()) {
            Collector.clearHandlers();
            Collector.getInstance(getApplicationContext(), InventoryUtils.getDeviceType(this),
                    InventoryUtils.getDevicePower(this, R.string.pref_uhf_power_key), true, false, handler);
        }

        // Posted to the input's queue, so focus is requested after the current layout work.
        binding.codeInput.post(() -> binding.codeInput.requestFocus());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Every scanner is stopped so no reads are delivered while paused, and the dialog is
        // dismissed so it cannot outlive the activity's window.
        Collector.stopReadingMode();
        Collector.stopScanner();
        DeviceBarcodeScanner.getInstance().stopScan();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        final int deviceType = InventoryUtils.getDeviceTypeInt(this);
        // Hardware trigger keys: the barcode key is checked first, then the UHF key; other keys
        // get the default handling.
        if (PwskDeviceUtils.isBarcodeKeyCode(deviceType, keyCode)) {
            DeviceBarcodeScanner.getInstance().startScan(handler);
            return true;
        }
        if (PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode)) {
            toggleUHFScanner();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void startUHFScanner() {
        // Does nothing while the collector reports it is not ready.
        if (!Collector.isDeviceReady()) return;

        resetInputFocus(null);
        binding.scanner.setText(R.string.collector_scanner_idle);
        Collector.startReadingMode();
        Collector.startScanner(true);
        // The find controls stay hidden while reading; stopUHFScanner and handler case 901 show
        // them again.
        binding.find.setVisibility(View.GONE);
    }

    private void stopUHFScanner() {
        Collector.stopReadingMode();
        Collector.stopScanner();
        binding.scanner.setText(R.string.action_uhf_scan);
        binding.find.setVisibility(View.VISIBLE);
        // Each tag read in case 25 runs a lookup, so the list is rebuilt once reading stops.
        refresh();
    }

    private void toggleUHFScanner() {
        if (PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this))) {
            if (Collector.isScannerRunning()) {
                stopUHFScanner();
            } else {
                startUHFScanner();
            }
        }
    }

    private void onButtonAdd(@NonNull final View button) {
        PwskUtils.hideSoftKeyboard(button);
        final int filterCode = binding.findBySpinner.getSelectedItemPosition();
        final String filter = PwskUtils.toText(binding.codeInput.getText());
        // Position 3 looks the code up directly as a scanner-style lookup; any other position
        // sends the position and the text to article selection.
        if (filterCode == 3) {
            checkArticleByCode(true, filter);
        } else {
            articleSelectionLauncher.launch(new Intent(context, ArticleSelectionActivity.class)
                    .putExtra(selectionFilterCode, filterCode).putExtra(selectionFilter, filter));
        }
    }

    private void onButtonEdit(@NonNull final View button) {
        binding.codeInputLayout.setError(null);
        if (getListAdapter() != null) {
            // Acts on the adapter's current position, set by a long-press selection or a swipe.
            // Only a found item with a non-null reference opens the editor, and its reference
            // string is passed as the extra.
            final DocumentItemModel item = getListAdapter().getDocumentItem(getListAdapter().getPosition());
            if ((item != null) && (!item.isNullPwskRef())) {
                if (item.isFound()) {
                    activityLauncher.launch(new Intent(context, DocumentItemEditActivity.class)
                            .putExtra(DocumentItemEditActivity.itemPwskRef, item.getPwskRefString()));
                } else {
                    Toast.makeText(this, R.string.document_item_edition_forbidden, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void onDeletion(final DocumentItemModel item) {
        if ((item != null) && !item.isNullPwskRef()) {
            // Each deletion runs on its own single-thread executor and reports back to the
            // handler: 1253 after a commit, 1254 after any failure.
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                @Override
                public void run() {
                    super.run();

                    final SQLiteDatabase database = Database.getWritable();
                    database.beginTransaction();
                    try {
                        // The item is first marked not found with zero quantity; the update must
                        // touch at least one row.
                        item.setFound(false);
                        item.setQuantity(BigDecimal.ZERO);
                        // A zero-row result throws into the catch, so setTransactionSuccessful is
                        // skipped and endTransaction rolls back every change made here.
                        if (item.update(database, true) == 0) {
                            throw new Exception("");
                        }
                        // A permanent item keeps its row, marked not found with zero quantity; any
                        // other item is removed.
                        if (!item.isPermanent()) {
                            if (item.isKitElement()) {
                                // the kit is removed only when none of its elements is found any more
                                int counter = 0;
                                // The query runs inside the same transaction, so this item already
                                // counts as not found. Example: in a kit of 3 elements where
                                // another element is still found, counter is 1 and the kit stays;
                                // when the last found element is deleted, counter is 0 and
                                // deleteKit must remove at least one row.
                                try (Cursor cursor = new SQLAccess(database).rawQuery(TAG,
                                        "select * from document_items where (doi_document=?) and (doi_kit_ref=?)",
                                        new String[]{ContextDocument.getDocument().getPwskRefString(),
                                                     Long.toString(item.getKitRef())})) {
                                    if (cursor.moveToFirst()) {
                                        do {
                                            if (new DocumentItemModel(cursor).isFound()) {
                                                counter += 1;
                                            }
                                        } while (cursor.moveToNext());
                                    }
                                }
                                if ((counter == 0) && (item.deleteKit(database) == 0)) {
                                    throw new Exception("");
                                }
                            } else {
                                // A plain item is deleted on its own, and the delete must remove
                                // at least one row.
                                if (item.delete(database) == 0) {
                                    throw new Exception("");
                                }
                            }
                        }
                        database.setTransactionSuccessful();
                        sendMessage(1253);
                    } catch(Exception ignored) {
                        sendMessage(1254);
                    } finally {
                        database.endTransaction();
                    }
                }
            });
        }
    }

    private void onButtonDelete(@NonNull final View button) {
        binding.codeInputLayout.setError(null);
        if (getListAdapter() != null) {
            final DocumentItemModel item = getListAdapter().getDocumentItem(getListAdapter().getPosition());
            if (item != null) {
                // Only found items may be deleted. Yes calls onDeletion and No just closes the
                // dialog; the dialog is kept in the field for later dismissal.
                if (item.isFound()) {
                    dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                            .setTitle(R.string.warning_title)
                            .setIcon(R.drawable.ic_info)
                            .setMessage(R.string.document_item_deletion_warning)
                            .setPositiveButton(pl.com.rennemex.android.pwsk.R.string.pwsk_yes,
                                    (DialogInterface dialogInterface, int which) -> onDeletion(item))
                            .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                            .show();
                } else {
                    Toast.makeText(this, R.string.document_item_deletion_forbidden, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void actionOnSwipe(final int position) {
        // Marks the swiped row as current and redraws it, so the row moves back into place instead
        // of staying swiped away.
        getListAdapter().setPosition(position);
        getListAdapter().notifyItemChanged(position);

        // Transfers exist only for inventory variant "I", compared without regard to case; in
        // other variants a swipe only selects the row.
        if (ContextInventory.getInventoryVariant().equalsIgnoreCase("I")) {
            final DocumentItemModel item = getListAdapter().getDocumentItem(position);
            final ArticleHeaderModel articleHeader = getListAdapter().getToolHeader(position);

            // Needs a found item with a unique article header. Its fields are copied into the
            // shared document item of ContextDocumentItems before the transfer screen opens, and
            // the list is rebuilt on its return.
            if ((item != null) && item.isFound() && articleHeader.isUnique()) {
                ContextDocumentItems.getDocumentItem().copyFields(item);
                activityLauncher.launch(new Intent(this, DocumentItemTransferActivity.class));
            } else {
                Toast.makeText(this, R.string.document_item_transfer_impossible, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks the code up in the background; the outcome is reported through the handler.
     */
    private void checkArticleByCode(final boolean FROM_SCANNER, @NonNull final String code) {
        // A new lookup starts without the error of an earlier one.
        binding.codeInputLayout.setError(null);
        // Both shared lists start empty for every lookup; handler case 1273 fills
        // targetDocumentItems when the code matches several items.
        ContextDocumentItems.targetDocumentItems.clear();
        ContextDocumentItems.insertedDocumentItems.clear();

        // Needs an adapter already set by refresh, since the runnable gets its current items list.
        // FROM_SCANNER is true for typed and barcode lookups and false for RFID tag reads.
        Executors.newSingleThreadExecutor().execute(new ItemCreationByCodeHandlerRunnable(handler,
                ContextDocument.getDocument(), getListAdapter().getItemsList(), FROM_SCANNER, code));
    }
}
