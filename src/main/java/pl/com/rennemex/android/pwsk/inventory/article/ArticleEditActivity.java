/*
 * Edits the article card held in ContextArticle. onCreate copies the card's header and details
 * into the form, then attaches listeners that clear field errors and recompute whether Save is
 * enabled. On save, a background thread rebuilds both models from the form, turns dictionary texts
 * into references and writes them in one database transaction. Results come back through a
 * main-looper handler, which also receives barcode scans and RFID tag reads. Scanners are attached
 * in onResume and stopped in onPause and in onMyBackPressed, and ContextArticle is overwritten
 * only after a successful save.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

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
import pl.com.rennemex.android.pwsk.inventory.adapter.GroupCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.ManufacturerCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.StatusCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.TypeCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.UnitMeasureCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticleEditBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleLocationModel;
import pl.com.rennemex.android.pwsk.inventory.model.BranchModel;
import pl.com.rennemex.android.pwsk.inventory.model.GroupModel;
import pl.com.rennemex.android.pwsk.inventory.model.ManufacturerModel;
import pl.com.rennemex.android.pwsk.inventory.model.StatusModel;
import pl.com.rennemex.android.pwsk.inventory.model.TypeModel;
import pl.com.rennemex.android.pwsk.inventory.model.UnitMeasureModel;

public class ArticleEditActivity extends PwskBaseActivity
{
  /**
   * Passed as the tag argument to every rawQuery in this activity.
   */
  private static final String TAG = ArticleEditActivity.class.getSimpleName();

  /**
   * Set to this in onCreate, then used by the handler, listeners and dialogs so they do not
   * capture a nested scope's this.
   */
  private Context context;

  private ArticleEditBinding binding;

  /**
   * Bound to the main looper, so messages sent from the save worker thread and from the scanners
   * are all handled on the UI thread. Codes used: 900 barcode data, 901 and 902 scanner stops, 25
   * RFID tag, 1501 and 1502 save outcome, 9 error text.
   */
  @SuppressLint("HandlerLeak")
  private final Handler handler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(@NonNull Message msg)
    {
      Object objectData;
      switch (msg.what)
      {
        // Barcode scanned
        case 900:
          objectData = msg.obj;
          // Only String payloads are used; any other object type is ignored.
          if (objectData instanceof String)
          {
            String data = (String) objectData;
            // The hardware scan is one-shot: it is stopped as soon as one code arrives.
            DeviceBarcodeScanner.getInstance().stopScan();
            View focusedView = binding.getRoot().findFocus();
            // The scanned code is applied only while the barcode field has focus; a scan made
            // while another field is focused is discarded.
            if (focusedView != null && focusedView.getId() == binding.barcode.getId())
            {
              binding.barcode.setText(data);
            }
          }
          break;
        case 901:
          // Stops UHF reading and the scanner together.
          stopUHFScanner();
          break;
        case 902:
          DeviceBarcodeScanner.getInstance().stopScan();
          break;
        // RFID tag read
        case 25:
          objectData = msg.obj;
          if (objectData instanceof CollectorTagModel)
          {
            CollectorTagModel tag = (CollectorTagModel) objectData;
            // RFID mode 0 writes the tag's TID; any other mode writes its EPC. This replaces the
            // field text whichever view has focus.
            binding.rfid.setText(InventoryUtils.getRfidMode(context) == 0 ? tag.getTID() : tag.getEPC());
          }
          break;
        // Save succeeded
        case 1501:
          // A committed save closes the screen with RESULT_OK.
          onMyBackPressed(RESULT_OK);
          break;
        // Save failed
        case 1502:
          // Re-enables Save, which onSaveClick disabled before starting the worker, so the user
          // can retry.
          runOnUiThread(() -> binding.save.setEnabled(true));
          break;
        // Error message
        case 9:
          objectData = msg.obj;
          if (objectData instanceof String)
          {
            String errorMessage = (String) objectData;
            // Empty messages are dropped, so no blank toast is shown.
            if (!errorMessage.isEmpty())
            {
              Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
          }
          break;
        default:
          super.handleMessage(msg);
      }
    }
  };

  /**
   * Registered as a field initializer because registerForActivityResult must be called before the
   * activity is started. Only an OK result that carries data sets the barcode; a cancelled camera
   * scan leaves the field as it was.
   */
  private final ActivityResultLauncher<Intent> launchBarcodeActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
    if (result != null && result.getResultCode() == Activity.RESULT_OK && result.getData() != null)
    {
      binding.barcode.setText(result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT));
    }
  });

  /**
   * Common exit path for back, home and successful save. Both scanners are stopped before finish
   * so no further reads are posted to this activity's handler, and the given code is returned to
   * the caller.
   */
  public void onMyBackPressed(int result)
  {
    stopUHFScanner();
    DeviceBarcodeScanner.getInstance().stopScan();
    setResult(result);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Handle back button
    OnBackPressedCallback callback = new OnBackPressedCallback(true)
    {
      @Override
      public void handleOnBackPressed()
      {
        // Back is pressed... Finishing the activity
        onMyBackPressed(RESULT_CANCELED);
      }
    };
    this.getOnBackPressedDispatcher().addCallback(this, callback);

    binding = ArticleEditBinding.inflate(getLayoutInflater());
    PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
    setContentView(binding.getRoot());

    context = this;

    // Only a card with a reference gets its name as title; a new card keeps the default title.
    if (!ContextArticle.getArticleCardHeader().isNullPwskRef())
    {
      setTitle(ContextArticle.getArticleCardHeader().getName());
    }

    // Fields are filled before listeners are attached, so the initial setChecked and setText calls
    // do not fire the unique/serial listeners, which would otherwise hide layouts or clear serial
    // and RFID text.
    dataSetup();
    dataLogicSetup();

    // Needed once here because the text watchers that normally recompute the Save state were
    // attached after the fields were filled.
    setActionSaveEnabled();

    binding.save.setOnClickListener(view -> onSaveClick());
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    // Only UHF devices attach the collector. Earlier handlers are cleared first, then the
    // collector is obtained with this activity's handler and the finder power preference.
    if (PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this)))
    {
      Collector.clearHandlers();
      Collector.getInstance(this, InventoryUtils.getDeviceType(this), InventoryUtils.getDevicePower(this, R.string.pref_uhf_power_finder_key), false, false, handler);
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    // Both scanners stop whenever the activity leaves the foreground; onResume reattaches the
    // collector.
    stopUHFScanner();
    DeviceBarcodeScanner.getInstance().stopScan();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      onMyBackPressed(RESULT_CANCELED);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    int deviceType = InventoryUtils.getDeviceTypeInt(this);
    // The barcode trigger key starts a one-shot scan whose result arrives as message 900. The UHF
    // key stops any barcode scan before toggling UHF reading, so the two readers do not run
    // together.
    if (PwskDeviceUtils.isBarcodeKeyCode(deviceType, keyCode))
    {
      DeviceBarcodeScanner.getInstance().startScan(handler);
      return true;
    }
    else if (PwskDeviceUtils.isUHFKeyCode(deviceType, keyCode))
    {
      DeviceBarcodeScanner.getInstance().stopScan();
      toggleUHFScanner();
      return true;
    }
    else
    {
      return super.onKeyUp(keyCode, event);
    }
  }

  //---------------------------------------------------------------------------
  // Actions handling...
  //---------------------------------------------------------------------------
  private void stopUHFScanner()
  {
    // Reading mode is stopped before the scanner, the reverse of the start order below.
    Collector.stopReadingMode();
    Collector.stopScanner();
  }

  private void startUHFScanner()
  {
    Collector.startReadingMode();
    Collector.startScanner(false);
  }

  private void toggleUHFScanner()
  {
    // One UHF key press starts reading and the next press stops it.
    if (Collector.isScannerRunning())
    {
      stopUHFScanner();
    }
    else
    {
      startUHFScanner();
    }
  }

  /**
   * Runs on the save worker thread, so the field error changes are posted to the UI thread. A zero
   * branch reference fails only when the branches table has rows. With an empty table, 0 is
   * accepted, so devices without branches can still save.
   */
  private boolean isBranchRefCorrect(@NonNull ArticleDetailsModel details)
  {
    runOnUiThread(() -> binding.branchLayout.setError(null));
    SQLAccess access = new SQLAccess(Database.getReadable());
    if ((details.getBranchPwskRef() == 0L) && !access.isQueryEmpty("select * from branches", null))
    {
      runOnUiThread(() -> binding.branchLayout.setError(getString(R.string.tool_branch_ref_error)));
      return false;
    }
    else
    {
      return true;
    }
  }

  /**
   * Requires a non-empty name. When the serial attribute is checked, at least one of RFID,
   * barcode, inventory number or serial number must also be filled. Example: name set, serial
   * checked, all four codes empty gives disabled; typing a barcode triggers its watcher and
   * enables Save.
   */
  private void setActionSaveEnabled()
  {
    if (PwskUtils.isEmpty(binding.name))
    {
      binding.save.setEnabled(false);
    }
    else
    {
      binding.save.setEnabled(
          !binding.attrSerial.isChecked() || !PwskUtils.isEmpty(binding.rfid) || !PwskUtils.isEmpty(binding.barcode) || !PwskUtils.isEmpty(binding.inventoryId) || !PwskUtils.isEmpty(
              binding.serialNo));
    }
  }

  private void onSaveClick()
  {
    // Disabled first so a second tap cannot start another save. When a check below fails it stays
    // disabled until a watched field changes and setActionSaveEnabled runs again.
    binding.save.setEnabled(false);

    PwskUtils.hideSoftKeyboard(binding.name);

    if (PwskUtils.toText(binding.name.getText()).isEmpty())
    {
      binding.nameLayout.setError(getString(R.string.data_value_missing));
      return;
    }

    // Each ContextArticle validator receives the layout, the field and its error text. The checks
    // run in order RFID, barcode, inventory number, serial number, and the first failure stops the
    // save.
    if (!ContextArticle.isRFIDCorrect(binding.rfidLayout, binding.rfid, getString(R.string.tool_rfid_error)))
    {
      return;
    }

    if (!ContextArticle.isBarcodeCorrect(binding.barcodeLayout, binding.barcode, getString(R.string.tool_barcode_error)))
    {
      return;
    }

    if (!ContextArticle.isInventoryNumberCorrect(binding.inventoryIdLayout, binding.inventoryId, getString(R.string.tool_inventory_error)))
    {
      return;
    }

    if (!ContextArticle.isSerialNumberCorrect(binding.serialNoLayout, binding.serialNo, getString(R.string.tool_serial_no_error)))
    {
      return;
    }

    //---------------------------------------------------------------------------
    // Saving article card...
    //---------------------------------------------------------------------------
    Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler)
    {
      @Override
      public void run()
      {
        super.run();

        SQLiteDatabase dbWritable = Database.getWritable();
        // Header, details and the new location row are written in one transaction. Any exception
        // skips setTransactionSuccessful, so endTransaction rolls all of them back.
        dbWritable.beginTransaction();
        try
        {
          // Both models are built inside the transaction from the writable connection, so
          // dictionary lookups see the same database the writes go to.
          ArticleHeaderModel header = buildArticleHeader(dbWritable);
          ArticleDetailsModel details = buildArticleDetails(dbWritable);

          if (!isBranchRefCorrect(details))
          {
            // The branch error is already shown on the field; throwing here only aborts and rolls
            // back.
            throw new Exception();
          }

          //---------------------------------------------------------------------------
          // Updating / inserting header
          //---------------------------------------------------------------------------
          if (header.isNullPwskRef())
          {
            // A header without a reference is inserted; -1 is SQLite's insert failure value.
            long rowId = header.insert(dbWritable, true);
            if (rowId == -1)
            {
              throw new Exception(getString(R.string.tool_card_creation_failure));
            }
          }
          else
          {
            // An edited header is stamped with the current user and time, and its problem flag and
            // description are cleared.
            header.setEditUserRef(ContextUser.getUser().getPwskRef());
            header.setEditDate(Calendar.getInstance().getTimeInMillis());
            header.setProblem(false);
            header.setProblemDescription(null);
            int rowsAffected = header.update(dbWritable, true);
            // Zero affected rows means the stored header row was not updated, which is treated as
            // a failure.
            if (rowsAffected < 1)
            {
              throw new Exception(getString(R.string.tool_card_edit_failure));
            }
          }

          //---------------------------------------------------------------------------
          // Updating / inserting details
          //---------------------------------------------------------------------------
          details.setHeaderPwskRef(header.getPwskRef());
          // The header reference was copied into the details just before this check. New details
          // are inserted and then get a location row whose article reference is the new details
          // row id.
          if (details.isNullPwskRef())
          {
            long rowId = details.insert(dbWritable, true);
            if (rowId == -1)
            {
              throw new Exception(getString(R.string.tool_card_creation_failure));
            }
            else
            {
              ArticleLocationModel location = new ArticleLocationModel();
              location.setArticleRef(rowId);
              rowId = location.insert(dbWritable, true);
              if (rowId == -1)
              {
                throw new Exception(getString(R.string.tool_card_creation_failure));
              }
            }
          }
          else
          {
            // Edited details are stamped the same way as the header, with problem state cleared.
            details.setEditUserRef(ContextUser.getUser().getPwskRef());
            details.setEditDate(Calendar.getInstance().getTimeInMillis());
            details.setProblem(false);
            details.setProblemDescription(null);
            int rowsAffected = details.update(dbWritable, true);
            if (rowsAffected < 1)
            {
              throw new Exception(getString(R.string.tool_card_edit_failure));
            }
          }

          // Commit is marked before ContextArticle is updated, so the shared card reflects the
          // saved values only on the success path.
          dbWritable.setTransactionSuccessful();
          ContextArticle.getArticleCardHeader().copyFields(header);
          ContextArticle.getArticleCardDetails().copyFields(details);
          sendMessage(1501);
        }
        catch (Exception e)
        {
          // Any failure, including the branch check and insert or update errors, is reported as
          // 1502 with the exception's message.
          sendMessage(1502, PwskUtils.getExceptionMessage(e));
        }
        finally
        {
          // Always ends the transaction: a commit if marked successful, otherwise a rollback.
          dbWritable.endTransaction();
        }
      }
    });
  }

  /**
   * Copies the shared header and details into the form. Dictionary fields are filled from model
   * objects built from the stored references.
   */
  private void dataSetup()
  {
    ArticleHeaderModel header = ContextArticle.getArticleCardHeader();
    ArticleDetailsModel details = ContextArticle.getArticleCardDetails();

    InventoryUtils.setupDictionaryInput(new GroupModel(header.getGroupRef()), binding.group);
    InventoryUtils.setupDictionaryInput(new TypeModel(header.getTypeRef()), binding.type);
    InventoryUtils.setupDictionaryInput(new ManufacturerModel(header.getManufacturerRef()), binding.manufacturer);
    InventoryUtils.setupDictionaryInput(new UnitMeasureModel(header.getUnitMeasureRef()), binding.unitMeasure);

    // When the header has no unit reference, its stored free-text unit is shown in the field.
    if (header.getUnitMeasureRef() == 0L)
    {
      binding.unitMeasure.setText(header.getUnitMeasure());
    }

    binding.name.setText(header.getName());
    binding.description.setText(header.getDescription());
    binding.index.setText(header.getIndex());
    binding.indexExtra.setText(header.getIndexExtra());
    binding.catalog.setText(header.getCatalog());

    binding.attrUnique.setChecked(header.isUnique());
    binding.attrSerial.setChecked(header.isSerial());

    SpannableStringBuilder articleType = ContextArticle.getArticleTypeSpannable(context, header);
    // With no spannable type text, the label keeps the text it was inflated with.
    if (articleType != null)
    {
      binding.goodsMasterTypeLabel.setText(articleType, TextView.BufferType.SPANNABLE);
    }

    binding.notes.setText(details.getNotes());
    binding.serialNo.setText(details.getSerialNumber());
    binding.inventoryId.setText(details.getInventoryNumber());
    binding.barcode.setText(details.getBarcode());
    binding.rfid.setText(details.getUhfCode());
    binding.reviewDate.setText(PwskUtils.millisecondsToDateString(details.getReviewDate()));
    // The tag holds the review date in milliseconds and the text is display only;
    // buildArticleDetails reads the tag, not the text.
    binding.reviewDate.setTag(details.getReviewDate());

    InventoryUtils.setupDictionaryInput(new StatusModel(details.getStatusPwskRef()), binding.status);

    InventoryUtils.setupDictionaryInput(new BranchModel(details.getBranchPwskRef()), binding.branch);
  }

  /**
   * Attaches listeners and configures visibility and dictionary pickers. It must run after
   * dataSetup, as noted in onCreate.
   */
  private void dataLogicSetup()
  {
    ArticleHeaderModel header = ContextArticle.getArticleCardHeader();
    ArticleDetailsModel details = ContextArticle.getArticleCardDetails();

    binding.name.setOnFocusChangeListener((view, hasFocus) -> binding.nameLayout.setError(null));
    binding.name.addTextChangedListener(new PwskTextWatcher()
    {
      @Override
      public void onAfterTextChanged(Editable editable)
      {
        binding.nameLayout.setError(null);
        setActionSaveEnabled();
      }
    });

    // The unique and serial checkboxes are shown only for a new card, so an existing card's
    // attributes cannot be changed here.
    binding.attributeLayout.setVisibility((header.isNullPwskRef()) ? View.VISIBLE : View.GONE);

    // Unchecking unique hides the serial number, RFID and review date layouts, disables and
    // unchecks serial, and clears serial number and RFID text. The review date text and tag are
    // left as they were.
    binding.attrUnique.setOnCheckedChangeListener((buttonView, isChecked) -> {
      binding.attrSerial.setEnabled(isChecked);
      binding.serialNoLayout.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
      binding.rfidLayout.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
      binding.reviewDateLayout.setVisibility((isChecked) ? View.VISIBLE : View.GONE);
      if (!isChecked)
      {
        binding.attrSerial.setChecked(false);
        binding.serialNo.setText(null);
        binding.rfid.setText(null);
      }
    });

    // Checking serial forces unique on. Together with the unique listener this keeps serial only
    // while unique is set: checking unique from here re-enables the serial box, and unchecking
    // unique unchecks serial, which reruns this listener.
    binding.attrSerial.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked)
      {
        binding.attrUnique.setChecked(true);
      }
      setActionSaveEnabled();
    });

    // The first argument tells the helper whether the dictionary table has rows. The unit measure
    // picker is always set up, but its start icon is hidden when units_measure is empty, so only
    // free text can be entered.
    InventoryUtils.setupDictionaryView(!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from groups", null), new GroupCursorAdapter(this), binding.groupLayout, binding.group);
    InventoryUtils.setupDictionaryView(!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from types", null), new TypeCursorAdapter(this), binding.typeLayout, binding.type);
    InventoryUtils.setupDictionaryView(!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from manufactures", null), new ManufacturerCursorAdapter(this), binding.manufacturerLayout, binding.manufacturer);
    InventoryUtils.setupDictionaryView(true, new UnitMeasureCursorAdapter(this), binding.unitMeasureLayout, binding.unitMeasure);
    if (new SQLAccess(Database.getReadable()).isQueryEmpty("select * from units_measure", null))
    {
      binding.unitMeasureLayout.setStartIconVisible(false);
    }

    binding.serialNo.setOnFocusChangeListener((view, hasFocus) -> binding.serialNoLayout.setError(null));
    binding.serialNo.addTextChangedListener(new PwskTextWatcher()
    {
      @Override
      public void onAfterTextChanged(Editable editable)
      {
        binding.serialNoLayout.setError(null);
        setActionSaveEnabled();
      }
    });

    binding.inventoryId.setOnFocusChangeListener((view, hasFocus) -> binding.inventoryIdLayout.setError(null));
    binding.inventoryId.addTextChangedListener(new PwskTextWatcher()
    {
      @Override
      public void onAfterTextChanged(Editable editable)
      {
        binding.inventoryIdLayout.setError(null);
        setActionSaveEnabled();
      }
    });

    // The barcode field appears only when the current user may enter barcodes.
    binding.barcodeLayout.setVisibility(ContextUser.canInputBarcode() ? View.VISIBLE : View.GONE);
    // The start icon uses the hardware scanner on barcode devices and the camera activity on
    // camera devices. Other device types get no action.
    binding.barcodeLayout.setStartIconOnClickListener(view -> {
      int deviceType = InventoryUtils.getDeviceTypeInt(context);
      if (PwskUtils.isBarcodeDevice(deviceType))
      {
        DeviceBarcodeScanner.getInstance().startScan(handler);
      }
      else if (PwskUtils.isCameraDevice(deviceType))
      {
        launchBarcodeActivity.launch(new Intent(context, CameraCodeScannerActivity.class));
      }
    });
    binding.barcode.setOnFocusChangeListener((view, hasFocus) -> binding.barcodeLayout.setError(null));
    binding.barcode.addTextChangedListener(new PwskTextWatcher()
    {
      @Override
      public void onAfterTextChanged(Editable editable)
      {
        binding.barcodeLayout.setError(null);
        setActionSaveEnabled();
      }
    });

    // RFID input is shown only for a unique article, a user allowed to enter RFID and a card with
    // no UHF code yet, so an existing code cannot be replaced here.
    binding.rfidLayout.setVisibility((header.isUnique() && ContextUser.canInputRfid() && details.getUhfCode().isEmpty()) ? View.VISIBLE : View.GONE);
    // UHF reading starts only while the field is empty, so a present code is not overwritten by a
    // new read unless the field is cleared first.
    binding.rfidLayout.setStartIconOnClickListener(view -> {
      PwskUtils.hideSoftKeyboard(view);
      if (PwskUtils.toText(binding.rfid.getText()).isEmpty())
      {
        startUHFScanner();
      }
      binding.rfidLayout.setError(null);
      binding.rfid.requestFocus();
    });
    binding.rfid.setOnFocusChangeListener((view, hasFocus) -> binding.rfidLayout.setError(null));
    binding.rfid.addTextChangedListener(new PwskTextWatcher()
    {
      @Override
      public void onAfterTextChanged(Editable editable)
      {
        binding.rfidLayout.setError(null);
        setActionSaveEnabled();
      }
    });

    //---------------------------------------------------------------------------
    // Review related...
    //---------------------------------------------------------------------------
    binding.reviewDateLayout.setVisibility((header.isUnique()) ? View.VISIBLE : View.GONE);
    // Clearing uses -1 in the tag, the same value buildArticleDetails uses for no review date.
    binding.reviewDateLayout.setEndIconOnClickListener(view -> {
      binding.reviewDate.setTag(-1L);
      binding.reviewDate.setText(null);
      binding.reviewDateLayout.setError(null);
    });
    // The picker opens at the stored review date, or today when the tag is missing or -1.
    binding.reviewDateLayout.setStartIconOnClickListener(view -> {
      Calendar calendar = Calendar.getInstance();
      long reviewDate = (binding.reviewDate.getTag() == null) ? -1L : (long) binding.reviewDate.getTag();
      if (reviewDate != -1L)
      {
        calendar.setTimeInMillis(reviewDate);
      }
      DatePickerDialog.OnDateSetListener dateSetListener =
          (datePicker, year, month, dayOfMonth) -> {
            // The picked day is stored at 00:00:00 local time. DatePickerDialog months are
            // zero-based like Calendar.MONTH, so the month passes through unchanged.
            Calendar reviewCalendar = Calendar.getInstance();
            reviewCalendar.set(Calendar.YEAR, year);
            reviewCalendar.set(Calendar.MONTH, month);
            reviewCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            reviewCalendar.set(Calendar.HOUR_OF_DAY, 0);
            reviewCalendar.set(Calendar.MINUTE, 0);
            reviewCalendar.set(Calendar.SECOND, 0);
            long reviewDateMillis = reviewCalendar.getTimeInMillis();
            binding.reviewDate.setTag(reviewDateMillis);
            binding.reviewDate.setText(PwskUtils.millisecondsToDateString(reviewDateMillis));
          };
      new DatePickerDialog(context, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    });

    // Status picking depends on the status table having rows; branch picking depends on
    // ContextInventory's visibility setting.
    InventoryUtils.setupDictionaryView(!new SQLAccess(Database.getReadable()).isQueryEmpty("select * from status", null), new StatusCursorAdapter(this), binding.statusLayout, binding.status);
    InventoryUtils.setupDictionaryView(ContextInventory.isBranchesDictionaryVisible(), new BranchCursorAdapter(this), binding.branchLayout, binding.branch);
  }

  /**
   * Starts from a copy of the shared header so fields not on the form, such as references and
   * creation data, carry over; form values then overwrite the editable ones.
   */
  @NonNull
  private ArticleHeaderModel buildArticleHeader(SQLiteDatabase dbWritable)
  {
    ArticleHeaderModel header = new ArticleHeaderModel();

    header.copyFields(ContextArticle.getArticleCardHeader());

    header.setName(PwskUtils.toText(binding.name.getText()));
    header.setDescription(PwskUtils.toText(binding.description.getText()));

    header.setUnique(binding.attrUnique.isChecked());
    header.setSerial(binding.attrSerial.isChecked());

    header.setIndex(PwskUtils.toText(binding.index.getText()));
    header.setIndexExtra(PwskUtils.toText(binding.indexExtra.getText()));
    header.setCatalog(PwskUtils.toText(binding.catalog.getText()));

    // The reference is reset and the typed text is kept. When units_measure has rows, the text is
    // resolved to a reference and then cleared; when it is empty, the reference stays 0 and the
    // free text is saved.
    header.setUnitMeasureRef(0);
    header.setUnitMeasure(PwskUtils.toText(binding.unitMeasure.getText()));

    try (Cursor cursor = new SQLAccess(dbWritable).rawQuery(TAG, "select * from units_measure", null))
    {
      if (cursor.moveToFirst())
      {
        String unitMeasure = header.getUnitMeasure();
        // Starts at Long.MAX_VALUE so the first row's reference always becomes the minimum.
        long umPwskRefMin = Long.MAX_VALUE;
        do
        {
          long umPwskRef = cursor.getLong(cursor.getColumnIndexOrThrow("um_pwsk"));
          umPwskRefMin = Math.min(umPwskRefMin, umPwskRef);
          String umDescription = cursor.getString(cursor.getColumnIndexOrThrow("um_description"));
          // Matching ignores case. If several rows match, the last one read wins, because the loop
          // does not stop at the first match.
          if (umDescription.equalsIgnoreCase(unitMeasure))
          {
            header.setUnitMeasureRef(cursor.getLong(cursor.getColumnIndexOrThrow("um_pwsk")));
          }
        } while (cursor.moveToNext());
        // Unknown unit measure falls back to the lowest reference
        if (header.getUnitMeasureRef() == 0L)
        {
          // The fallback is the smallest reference read from the table. With references 3 and 7
          // and no matching text, the reference saved is 3.
          header.setUnitMeasureRef(umPwskRefMin);
        }
        // Once the table has rows, only the reference is stored and the free text is dropped.
        header.setUnitMeasure(null);
      }
    }

    // Typed group text is matched against the lowercase column using a lowercased value, and the
    // first matching row wins. Empty text or text with no match leaves the reference 0, so unknown
    // text is not saved.
    header.setGroupRef(0L);
    String groupDescription = PwskUtils.toText(binding.group.getText());
    if (!groupDescription.isEmpty())
    {
      try (Cursor cursor = new SQLAccess(dbWritable).rawQuery(TAG, "select * from groups where gr_description_lowercase=?", new String[]{groupDescription.toLowerCase()}))
      {
        if (cursor.moveToFirst())
        {
          header.setGroupRef(cursor.getLong(cursor.getColumnIndexOrThrow("gr_pwsk")));
        }
      }
    }

    // Same lookup rule as the group, against the types dictionary.
    header.setTypeRef(0L);
    String typeDescription = PwskUtils.toText(binding.type.getText());
    if (!typeDescription.isEmpty())
    {
      try (Cursor cursor = new SQLAccess(dbWritable).rawQuery(TAG, "select * from types where tp_description_lowercase=?", new String[]{typeDescription.toLowerCase()}))
      {
        if (cursor.moveToFirst())
        {
          header.setTypeRef(cursor.getLong(cursor.getColumnIndexOrThrow("tp_pwsk")));
        }
      }
    }

    // Same lookup rule as the group, against the manufactures table.
    header.setManufacturerRef(0L);
    String manufacturerDescription = PwskUtils.toText(binding.manufacturer.getText());
    if (!manufacturerDescription.isEmpty())
    {
      try (Cursor cursor = new SQLAccess(dbWritable).rawQuery(TAG, "select * from manufactures where mf_description_lowercase=?", new String[]{manufacturerDescription.toLowerCase()}))
      {
        if (cursor.moveToFirst())
        {
          header.setManufacturerRef(cursor.getLong(cursor.getColumnIndexOrThrow("mf_pwsk")));
        }
      }
    }

    return header;
  }

  /**
   * Starts from a copy of the shared details so its reference and header link carry over; form
   * values then overwrite the editable fields.
   */
  @NonNull
  private ArticleDetailsModel buildArticleDetails(SQLiteDatabase dbWritable)
  {
    ArticleDetailsModel details = new ArticleDetailsModel();

    details.copyFields(ContextArticle.getArticleCardDetails());

    details.setNotes(PwskUtils.toText(binding.notes.getText()));
    details.setSerialNumber(PwskUtils.toText(binding.serialNo.getText()));
    details.setInventoryNumber(PwskUtils.toText(binding.inventoryId.getText()));
    details.setBarcode(PwskUtils.toText(binding.barcode.getText()));
    details.setUhfCode(PwskUtils.toText(binding.rfid.getText()));
    // A missing tag is saved as -1, meaning no review date.
    details.setReviewDate((binding.reviewDate.getTag() == null) ? -1L : (long) binding.reviewDate.getTag());

    // Status text resolves like the header dictionaries: empty text or no match leaves 0.
    details.setStatusPwskRef(0L);
    String status = PwskUtils.toText(binding.status.getText());
    if (!status.isEmpty())
    {
      SQLAccess access = new SQLAccess(dbWritable);
      try (Cursor cursor = access.rawQuery(TAG, "select * from status where st_description_lowercase=?", new String[]{status.toLowerCase()}))
      {
        if (cursor.moveToFirst())
        {
          details.setStatusPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("st_pwsk")));
        }
      }
    }

    // The branch text is resolved by ContextInventory; a 0 result is then checked by
    // isBranchRefCorrect in the save worker.
    details.setBranchPwskRef(ContextInventory.getBranchPwskRef(dbWritable, PwskUtils.toText(binding.branch.getText())));

    return details;
  }
}
