/*
 * Runs the login screen of the inventory app and offers three ways to identify a user: a typed
 * login and password, a barcode plus password, or an RFID tag read by a UHF reader. A barcode
 * comes from a hardware scanner, the camera activity or a manual dialog. Every path saves the
 * identity in preferences and calls onLoginAction, which fetches the user list over the configured
 * sync channel on a background thread and rebuilds the local users and user_rights tables. Results
 * come back as messages to the main-thread handler, which goes on to startMainActivity or, when
 * the request failed, checks the local user tables. startMainActivity then chooses between an
 * export warning, a sync run, an error, or opening the main screen.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskHttpHelper;
import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.inventory.channel.ChannelService;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.LoginBarcodeBinding;
import pl.com.rennemex.android.pwsk.inventory.databinding.LoginBinding;
import pl.com.rennemex.android.pwsk.inventory.databinding.LoginUserBinding;
import pl.com.rennemex.android.pwsk.inventory.model.UserModel;
import pl.com.rennemex.android.pwsk.inventory.model.UserRightsModel;

/**
 * Buttons are disabled while a login attempt is pending and re-enabled by resetButtons on resume,
 * cancel, failure, or return from a launched activity.
 */
public final class LoginActivity extends PwskBaseActivity {
    /**
     * Log tag used when a login exception is traced.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Assigned in onCreate and used by the handler, dialogs and background runnable for toasts,
     * preferences and intents.
     */
    private Context context;
    private LoginBinding contentView;
    private LoginUserBinding loginUser;
    private LoginBarcodeBinding loginBarcode;
    /**
     * Holds whichever dialog is shown: login, barcode, failure or export warning. Each new dialog
     * overwrites it, and onPause dismisses it and clears the reference.
     */
    private AlertDialog dialog;

    /**
     * Looks up the current identity in the local users table. A row matches either by its usr_uhf
     * value alone, with no password check, or by login or barcode together with the stored
     * password MD5. The identity fills the first three placeholders and the MD5 the fourth. The
     * 1002 handler uses the result to decide whether a failed request may still log in, and
     * startMainActivity stores it as the context user.
     */
    private UserModel retrieveLoggedUser() {
        String loggedUser = InventoryUtils.getUserIdentity(this);
        String loggedPassword = InventoryUtils.getUserPasswordMd5(this);

        return new UserModel("select * from users where (lower(usr_uhf)=?) or (((lower(usr_login)=?) or (lower(usr_barcode)=?)) and (usr_password=?))",
            new String[]{loggedUser, loggedUser, loggedUser, loggedPassword});
    }

