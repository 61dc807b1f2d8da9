/*
 * Edits the details of one article card (notes, serial and inventory numbers, barcode, RFID code,
 * review date, status and branch). onCreate reads the shared card from ContextArticle into the
 * views, then wires listeners. The hardware barcode scanner, the UHF collector and the save worker
 * all report back through one main-looper handler using integer message codes. Saving checks the
 * fields on the UI thread, then builds a model on a background thread and inserts or updates it
 * inside a transaction. On success the shared card details are overwritten and the activity
 * finishes with RESULT_OK; on failure the save button is enabled again.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Calendar;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.adapter.BranchCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.StatusCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticleEditDetailsBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.BranchModel;
import pl.com.rennemex.android.pwsk.inventory.model.StatusModel;

public class ArticleEditDetailsActivity extends PwskBaseActivity {

    /**
     * Passed as the first argument of rawQuery in buildArticleDetails.
     */
    private final String TAG = "ArticleEditDetailsActivity";
    private ArticleEditDetailsBinding binding;
    /**
     * Holds the activity itself, set in onCreate, so lambdas and the handler can use it for
     * toasts, preferences, intents and dialogs.
     */
    private Context context;
    /**
     * Bound to the main looper, so each case may touch views even when the message was sent from a
     * scanner callback or the save worker thread. The same instance is handed to Collector,
     * DeviceBarcodeScanner and PwskHandlerRunnable.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            switch (inputMessage.what) {
                // barcode scanned by the device scanner
                case 900:
                    // The instanceof check also skips messages whose obj is null.
                    if (inputMessage.obj instanceof String) {
                        String code = (String) inputMessage.obj;
                        DeviceBarcodeScanner.getInstance().stopScan();
                        View focus = binding.getRoot().findFocus();
                        // The scanned code is written only while the barcode field has focus;
                        // otherwise it is dropped, so a scan cannot overwrite another field.
                        if (focus != null && focus.getId() == binding.barcode.getId()) {
                            binding.barcode.setText(code);
                        }
                    }
                    break;
                // UHF scanning stopped
                case 901:
                    stopUHFScanner();
                    break;
                // UHF tag read; mode 0 takes the TID, otherwise the EPC
                case 25:
                    if (inputMessage.obj instanceof CollectorTagModel) {
                        CollectorTagModel tag = (CollectorTagModel) inputMessage.obj;
                        // Setting the text fires the RFID text watcher, which clears any error and
                        // recomputes the save button.
                        binding.rfid.setText(InventoryUtils.getRfidMode(context) == 0 ? tag.getTID() : tag.getEPC());
                    }
                    break;
                // barcode scanning stopped
                case 902:
                    DeviceBarcodeScanner.getInstance().stopScan();
                    break;
                // error message to show
                case 9:
                    if (inputMessage.obj instanceof String) {
                        String error = (String) inputMessage.obj;
                        // An empty error string shows no toast.
                        if (!error.isEmpty()) {
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // article saved
                case 1601:
                    ContextArticle.setArticleSerialListWithFilter(context, false);
                    // This runs only after the worker reached setTransactionSuccessful;
                    // onMyBackPressed also stops both scanners before finishing.
                    onMyBackPressed(RESULT_OK);
                    break;
                // saving failed
                case 1602:
                    // The handler already runs on the main thread, so runOnUiThread runs this at
                    // once. Re-enabling lets the user retry after a branch, insert or update
                    // failure.
                    runOnUiThread(() -> binding.save.setEnabled(true));
                    break;
                default:
                    // Unknown codes fall through to the default Handler handling.
                    super.handleMessage(inputMessage);
            }
        }
    };
    /**
     * Registered as a field initializer, because registerForActivityResult must be called before
     * the activity is started. A cancelled camera scan or a result without data leaves the barcode
     * field unchanged.
     */
    private final ActivityResultLauncher<Intent> launchBarcodeActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result != null) {
            if (result.getResultCode() == RESULT_OK) {
                if (result.getData() != null) {
                    binding.barcode.setText(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT));
                }
            }
        }
    });

    /**
     * The single exit path, used by back, home, a successful save and a missing header. Both
     * scanners are stopped before finishing so neither keeps delivering messages to this handler.
     */
    public void onMyBackPressed(int result) {
        stopUHFScanner();
        DeviceBarcodeScanner.getInstance().stopScan();
        setResult(result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routes every back press or back gesture through onMyBackPressed with RESULT_CANCELED.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed(RESULT_CANCELED);
            }
        });
        context = this;
        ArticleHeaderModel cardHeader = ContextArticle.getArticleCardHeader();
        // Without a header reference nothing is inflated and binding stays null, so this branch
        // must only finish the activity.
        if (!cardHeader.isNullPwskRef()) {
            setTitle(cardHeader.getName());
            binding = ArticleEditDetailsBinding.inflate(getLayoutInflater());
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
            setContentView(binding.getRoot());
            // dataSetup fills the fields before dataLogicSetup attaches the text watchers, so the
            // initial setText calls do not trigger them. setActionSaveEnabled then computes the
            // starting button state explicitly.
            dataSetup();
            dataLogicSetup();
            setActionSaveEnabled();
            binding.save.setOnClickListener(v -> onSaveClick());
        } else {
            onMyBackPressed(RESULT_CANCELED);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops scanning whenever the screen leaves the foreground; onResume re-registers the
        // collector but does not restart a scan.
        stopUHFScanner();
        DeviceBarcodeScanner.getInstance().stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On UHF devices the collector is re-bound to this handler on every resume, so tag reads
        // (25) and stop events (901) reach this screen. Its power comes from the finder power
        // preference.
        if (PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this))) {
            Collector.clearHandlers();
            Collector.getInstance(this, InventoryUtils.getDeviceType(this), InventoryUtils.getDevicePower(this, R.string.pref_uhf_power_finder_key), false, false, handler);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed(RESULT_CANCELED);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A barcode trigger key starts a hardware scan and a UHF trigger key toggles the
        // collector. Both are consumed by returning true; other keys go to the default handling.
        int type = InventoryUtils.getDeviceTypeInt(this);
        if (PwskDeviceUtils.isBarcodeKeyCode(type, keyCode)) {
            DeviceBarcodeScanner.getInstance().startScan(handler);
            return true;
        } else if (PwskDeviceUtils.isUHFKeyCode(type, keyCode)) {
            toggleUHFScanner();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void stopUHFScanner() {
        // Reading mode is stopped before the scanner, mirroring startUHFScanner, which enables
        // reading mode before starting the scanner.
        Collector.stopReadingMode();
        Collector.stopScanner();
    }

    private void startUHFScanner() {
        Collector.startReadingMode();
        Collector.startScanner(false);
    }

    private void toggleUHFScanner() {
        // Uses the collector's running flag, so the UHF key and the RFID icon both alternate
        // between start and stop.
        if (Collector.isScannerRunning()) {
            stopUHFScanner();
        } else {
            startUHFScanner();
        }
    }

    /**
     * Called from the save worker thread, hence runOnUiThread for every view change. A branch
     * reference of 0 means no branch was resolved. It is rejected only when the branches table has
     * at least one row, so with an empty table 0 is accepted.
     */
    private boolean isBranchRefCorrect(ArticleDetailsModel article) {
        runOnUiThread(() -> binding.branchLayout.setError(null));
        if (article.getBranchPwskRef() == 0) {
            SQLAccess access = new SQLAccess(Database.getReadable());
            if (!access.isQueryEmpty("select * from branches", null)) {
                runOnUiThread(() -> binding.branchLayout.setError(getString(R.string.tool_branch_ref_error)));
                return false;
            }
        }
        return true;
    }

    private void setActionSaveEnabled() {
        // Enabled when at least one of the four identifiers is non-empty. Notes, review date,
        // status or branch alone never enable it; for example, with only notes filled the button
        // stays disabled.
        binding.save.setEnabled(!PwskUtils.isEmpty(binding.rfid) || !PwskUtils.isEmpty(binding.barcode) || !PwskUtils.isEmpty(binding.inventoryId) || !PwskUtils.isEmpty(binding.serialNo));
    }

    private void onSaveClick() {
        // Disabled first to block repeated taps. If any check below fails there is no else branch,
        // so the button stays disabled until one of the four watched fields changes and
        // setActionSaveEnabled runs again.
        binding.save.setEnabled(false);
        PwskUtils.hideSoftKeyboard(binding.notes);
        // Checks run in the order RFID, barcode, inventory number, serial number, and the first
        // failure stops the rest.
        if (ContextArticle.isRFIDCorrect(binding.rfidLayout, binding.rfid, getString(R.string.tool_rfid_error))) {
            if (ContextArticle.isBarcodeCorrect(binding.barcodeLayout, binding.barcode, getString(R.string.tool_barcode_error))) {
                if (ContextArticle.isInventoryNumberCorrect(binding.inventoryIdLayout, binding.inventoryId, getString(R.string.tool_inventory_error))) {
                    if (ContextArticle.isSerialNumberCorrect(binding.serialNoLayout, binding.serialNo, getString(R.string.tool_serial_no_error))) {
                        // Each save creates a new single-thread executor, keeping database work
                        // off the main thread.
                        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                            @Override
                            public void run() {
                                super.run();
                                SQLiteDatabase database = Database.getWritable();
                                // Changes are committed only if setTransactionSuccessful is
                                // reached. Any exception skips it, and endTransaction in finally
                                // then rolls the work back.
                                database.beginTransaction();
                                try {
                                    // View text is read here, on the worker thread.
                                    ArticleDetailsModel article = buildArticleDetails(database);
                                    article.setHeaderPwskRef(ContextArticle.getArticleCardHeader().getPwskRef());
                                    if (!isBranchRefCorrect(article)) {
                                        // Thrown without a message; the branch error is already
                                        // shown on the branch field.
                                        throw new Exception();
                                    }
                                    // An article with no reference is inserted, and -1 signals
                                    // failure. An existing article is updated with the current
                                    // user and time, with its problem flag and description
                                    // cleared, and fewer than one affected row counts as failure.
                                    if (article.isNullPwskRef()) {
                                        long result = article.insert(database, true);
                                        if (result == -1) {
                                            throw new Exception(getString(R.string.tool_card_creation_failure));
                                        }
                                    } else {
                                        article.setEditUserRef(ContextUser.getUser().getPwskRef());
                                        article.setEditDate(Calendar.getInstance().getTimeInMillis());
                                        article.setProblem(false);
                                        article.setProblemDescription(null);

                                        int result = article.update(database, true);
                                        if (result < 1) {
                                            throw new Exception(getString(R.string.tool_card_edit_failure));
                                        }
                                    }
                                    database.setTransactionSuccessful();
                                    // Runs before endTransaction in finally, so the shared card
                                    // already holds the new values when the commit completes.
                                    ContextArticle.getArticleCardDetails().copyFields(article);
                                    sendMessage(1601);
                                } catch (Exception e) {
                                    // Carries the exception text with code 1602.
                                    sendMessage(1602, PwskUtils.getExceptionMessage(e));
                                } finally {
                                    database.endTransaction();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    private void dataSetup() {
        // The review date's milliseconds are also stored as the view tag. The date picker and
        // buildArticleDetails read the tag, not the displayed text.
        ArticleDetailsModel article = ContextArticle.getArticleCardDetails();
        binding.notes.setText(article.getNotes());
        binding.serialNo.setText(article.getSerialNumber());
        binding.inventoryId.setText(article.getInventoryNumber());
        binding.barcode.setText(article.getBarcode());
        binding.rfid.setText(article.getUhfCode());
        binding.reviewDate.setText(PwskUtils.millisecondsToDateString(article.getReviewDate()));
        binding.reviewDate.setTag(article.getReviewDate());
        InventoryUtils.setupDictionaryInput(new StatusModel(article.getStatusPwskRef()), binding.status);
        InventoryUtils.setupDictionaryInput(new BranchModel(article.getBranchPwskRef()), binding.branch);
    }

    private void dataLogicSetup() {
        ArticleDetailsModel article = ContextArticle.getArticleCardDetails();
        // Each field clears its error on any focus change. Each text change also clears the error
        // and recomputes the save button.
        binding.serialNo.setOnFocusChangeListener((v, hasFocus) -> binding.serialNoLayout.setError(null));
        binding.serialNo.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                binding.serialNoLayout.setError(null);
                setActionSaveEnabled();
            }
        });
        binding.inventoryId.setOnFocusChangeListener((v, hasFocus) -> binding.inventoryIdLayout.setError(null));
        binding.inventoryId.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                binding.inventoryIdLayout.setError(null);
                setActionSaveEnabled();
            }
        });
        // Barcode input is shown only to users allowed to enter barcodes; a hidden field still
        // contributes its current text on save.
        binding.barcodeLayout.setVisibility(ContextUser.canInputBarcode() ? View.VISIBLE : View.GONE);
        // Barcode-capable devices use the hardware scanner, whose result arrives as message 900.
        // Camera devices open the camera activity, whose result comes back through
        // launchBarcodeActivity. Any other device type does nothing.
        binding.barcodeLayout.setStartIconOnClickListener(v -> {
            int type = InventoryUtils.getDeviceTypeInt(context);
            if (PwskUtils.isBarcodeDevice(type)) {
                DeviceBarcodeScanner.getInstance().startScan(handler);
            } else if (PwskUtils.isCameraDevice(type)) {
                launchBarcodeActivity.launch(new Intent(context, CameraCodeScannerActivity.class));
            }
        });
        binding.barcode.setOnFocusChangeListener((v, hasFocus) -> binding.barcodeLayout.setError(null));
        binding.barcode.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                binding.barcodeLayout.setError(null);
                setActionSaveEnabled();
            }
        });
        // The RFID field is shown only when the user may enter RFID and the article has no UHF
        // code yet, so an assigned code cannot be replaced here.
        binding.rfidLayout.setVisibility(ContextUser.canInputRfid() && article.getUhfCode().isEmpty() ? View.VISIBLE : View.GONE);
        binding.rfidLayout.setStartIconOnClickListener(v -> {
            // The keyboard is hidden and focus moved to the RFID field while the collector
            // toggles.
            PwskUtils.hideSoftKeyboard(v);
            toggleUHFScanner();
            binding.rfidLayout.setError(null);
            binding.rfid.requestFocus();
        });
        binding.rfid.setOnFocusChangeListener((v, hasFocus) -> binding.rfidLayout.setError(null));
        binding.rfid.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                binding.rfidLayout.setError(null);
                setActionSaveEnabled();
            }
        });
        binding.reviewDateLayout.setEndIconOnClickListener(v -> {
            // A tag of -1 means no review date; buildArticleDetails stores it as -1.
            binding.reviewDate.setTag(-1L);
            binding.reviewDate.setText(null);
            binding.reviewDateLayout.setError(null);
        });
        binding.reviewDateLayout.setStartIconOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            // The picker opens at the stored date, or at today when the tag is null or -1.
            long tag = binding.reviewDate.getTag() == null ? -1 : (long) binding.reviewDate.getTag();
            if (tag != -1) {
                calendar.setTimeInMillis(tag);
            }
            new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
                // Builds the chosen day at 00:00:00 local time and keeps both the tag and the
                // visible text in step.
                Calendar reviewCalendar = Calendar.getInstance();
                reviewCalendar.set(Calendar.YEAR, year);
                reviewCalendar.set(Calendar.MONTH, month);
                reviewCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                reviewCalendar.set(Calendar.HOUR_OF_DAY, 0);
                reviewCalendar.set(Calendar.MINUTE, 0);
                reviewCalendar.set(Calendar.SECOND, 0);
                long milliseconds = reviewCalendar.getTimeInMillis();
                binding.reviewDate.setTag(milliseconds);
                binding.reviewDate.setText(PwskUtils.millisecondsToDateString(milliseconds));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        // Status selection is enabled only when the status table has rows. Branch visibility is
        // decided by ContextInventory.
        boolean enableStatus = !new SQLAccess(Database.getReadable()).isQueryEmpty("select * from status", null);
        InventoryUtils.setupDictionaryView(enableStatus, new StatusCursorAdapter(this), binding.statusLayout, binding.status);
        InventoryUtils.setupDictionaryView(ContextInventory.isBranchesDictionaryVisible(), new BranchCursorAdapter(this), binding.branchLayout, binding.branch);
    }

    private ArticleDetailsModel buildArticleDetails(SQLiteDatabase database) {
        // Starts from a copy of the shared card, so fields this screen does not show (such as
        // references) carry over, and then overrides the edited ones.
        ArticleDetailsModel articleDetailsModel = new ArticleDetailsModel();
        articleDetailsModel.copyFields(ContextArticle.getArticleCardDetails());
        articleDetailsModel.setNotes(PwskUtils.toText(binding.notes.getText()));
        articleDetailsModel.setSerialNumber(PwskUtils.toText(binding.serialNo.getText()));
        articleDetailsModel.setInventoryNumber(PwskUtils.toText(binding.inventoryId.getText()));
        articleDetailsModel.setBarcode(PwskUtils.toText(binding.barcode.getText()));
        articleDetailsModel.setUhfCode(PwskUtils.toText(binding.rfid.getText()));
        articleDetailsModel.setReviewDate(binding.reviewDate.getTag() == null ? -1 : (long) binding.reviewDate.getTag());
        // Reset to 0 so that empty or unmatched status text saves no status. For example, typing
        // "Broken" queries "broken", and the first matching row's st_pwsk is used.
        articleDetailsModel.setStatusPwskRef(0);
        String status = PwskUtils.toText(binding.status.getText());
        if (!status.isEmpty()) {
            try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select * from status where st_description_lowercase=?", new String[]{status.toLowerCase()})) {
                if (cursor.moveToFirst()) {
                    articleDetailsModel.setStatusPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("st_pwsk")));
                }
            }
        }
        // The branch text is resolved to a reference by ContextInventory; isBranchRefCorrect then
        // checks the resulting value for 0.
        articleDetailsModel.setBranchPwskRef(ContextInventory.getBranchPwskRef(database, PwskUtils.toText(binding.branch.getText())));
        return articleDetailsModel;
    }
}