    /**
     * Back and the home action both end the whole task rather than returning to an earlier screen.
     */
    private void onMyBackPressed() {
        finishAndRemoveTask();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        // remove synchronization stamp data for RESET
        if ((getIntent() != null) && (getIntent().getBooleanExtra(InventoryConstant.EXTRA_DATA_RESET, false))) {
            // The reset extra defaults to false, so an ordinary start keeps all stored sync keys.
            PwskUtils.getPreference(this).edit()
                .remove("sync stamp data")
                .remove("sync.file.name")
                .remove("sync.export.version")
                .remove("sync.version")
                .remove("sync.cancelled")
                .apply();
        }

        // instantiate main view
        contentView = LoginBinding.inflate(getLayoutInflater());
        View mainView = contentView.getRoot();

        // make transparent status/navigation bar
        PwskUtils.applyEdgeToEdgeToView(mainView);

        setContentView(mainView);

        // setup database context
        Database.initialize(getApplicationContext());

        // reset logged on user
        ContextUser.resetContextUserKeys(this);

        // activate barcode scanner
        if (PwskUtils.isBarcodeDevice(InventoryUtils.getDeviceTypeInt(context)))
            DeviceBarcodeScanner.getInstance().open(this, handler);

        // setup action bar
        contentView.loginActionBar.actionBarTitle.setText(InventoryUtils.getAppTitle(this));
        // Settings open through settingsLauncher, whose result recreates the activity so that any
        // changed preference is read again by a fresh onCreate.
        contentView.loginActionBar.actionBarSettings.setOnClickListener(v ->
            settingsLauncher.launch(new Intent(context, SettingsActivity.class))
        );

        // Each login path either disables the buttons or starts a scan; the buttons come back
        // through resetButtons.
        contentView.loginButton.setOnClickListener(this::onUserButtonClick);
        contentView.loginByBarcode.setOnClickListener(this::onBarcodeButtonClick);
        contentView.loginByRfid.setOnClickListener(this::onRfidButtonClick);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A dialog left open across a pause is dropped; onResume then re-enables the buttons it
        // had disabled.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so buttons left disabled by an abandoned dialog,
        // scan or launched activity become usable again.
        resetButtons();

        // initialize RFID reader hardware
        if (PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this))) {
            // Existing collector handlers are cleared before this activity's handler is passed in,
            // so the reader is set up afresh on each resume, using the finder power level from
            // preferences.
            Collector.clearHandlers();
            Collector.getInstance(
                this,
                InventoryUtils.getDeviceType(this),
                InventoryUtils.getDevicePower(this, R.string.pref_uhf_power_finder_key),
                false,
                false,
                handler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the open call in onCreate; the same device-type check decides both.
        if (PwskUtils.isBarcodeDevice(InventoryUtils.getDeviceTypeInt(this)))
            DeviceBarcodeScanner.getInstance().close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ---------------------------------------------------------------------------------------------
    // Hardware barcode and RFID trigger event
    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Trigger keys act on release. A barcode key clears the user keys and starts a scan. A UHF
        // key switches an already running scanner into reading mode, or otherwise starts an RFID
        // login as the button would. Returning true consumes the key; any other key falls through
        // to the default handling.
        int deviceType = InventoryUtils.getDeviceTypeInt(this);

        // barcode device
        if (PwskDeviceUtils.isBarcodeKeyCode(deviceType, keyCode)) {
            ContextUser.resetContextUserKeys(this);
            DeviceBarcodeScanner.getInstance().startScan(handler);
            return true;
        }

        // RFID device
        if (PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode)) {
            if (Collector.isScannerRunning())
                Collector.switchInReadingMode();
            else
                onRfidButtonClick(null);
            return true;
        }

        // use other keys
        return super.onKeyUp(keyCode, event);
    }

    // ---------------------------------------------------------------------------------------------
    // Message handler
    // ---------------------------------------------------------------------------------------------
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so every case runs on the UI thread. Scanners and the login
        // runnable post their results here by message code, and unknown codes go to the default
        // Handler behaviour.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // information set
                case 9:
                    // Empty or non-string payloads are ignored, so a blank status never produces
                    // an empty toast.
                    if ((message.obj instanceof String) && ((!((String) message.obj).isEmpty())))
                        Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();
                    break;

                // RFID has been read
                case 25:
                    if (message.obj instanceof CollectorTagModel) {
                        // The stored identity depends on the RFID mode: mode 0 uses the tag TID
                        // and any other mode the EPC. No password is written here, because
                        // retrieveLoggedUser matches a usr_uhf row without checking one.
                        PwskUtils.getPreference(context)
                            .edit()
                            .putString("logged user", (InventoryUtils.getRfidMode(context) == 0) ? ((CollectorTagModel) message.obj).getTID() : ((CollectorTagModel) message.obj).getEPC())
                            .apply();
                        onLoginAction();
                    }
                    break;

                // stop scanner
                case 27:
                    Collector.stopScanner();
                    break;

                // reset buttons
                case 29:
                    resetButtons();
                    break;

                // barcode has been read
                case 900:
                    if (message.obj instanceof String) {
                        String s = (String) message.obj;
                        // The scan is stopped before the scanned value is shown in the editable
                        // barcode dialog, where a password must still be entered.
                        DeviceBarcodeScanner.getInstance().stopScan();
                        onBarcodeResult(s);
                    }
                    break;

                // stop scanner
                case 901:
                    Collector.stopScanner();
                    break;

                // barcode failure
                case 902:
                    DeviceBarcodeScanner.getInstance().stopScan();
                    // A failed scan still opens the barcode dialog, empty, so the code can be
                    // typed in by hand.
                    onBarcodeResult(null);
                    break;

                // login success
                case 1001:
                    // Uses the version carried by the login response. If the payload is not a
                    // Long, the stored import version is passed instead; the comparison in
                    // startMainActivity then asks for a sync only when the stored version is 0.
                    startMainActivity(true, (message.obj instanceof Long) ? (long) message.obj : InventoryUtils.getSyncImportVersion(context));
                    break;

                // login failure
                case 1002:
                    // Runs when the remote request threw, returned an error, or no channel
                    // matched. The local users table is then checked with the saved credentials. A
                    // match continues into startMainActivity with the stored version. Otherwise
                    // loginFailure shows the not-permitted text, a line break, and the error text,
                    // or nothing after the break when there is none.
                    runOnUiThread(() -> {
                        if ((message.obj instanceof String) && (!((String) message.obj).isEmpty()))
                            Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();

                        if (retrieveLoggedUser().isNullPwskRef())
                            loginFailure(getString(R.string.login_not_permitted) + System.lineSeparator() + (message.obj == null ? "" : message.obj));
                        else
                            startMainActivity(true, InventoryUtils.getSyncImportVersion(context));
                    });
                    break;

                // unknown message
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    // Start activities with result
    // ---------------------------------------------------------------------------------------------
    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> recreate()
    );

    /**
     * All launchers are registered as field initializers, so they exist before the activity
     * starts, as the Activity Result API requires. Returning from the main screen only re-enables
     * the buttons.
     */
    private final ActivityResultLauncher<Intent> mainActivityLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> resetButtons()
    );

    /**
     * After a sync that ends with RESULT_OK, startMainActivity runs again with showExportDialog
     * false, so the pending-export question is skipped. Its version argument equals the stored
     * one, so syncImportVersion < version is false and only a stored version of 0 sends the user
     * back to sync. The empty-inventory check still applies.
     */
    private final ActivityResultLauncher<Intent> syncActivityLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
            resetButtons();
            if (result.getResultCode() == RESULT_OK)
                startMainActivity(false, InventoryUtils.getSyncImportVersion(this));
        }
    );

    /**
     * Without result data, nothing happens beyond re-enabling the buttons. With data, RESULT_OK
     * opens the barcode dialog prefilled with the camera result, and any other code shows the
     * camera exception text through loginFailure.
     */
    private final ActivityResultLauncher<Intent> barcodeActivityLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> {
            resetButtons();
            if (result.getData() != null) {
                if (result.getResultCode() == RESULT_OK)
                    onBarcodeResult(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT));
                else
                    loginFailure(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION));
            }
        }
    );

    // ---------------------------------------------------------------------------------------------
    // Buttons state
    // ---------------------------------------------------------------------------------------------
    private void disableButtons() {
        // Called at the start of a login attempt so that a second attempt cannot begin while one
        // is pending.
        contentView.loginActionBar.actionBarSettings.setEnabled(false);
        contentView.loginButton.setEnabled(false);
        contentView.loginByRfid.setEnabled(false);
        contentView.loginByBarcode.setEnabled(false);
    }

    /**
     * Restores the idle state. Settings, user and barcode buttons are always enabled. The RFID
     * button is enabled with the normal text colour only on UHF devices, and otherwise disabled
     * with the disabled colour.
     */
    private void resetButtons() {
        contentView.loginActionBar.actionBarSettings.setEnabled(true);
        contentView.loginButton.setEnabled(true);
        contentView.loginByBarcode.setEnabled(true);
        boolean enabled = PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this));
        contentView.loginByRfid.setEnabled(enabled);
        contentView.loginByRfid.setTextColor(ContextCompat.getColor(
            context, enabled
                ? pl.com.rennemex.android.pwsk.R.color.pwsk_color_main_button_text
                : pl.com.rennemex.android.pwsk.R.color.pwsk_color_main_button_text_disabled));
    }

    // Login by RFID button handler
    private void onRfidButtonClick(View view) {
        // Returns silently when the reader is not ready, leaving the buttons enabled. Otherwise
        // they stay disabled until a later resetButtons call, for example on message 29, a login
        // failure or a resume.
        if (!Collector.isDeviceReady())
            return;

        disableButtons();
        // The context user keys are cleared before each new read, as on the other login paths.
        ContextUser.resetContextUserKeys(this);
        Collector.startReadingMode();
        Collector.startScanner(false);
    }

    // ---------------------------------------------------------------------------------------------
    // Login by barcode button handler
    // ---------------------------------------------------------------------------------------------
    // barcode login dialog handling
    private void onBarcodeResult(String inputValue) {
        // Shared by the hardware scanner, the camera result and the manual path. A null inputValue
        // leaves the barcode field empty.
        disableButtons();
        loginBarcode = LoginBarcodeBinding.inflate(getLayoutInflater());
        loginBarcode.loginBarcodeInput.setText(inputValue);

        // Not cancelable, so only the Login or Cancel buttons close it; Cancel re-enables the
        // buttons.
        dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
            .setIcon(R.mipmap.barcode)
            .setView(loginBarcode.getRoot())
            .setCancelable(false)
            .setPositiveButton(R.string.action_login, null)
            .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_cancel, (dialogInterface, i) -> resetButtons())
            .create();
        dialog.show();
        // The positive button is given a null listener in the builder and a real one after show(),
        // because a builder listener always closes the dialog. This way a missing value keeps the
        // dialog open with a field error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Both the barcode and the password are required here, unlike the user dialog, which
            // accepts an empty password.
            if (PwskUtils.toText(loginBarcode.loginBarcodeInput.getText()).isEmpty()) {
                loginBarcode.loginBarcodeInputLayout.setError(getString(R.string.data_value_missing));
                return;
            }
            if (PwskUtils.toText(loginBarcode.loginPasswordInput.getText()).isEmpty()) {
                loginBarcode.loginPassword.setError(getString(R.string.data_value_missing));
                return;
            }

            PwskUtils.hideSoftKeyboard(v);

            // The entered values are saved under the same keys the user dialog uses before
            // onLoginAction starts the request; the dialog closes afterwards.
            PwskUtils.getPreference(this)
                .edit()
                .putString("logged user", PwskUtils.toText(loginBarcode.loginBarcodeInput.getText()))
                .putString("logged password", PwskUtils.toText(loginBarcode.loginPasswordInput.getText()))
                .apply();
            onLoginAction();
            dialog.dismiss();
        });
    }

    // barcode button handler
    private void onBarcodeButtonClick(View view) {
        // Clears the user keys before any scan. A hardware scanner reports back through messages
        // 900 or 902, a camera device goes through barcodeActivityLauncher, and any other device
        // opens the barcode dialog empty for manual entry.
        ContextUser.resetContextUserKeys(this);

        if (PwskUtils.isBarcodeDevice(InventoryUtils.getDeviceTypeInt(this))) {
            DeviceBarcodeScanner.getInstance().startScan(handler);
            return;
        }

        if (PwskUtils.isCameraDevice(InventoryUtils.getDeviceTypeInt(this))) {
            // Without camera permission, the app settings screen opens instead of a permission
            // request. The buttons remain enabled because nothing was disabled yet.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                barcodeActivityLauncher.launch(new Intent(context, CameraCodeScannerActivity.class));
            else {
                Toast.makeText(this, pl.com.rennemex.android.pwsk.R.string.pwsk_no_camera_permission, Toast.LENGTH_SHORT).show();
                startActivity(InventoryUtils.appSettingsIntent(getApplicationContext()));
            }
            return;
        }

        onBarcodeResult(null);
    }

    // ---------------------------------------------------------------------------------------------
    // Login by typing user name and password button handler
    // ---------------------------------------------------------------------------------------------
    // user login dialog handling
    private void onUserButtonClick(View view) {
        // Buttons are disabled and the user keys cleared before the dialog appears; Cancel
        // restores the buttons.
        disableButtons();

        ContextUser.resetContextUserKeys(this);

        loginUser = LoginUserBinding.inflate(getLayoutInflater());
        dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
            .setIcon(R.mipmap.user)
            .setView(loginUser.getRoot())
            .setCancelable(false)
            .setPositiveButton(R.string.action_login, null)
            .setNeutralButton(pl.com.rennemex.android.pwsk.R.string.pwsk_cancel, (dialogInterface, i) -> resetButtons())
            .create();
        dialog.show();
        // As in the barcode dialog, the listener is attached after show() so that a validation
        // error keeps the dialog open. Only the login is checked, so an empty password is saved
        // and sent as is.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            PwskUtils.hideSoftKeyboard(v);
            if (PwskUtils.toText(loginUser.loginUserInput.getText()).isEmpty()) {
                loginUser.loginUserLayout.setError(getString(R.string.data_value_missing));
                return;
            }

            PwskUtils.getPreference(this)
                .edit()
                .putString("logged user", PwskUtils.toText(loginUser.loginUserInput.getText()))
                .putString("logged password", PwskUtils.toText(loginUser.loginPasswordInput.getText()))
                .apply();
            onLoginAction();
            dialog.dismiss();
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Start main application activity or show login failure message
    // ---------------------------------------------------------------------------------------------
    // show login failure message
    private void loginFailure(String msg) {
        // Wrapped in runOnUiThread so it can be called from any thread. It always restores the
        // buttons and clears the user keys, but shows a dialog only for a non-empty message, so a
        // null camera exception or empty text fails without a dialog.
        runOnUiThread(() -> {
            resetButtons();
            ContextUser.resetContextUserKeys(context);

            if ((msg != null) && (!msg.isEmpty()))
                dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(R.string.info_title)
                    .setIcon(R.drawable.ic_info)
                    .setMessage(msg)
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        });
    }

    // start main activity
    private void startMainActivity(boolean showExportDialog, long version) {
        // Decides the next step in this order: pending-export warning, sync, empty-inventory
        // failure, then the main screen. The warning needs a non-zero stored version,
        // showExportDialog true and a pending export. Its Login button opens the main screen
        // directly, skipping the version and inventory checks, while cancelling restores the
        // buttons.
        long syncImportVersion = InventoryUtils.getSyncImportVersion(context);

        // check if there is pending export file to exist
        if ((syncImportVersion > 0) && (showExportDialog) && InventoryUtils.isExportPending()) {
            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                .setTitle(R.string.warning_title)
                .setIcon(R.drawable.ic_warning)
                .setMessage(R.string.data_sync_is_pending)
                .setNeutralButton(R.string.action_login_sync, (dialogInterface, i) -> syncActivityLauncher.launch(new Intent(context, SyncActivity.class)))
                .setPositiveButton(R.string.action_login, (dialogInterface, i) -> {
                    ContextInventory.resetInventory(null);
                    ContextUser.setUser(retrieveLoggedUser());
                    mainActivityLauncher.launch(new Intent(context, MainActivity.class));
                })
                .setOnCancelListener(dialogInterface -> resetButtons())
                .show();
            return;
        }

        // continue when synchronization has not been finished yet
        if ((syncImportVersion == 0) || (syncImportVersion < version)) {
            // Examples: a stored version of 0 always syncs; stored 5 with version 7 syncs; stored
            // 7 with version 5 or 7 goes on to the inventory check.
            syncActivityLauncher.launch(new Intent(context, SyncActivity.class));
            return;
        }

        // fail when inventories are empty
        if (new SQLAccess(Database.getReadable()).isQueryEmpty("select * from inventories order by inv_description", null)) {
            // The main screen opens only when the local inventories table has at least one row.
            loginFailure(getString(R.string.dictionary_inventory_exception));
            return;
        }

        // continue starting main activity
        ContextInventory.resetInventory(null);
        ContextUser.setUser(retrieveLoggedUser());
        mainActivityLauncher.launch(new Intent(this, MainActivity.class));
    }

    // ---------------------------------------------------------------------------------------------
    // Logging action as a result of getting correct user identity
    // ---------------------------------------------------------------------------------------------
    private void onLoginAction() {
        // SD card channel requires storage permission before KitKat; since then the app's own
        // folder is readable without it
        if (InventoryUtils.getSyncChannel(this).equals("2") && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // The settings screen opens so the permission can be granted, and no login request is
            // made.
            Toast.makeText(this, pl.com.rennemex.android.pwsk.R.string.pwsk_sdcard_permission_missing, Toast.LENGTH_SHORT).show();
            startActivity(InventoryUtils.appSettingsIntent(getApplicationContext()));
            return;
        }

        // The request runs on a new single-thread executor, so network, FTP or file access stays
        // off the UI thread. Every outcome returns to the handler as 1001 or 1002.
        Toast.makeText(context, R.string.info_wait, Toast.LENGTH_SHORT).show();
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            // login request via the configured synchronization channel
            @Override
            public void run() {
                super.run();

                try {
                    // Only the web service channel builds a request through ChannelService; the
                    // FTP and file channels read the fixed login.0.json.
                    String filePath = InventoryUtils.getSyncChannel(context).equals("0") ? ChannelService.buildLoginRequest(context) : "login.0.json";

                    PwskHttpResponse results = null;
                    switch (InventoryUtils.getSyncChannel(context)) {
                        case "0":
                            // An invalid host URL becomes an exception, which reaches the catch
                            // block and is reported as 1002 with its text.
                            if (URLUtil.isValidUrl(InventoryUtils.getWebServiceHost(context)))
                                results = PwskHttpHelper.getHttpContent(3000, filePath);
                            else
                                throw new Exception(context.getString(R.string.web_service_host_error));
                            break;
                        case "1":
                            results = ChannelService.getFTPTextContent(context, filePath);
                            break;
                        case "2":
                            results = ChannelService.getHDTextContent(context, filePath);
                            break;
                    }

                    // A channel value other than 0, 1 or 2 leaves results null and sends 1002 with
                    // no message, so only the local lookup in the handler can still let the user
                    // in.
                    if (results == null) {
                        sendMessage(1002);
                        return;
                    }

                    // A non-zero result code means the channel answered with an error; its message
                    // becomes the failure text.
                    if (results.getResult() != 0)
                        throw new Exception(results.getMessage());

                    // A response without an OPER array leaves the local tables unchanged.
                    recreateUsersTable(results.getContent().optJSONArray("OPER"));

                    // The stored import version is passed as getVersion's argument. The value
                    // returned is what startMainActivity later compares against.
                    sendMessage(1001, results.getVersion(InventoryUtils.getSyncImportVersion(context)));
                } catch (Exception e) {
                    // Any exception, including a database failure from recreateUsersTable, is
                    // logged and sent with its text as 1002.
                    PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
                    sendMessage(1002, PwskUtils.getExceptionMessage(e));
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Employees table record recreation
    // ---------------------------------------------------------------------------------------------
    private void recreateUsersTable(JSONArray jsonArray) throws Exception {
        // Replaces all users and user_rights in one transaction: both tables are emptied, then
        // each user object and its LISTA_UPRAWNIEN entries are inserted. A null array skips
        // everything and keeps the existing rows.
        if (jsonArray != null) {
            SQLiteDatabase db = Database.getWritable();
            db.beginTransaction();
            try {
                try (SQLiteStatement sqLiteStatement = db.compileStatement("delete from users")) {
                    sqLiteStatement.executeUpdateDelete();
                }

                try (SQLiteStatement sqLiteStatement = db.compileStatement("delete from user_rights")) {
                    sqLiteStatement.executeUpdateDelete();
                }

                UserModel userModel;
                for (int i = 0, n = jsonArray.length(); i < n; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Null entries in the user array are skipped.
                    if (object != null) {
                        // commit record to database
                        userModel = new UserModel(object);
                        // An insert returning -1 throws. Because setTransactionSuccessful is never
                        // reached, endTransaction then rolls back the deletes too, keeping the
                        // previous user list.
                        if (userModel.insert(db, false) == -1)
                            throw new Exception(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_database_failure));

                        // process sub records
                        JSONArray userRightsArray = object.optJSONArray("LISTA_UPRAWNIEN");
                        if (userRightsArray != null) {
                            JSONObject rightsObject;
                            UserRightsModel userRightsModel;
                            for (int j = 0, k = userRightsArray.length(); j < k; j++) {
                                rightsObject = userRightsArray.getJSONObject(j);
                                // Each rights object is given the parent user's getPwskRef value
                                // as OPER_PK before its model is built, linking the right to that
                                // user.
                                rightsObject.put("OPER_PK", userModel.getPwskRef());

                                userRightsModel = new UserRightsModel(rightsObject);
                                if (userRightsModel.insert(db, false) == -1)
                                    throw new Exception(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_database_failure));
                            }
                        }
                    }
                }
                // Marked successful only after every insert. The finally block ends the
                // transaction either way, which commits here or rolls back after any exception.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
