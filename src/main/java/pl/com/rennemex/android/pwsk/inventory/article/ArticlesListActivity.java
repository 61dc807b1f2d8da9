/*
 * Shows the article cards that match a filter. The filter can be a text field for model, code,
 * catalog, barcode, serial or inventory number, the problem flag, or a UHF tag code. The filter
 * code and text are stored in ContextArticle, so the next visit restores them. refresh saves the
 * filter and runs the query on a background executor. It keeps only cards located in the
 * inventory's branches and hands the result to the main-looper handler, which redraws the list.
 * The same handler gets barcode and UHF scanner events that start new refreshes. Swiping a card
 * copies it into ContextArticle and opens a detail screen, and returning from that screen filters
 * by the card's name.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.device.barcode.DeviceBarcodeScanner;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.InventoryConstant;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticlesListBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.BranchModel;

public class ArticlesListActivity extends PwskBaseActivity {
    private ArticlesListBinding binding;
    private final String TAG = "ArticlesListActivity";
    private Context context;
    /**
     * Backing list for the adapter. It is cleared and refilled only inside publishCards, on the
     * main thread, and the 1351 case passes this same list object to swapList.
     */
    private final List<ArticleModel> articleCardsList = new ArrayList<>();

    /**
     * Runs on the main looper and is passed to the barcode scanner, the UHF Collector and the
     * background query runnable, so message codes are shared with those classes and message.obj
     * has a different type for each code.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            // For code 1351 this text is the error shown under the input, and null clears it.
            // Codes 1352 and 25 carry an Integer or a tag model instead, so text stays null for
            // them.
            String text = message.obj instanceof String ? ((String) message.obj) : null;
            switch (message.what) {
                case 9: /* toast */
                    if (text != null && !text.isEmpty())
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    break;
                case 1351: /* refresh list */
                    runOnUiThread(() -> {
                        // The title counts the cards just published; for example 12 results give
                        // "[12] " followed by the menu label.
                        setTitle("[" + articleCardsList.size() + "] " + getString(R.string.action_menu_tool_cards));
                        binding.empty.setVisibility(articleCardsList.isEmpty() ? View.VISIBLE : View.GONE);
                        getListAdapter().swapList(articleCardsList);
                        switchViews(false);
                        // Unchecking here calls the checkbox listener with false, which does
                        // nothing. The user must check it again to reload the full list.
                        binding.showAllArticles.setChecked(false);
                        setButtonsEnableState(true);
                        binding.inputLayout.setError(text);
                        binding.input.requestFocus();
                    });
                    break;
                case 1352: /* progress message */
                    runOnUiThread(() -> {
                        String msg = getString(R.string.info_article_selection_wait);
                        // The Integer is the number of rows still to process, sent by the query
                        // loop. For example, a count of 39 appears after the wait text as " 39".
                        msg += message.obj instanceof Integer ? (" " + ((Integer) message.obj)) : "";
                        binding.progress.progressMessage.setText(msg);
                    });
                    break;
                case 900: /* barcode scanned */
                    if (message.obj instanceof String) {
                        String barcode = (String) message.obj;
                        DeviceBarcodeScanner.getInstance().stopScan();
                        // Position 3 is the barcode filter, so the scanned text is matched exactly
                        // against ad_barcode; the text watcher filters on the new text.
                        binding.spinner.setSelection(3);
                        binding.input.setText(barcode);
                    }
                    break;
                case 902: /* no barcode scanned */
                    DeviceBarcodeScanner.getInstance().stopScan();
                    setButtonsEnableState(true);
                    binding.inputLayout.setError(null);
                    binding.input.requestFocus();
                    break;
                case 25: /* UHF tag read */
                    if (message.obj instanceof CollectorTagModel) {
                        CollectorTagModel tag = (CollectorTagModel) message.obj;
                        // RFID mode 0 matches on the tag TID and any other mode on the EPC. Filter
                        // code 10 compares the code exactly, after uppercasing it, against
                        // ad_uhf_code. Each tag read starts its own refresh.
                        refresh(10, InventoryUtils.getRfidMode(context) == 0 ? tag.getTID() : tag.getEPC());
                    }
                    break;
                case 901: /* UHF scanning stopped */
                    stopUHFScanner();
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    };

    // handler for barcode/camera scanning
    private final ActivityResultLauncher<Intent> barcodeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A result without data is ignored entirely, so a cancel with no intent leaves the
                // input and its error unchanged.
                Intent data = result.getData();
                if (data != null) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Selecting the barcode position before setting the text makes the text
                        // watcher run the exact barcode filter on the camera result.
                        binding.spinner.setSelection(3);
                        binding.input.setText(data.getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT));
                    } else {
                        // On any non-OK result that has data, the scanner's exception text is
                        // shown as the input error, and no filter runs.
                        binding.inputLayout.setError(data.getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_EXCEPTION));
                    }
                }
            });

    // handler for all other activities
    private final ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // This runs for every result code. It switches to the model filter and searches by
                // the name now held in the shared header, so the card just viewed or edited is
                // listed again. The text watcher only filters at position 3, so the filter is
                // started explicitly.
                binding.spinner.setSelection(0);
                binding.input.setText(ContextArticle.getArticleCardHeader().getName());
                onFilterByInputAction();
            });

    private RecyclerView getListView() {
        return binding.recycler;
    }

    private ArticlesListAdapter getListAdapter() {
        // The adapter is null until the first refresh creates it. The 1351 case only runs after
        // refresh, so the cast result is set by then.
        return ((ArticlesListAdapter) getListView().getAdapter());
    }

    private void onMyBackPressed() {
        // Both scanners are stopped before finishing, so no scan can reach the handler after the
        // screen closes. The result is always RESULT_OK.
        stopUHFScanner();
        DeviceBarcodeScanner.getInstance().stopScan();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system back gesture and the toolbar home button both end in onMyBackPressed, so both
        // stop the scanners the same way.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        // Kept for the handler, the lambdas and the background runnable, which read filter state
        // through ContextArticle with it.
        context = this;

        binding = ArticlesListBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());

        setContentView(binding.getRoot());

        switchViews(false);

        binding.recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        binding.recycler.addItemDecoration(new PwskItemSpacingDecoration(this, LinearLayoutManager.VERTICAL, 12));

        // Drag is off (drag flags 0) and both swipe directions open a screen, so onMove never
        // reorders rows.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                onSwipe(direction, viewHolder.getAbsoluteAdapterPosition());
            }

            @Override
            public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The background is drawn only while the finger is down in a swipe. The sign of dX
                // picks the side it grows from.
                if (isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    if (dX != 0.0f) {
                        View item = viewHolder.itemView;
                        PwskTouchSwipeDraw swipeDraw = PwskTouchSwipeDraw.create(item.getContext());
                        float itemTop = item.getTop();
                        float itemBottom = item.getBottom();
                        float itemStart = item.getLeft();
                        float itemEnd = item.getRight();
                        // Centers the indicator vertically. For an item from 100 to 200 with a 40
                        // px bitmap it gives 100 + (100 - 40) * 0.5 = 130. The left bitmap's
                        // height is used for both sides.
                        float indicatorTop = itemTop + (itemBottom - itemTop - swipeDraw.getLeftSwipeIndicator().getHeight()) * 0.5f;

                        /* swipe to right */
                        if (dX > 0.0f) {
                            c.drawRect(itemStart, itemTop, itemStart + dX, itemBottom, swipeDraw.getPaint());

                            c.drawBitmap(swipeDraw.getLeftSwipeIndicator(), itemStart + swipeDraw.getShift(), indicatorTop, swipeDraw.getPaint()); /* left side */
                        } else {
                            // dX is negative here, so the rectangle spans from itemEnd + dX up to
                            // the right edge. The right indicator is drawn only when one exists.
                            c.drawRect(itemEnd + dX, itemTop, itemEnd, itemBottom, swipeDraw.getPaint());

                            if (swipeDraw.getRightSwipeIndicator() != null)
                                c.drawBitmap(swipeDraw.getRightSwipeIndicator(), itemEnd - swipeDraw.getShift() - swipeDraw.getRightSwipeIndicator().getWidth(), indicatorTop, swipeDraw.getPaint()); /* right side */
                        }
                    }
                }
                // Called after drawing so the item view, shifted by dX, is painted over the
                // background just drawn.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }).attachToRecyclerView(getListView());

        /* listener - show all articles checked */
        binding.showAllArticles.setOnCheckedChangeListener((button, isChecked) -> {
            // Only checking the box reloads. Code -1 with the box checked makes refresh run the
            // unfiltered query for all headers.
            if (isChecked) {
                binding.input.setText(null);
                refresh(-1, null);
            }
        });

        /* listener - button click */
        binding.create.setVisibility(ContextUser.getArticleHeaderLevel() > 0 ? View.VISIBLE : View.GONE);
        binding.create.setOnClickListener(view -> onCreateNewCard());

        /* listener  - button click */
        binding.filterByScanner.setVisibility(PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this)) ? View.VISIBLE : View.GONE);
        binding.filterByScanner.setOnClickListener(view -> toggleUHFScanner());

        /* listener - button click */
        binding.filterByInput.setVisibility(View.VISIBLE);
        binding.filterByInput.setOnClickListener(view -> onFilterByInputAction());

        /* listener - text changed */
        binding.input.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable editable) {
                // Any edit clears the error. Only the barcode filter (position 3) filters while
                // typing, which is how hardware and camera scans start a search by setting the
                // text. Other filters wait for the filter button.
                binding.inputLayout.setError(null);
                if (binding.spinner.getSelectedItemPosition() == 3)
                    onFilterByInputAction();
            }
        });

        /* listener - button click (scan barcode) */
        binding.inputLayout.setStartIconOnClickListener(view -> {
            // On barcode-scanner devices the result arrives on the handler as 900 or 902.
            // Otherwise the camera is used if permission is granted, but only on camera devices,
            // and nothing happens on other devices. Without permission, the app settings screen is
            // opened.
            PwskUtils.hideSoftKeyboard(view);
            binding.inputLayout.setError(null);
            if (PwskUtils.isBarcodeDevice(InventoryUtils.getDeviceTypeInt(context))) {
                DeviceBarcodeScanner.getInstance().startScan(handler);
            } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (PwskUtils.isCameraDevice(InventoryUtils.getDeviceTypeInt(context)))
                    barcodeLauncher.launch(new Intent(context, CameraCodeScannerActivity.class));
            } else {
                Toast.makeText(context, pl.com.rennemex.android.pwsk.R.string.pwsk_no_camera_permission, Toast.LENGTH_SHORT).show();
                startActivity(InventoryUtils.appSettingsIntent(getApplicationContext()));
            }
        });

        /* listener - button click (clear input text) */
        binding.inputLayout.setEndIconOnClickListener(v -> {
            // Filtering with empty text changes the code to -1 in refresh. Unless "show all" is
            // checked, that publishes an empty list with no error.
            binding.input.setText(null);
            onFilterByInputAction();
        });

        /* listener - spinner item selected */
        binding.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Refilters at once when the chosen item id is 6 (problems) or the stored code is
                // still 6, so leaving the problem filter empties the list. Other selections wait
                // for input or the filter button.
                if (id == 6 || (ContextArticle.getArticleFilterCode(context) == 6)) {
                    binding.input.setText(null);
                    onFilterByInputAction();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /* automatically open cards with problems, logic */
        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());
        // Uses the same problem query as case 6 in refresh. If any article has a problem flag, the
        // screen opens on the problem filter. If none do, a stored problem filter is reset to -1
        // so it does not reopen an empty problem list.
        if (sqlAccess.isQueryEmpty("select * from article_headers left join article_details on (ad_article_header=ah_pwsk) where (ah_problem=1) or (ad_problem=1) group by ah_pwsk order by ah_name_lowercase", null)) {
            if (ContextArticle.getArticleFilterCode(context) == 6) {
                ContextArticle.setArticleFilterCode(this, -1);
                ContextArticle.setArticleFilter(this, "");
            }
        } else {
            ContextArticle.setArticleFilterCode(this, 6);
            ContextArticle.setArticleFilter(this, "");
        }

        // Read after the problem check, so the switch restores the filter saved on the previous
        // visit or the problem filter set just above.
        int filterCode = ContextArticle.getArticleFilterCode(context);
        String filterString = ContextArticle.getArticleFilter(context);

        // Codes 0 to 5 are used directly as spinner positions. The UHF code 10 and unknown codes
        // are not restored, because their text came from a tag read and has no spinner position.
        switch (filterCode) {
            case 0: /* model */
            case 1: /* code */
            case 2: /* catalog */
            case 3: /* barcode */
            case 4: /* serial */
            case 5: /* inventory */
                binding.spinner.setSelection(filterCode);
                binding.input.setText(filterString);
                break;
            case 6: /* problem */
                binding.spinner.setSelection(6);
                // With code 6 the stored text is empty, so the early return below skips refresh.
                // The problem list is loaded by the spinner listener reacting to item id 6.
                binding.input.setText(null);
                break;
            case 10: /* uhf code */
            default:
                filterCode = -1;
                filterString = "";
                break;
        }

        binding.input.requestFocus();

        // An empty filter with "show all" unchecked would only publish an empty list, so nothing
        // is loaded.
        if (!binding.showAllArticles.isChecked() && filterString.isEmpty())
            return;

        refresh(filterCode, filterString);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both scanners so no read is delivered to this screen while it is in the
        // background.
        stopUHFScanner();
        DeviceBarcodeScanner.getInstance().stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this))) {
            // Removes handlers registered by other screens, then connects the Collector with this
            // screen's handler and the finder power setting, so tag reads arrive here as message
            // 25.
            Collector.clearHandlers();
            Collector.getInstance(getApplicationContext(), InventoryUtils.getDeviceType(this), InventoryUtils.getDevicePower(this, R.string.pref_uhf_power_finder_key), false, true, handler);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int deviceType = InventoryUtils.getDeviceTypeInt(this);
        // A hardware barcode trigger starts a scan that reports through the handler, and the UHF
        // key starts or stops tag reading. Both keys are consumed so they do not reach the default
        // handling.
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

    /************************************************************************
     * ARTICLE MANAGEMENT
     ************************************************************************/

    private void stopUHFScanner() {
        // Used for message 901, pause and back. It re-enables the buttons and puts back the UHF
        // label as well as stopping the reader.
        setButtonsEnableState(true);
        binding.filterByScanner.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_UHF_label);
        Collector.stopReadingMode();
        Collector.stopScanner();
    }

    private void startUHFScanner() {
        // Does nothing if no reader is connected, so the button label and state stay unchanged.
        if (!Collector.isConnected())
            return;

        setButtonsEnableState(false);
        binding.inputLayout.setError(null);
        // Clears the input so each tag read starts a new UHF search. The scanner button is left
        // enabled so it can stop the scan.
        binding.input.setText(null);
        binding.filterByScanner.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_UHF_stop_scanning);
        Collector.startReadingMode();
        Collector.startScanner(false);
    }

    private void toggleUHFScanner() {
        if (Collector.isScannerRunning())
            stopUHFScanner();
        else
            startUHFScanner();
    }

    /**
     * Shows exactly one of the two views: the form and list, or the progress layout.
     */
    private void switchViews(boolean showProgressBar) {
        binding.userInterface.setVisibility(showProgressBar ? View.GONE : View.VISIBLE);
        binding.progress.progressLayout.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
    }

    /**
     * Locks create, filter and "show all" during a query or UHF scan. When enabling, the input
     * text is selected so the next scan or typing replaces it.
     */
    private void setButtonsEnableState(boolean enable) {
        binding.create.setEnabled(enable);
        binding.filterByInput.setEnabled(enable);
        binding.showAllArticles.setEnabled(enable);
        if (enable) {
            binding.input.requestFocus();
            binding.input.selectAll();
        }
    }

    private void onFilterByInputAction() {
        PwskUtils.hideSoftKeyboard(binding.input);
        // The spinner position is passed as the filter code, so the spinner items must stay in the
        // same order as codes 0 to 6 in refresh.
        refresh(binding.spinner.getSelectedItemPosition(), PwskUtils.toText(binding.input.getText()));
    }

    private void onCreateNewCard() {
        // Clears the shared header and details so the edit screen starts with an empty card.
        ContextArticle.getArticleCardHeader().clear();
        ContextArticle.getArticleCardDetails().clear();
        activityLauncher.launch(new Intent(this, ArticleEditActivity.class));
    }

    private void onSwipe(int direction, int pos) {
        // Copies the swiped row into the shared card models, which the started screen reads. If
        // either model is null, no screen is opened.
        getListAdapter().setPosition(pos);

        ArticleHeaderModel headerModel = getListAdapter().getArticleHeader(pos);
        ArticleDetailsModel detailsModel = getListAdapter().getArticleDetails(pos);
        if ((headerModel != null) && (detailsModel != null)) {
            ContextArticle.getArticleCardHeader().copyFields(headerModel);
            ContextArticle.getArticleCardDetails().copyFields(detailsModel);
            // Swiping left opens the header side. Swiping right opens the serial list for serial
            // articles and the details side for others.
            if (direction == ItemTouchHelper.LEFT) {
                /* start ArticleActivity, header side */
                activityLauncher.launch(new Intent(this, ArticleActivity.class).putExtra(InventoryConstant.EXTRA_ON_HEADER_SIDE, true));
            } else if (headerModel.isSerial()) {
                /* serial numbers exist - start serial list */
                ContextArticle.setArticleSerialListWithFilter(this, true);
                activityLauncher.launch(new Intent(this, ArticlesListSerialActivity.class));
            } else {
                /* start ArticleActivity, details side */
                activityLauncher.launch(new Intent(this, ArticleActivity.class).putExtra(InventoryConstant.EXTRA_ON_HEADER_SIDE, false));
            }
        }
    }

    private void refresh(int filterCode, String filterData) {
        // Main-thread part: locks buttons, creates the adapter on first use, shows progress and
        // saves the filter before the query starts. Each call uses a new single-thread executor.
        setButtonsEnableState(false);
        binding.inputLayout.setError(null);
        if (getListView().getAdapter() == null)
            getListView().setAdapter(new ArticlesListAdapter());

        switchViews(true);

        ContextArticle.setArticleFilterCode(context, filterCode);
        ContextArticle.setArticleFilter(context, filterData);

        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();

                String[] args;
                String query;

                // Reads the filter back from ContextArticle and saves the normalized values, so
                // the next visit restores the trimmed text. Empty text becomes code -1 for every
                // code except 6.
                int filterCode = ContextArticle.getArticleFilterCode(context);
                String filterData = ContextArticle.getArticleFilter(context).trim();
                if (filterData.isEmpty() && (filterCode != 6))
                    filterCode = -1;

                ContextArticle.setArticleFilterCode(context, filterCode);
                ContextArticle.setArticleFilter(context, filterData);

                // Builds the LIKE pattern. Model searches for the text anywhere: "Drill" becomes
                // "%drill%". Code, catalog, serial and inventory match the start: "AB" becomes
                // "AB%". Barcode and UHF compare whole values, uppercased on both sides.
                switch (filterCode) {
                    case 0:
                        filterData = "%" + filterData.toLowerCase() + "%";
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                        filterData = filterData + "%";
                        break;
                    default:
                        break;
                }

                // group by ah_pwsk turns the rows of a header's several details into one card. The
                // barcode and UHF queries have no grouping, so each matching detail gives one
                // card.
                switch (filterCode) {
                    case 0:
                        args = new String[]{filterData};
                        query = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header) where ah_name like ? group by ah_pwsk order by ah_name_lowercase";
                        break;
                    case 1:
                        args = new String[]{filterData};
                        query = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header) where ah_index like ? group by ah_pwsk order by ah_index";
                        break;
                    case 2:
                        args = new String[]{filterData};
                        query = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header) where ah_catalog like ? group by ah_pwsk order by ah_catalog";
                        break;
                    case 3:
                        args = new String[]{filterData.toUpperCase()};
                        query = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where upper(ad_barcode)=?";
                        break;
                    case 4:
                        args = new String[]{filterData};
                        query = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where ad_serial_number like ? group by ah_pwsk order by ad_serial_number";
                        break;
                    case 5:
                        args = new String[]{filterData};
                        query = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where ad_inv_number like ? group by ah_pwsk order by ad_inv_number";
                        break;
                    case 6:
                        args = null;
                        query = "select * from article_headers left join article_details on (ad_article_header=ah_pwsk) where (ah_problem=1) or (ad_problem=1) group by ah_pwsk order by ah_name_lowercase";
                        break;
                    case 10:
                        args = new String[]{filterData.toUpperCase()};
                        query = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where upper(ad_uhf_code)=?";
                        break;
                    default:
                        args = null;
                        query = "select * from article_headers left join article_details on (ad_article_header=ah_pwsk) group by ah_pwsk order by ah_name_lowercase";
                        break;
                }

                List<ArticleModel> cards = new ArrayList<>();

                Set<String> branchList = new HashSet<>();

                // Reads the checkbox from this background thread. Code -1 without "show all"
                // publishes an empty list and no error.
                if ((filterCode == -1) && !binding.showAllArticles.isChecked()) {
                    publishCards(cards, null);
                    return;
                }

                SQLiteDatabase db = Database.getReadable();
                SQLAccess sqlAccess = new SQLAccess(db);
                try (Cursor cursor = sqlAccess.rawQuery(TAG, query, args)) {
                    // curPos counts down from the row count, and progress is posted when its value
                    // before the decrement is a multiple of 20. With 45 rows, messages go out at
                    // 40 and 20 and carry 39 and 19.
                    int curPos = cursor.getCount();
                    if (cursor.moveToFirst()) {
                        String branches = PwskUtils.convertToRoundedBracket(ContextInventory.getInventory().getBranchRefs());
                        // The bracketed list of the inventory's branch refs replaces the LIST
                        // token, giving an IN clause over those branches.
                        String queryBranch = PwskUtils.stamper("select * from article_details where (ad_article_header=?) and (ad_branch in LIST)", "LIST", branches);
                        do {
                            if ((curPos-- % 20) == 0)
                                sendMessage(1352, curPos);
                            ArticleModel articleModel = new ArticleModel(cursor);
                            ArticleDetailsModel detailsModel = articleModel.getDetails();
                            BranchModel branchModel = new BranchModel(detailsModel.getBranchPwskRef());
                            String[] serialArgs = new String[]{articleModel.getHeader().getPwskRefString()};
                            // In a do-while, continue jumps to the moveToNext condition, so the
                            // next row is still read after a skipped card.
                            if (articleModel.getHeader().isSerial()) {
                                if (ContextInventory.getInventoryVariant().equalsIgnoreCase("I")) {
                                    // variant "I": check serial details within inventory branches
                                    if (!branches.isEmpty() && sqlAccess.isQueryEmpty(queryBranch, serialArgs)) {
                                        branchList.add(branchModel.getDescription());
                                        continue;
                                    }
                                    cards.add(articleModel);
                                } else {
                                    // other variants: check location of each serial detail
                                    try (Cursor serialCursor = sqlAccess.rawQuery(TAG, "select * from article_details where (ad_article_header=?)", serialArgs)) {
                                        if (serialCursor.moveToFirst()) {
                                            do {
                                                ArticleDetailsModel serialModel = new ArticleDetailsModel(serialCursor);
                                                if (ContextArticleLocation.isArticleLocationInInventoryBranches(serialModel)) {
                                                    cards.add(articleModel);
                                                    break;
                                                }
                                                branchList.add(branchModel.getDescription());
                                            } while (serialCursor.moveToNext());
                                        }
                                    }
                                }
                                continue;
                            }
                            // A non-serial card is checked by its own detail's location. Each card
                            // left out records its branch for the message below.
                            if (ContextArticleLocation.isArticleLocationInInventoryBranches(detailsModel)) {
                                cards.add(articleModel);
                            } else {
                                branchList.add(branchModel.getDescription());
                            }
                        } while (cursor.moveToNext());
                    }
                }

                // No cards and no excluded branches means nothing matched. Otherwise the message
                // names the branches where matches were left out. For example, a set of A and B
                // prints as "[A, B]", which becomes "A, B"; the order follows the HashSet.
                if (cards.isEmpty()) {
                    if (branchList.isEmpty())
                        publishCards(cards, getString(R.string.tool_missing_error));
                    else
                        publishCards(cards, getString(R.string.tool_exists_outside_inventory_branch,
                                Arrays.toString(branchList.toArray(new String[0])).replace("[", "").replace("]", "")));
                    return;
                }
                publishCards(cards, null);
            }
        });
    }

    /**
     * Replaces the shown list on the main thread and handles message 1351 in the same step.
     */
    private void publishCards(List<ArticleModel> cards, String text) {
        // Posting keeps all changes to articleCardsList on the main thread, away from the
        // background query. Calling handleMessage directly applies the list and error text in the
        // same step.
        handler.post(() -> {
            articleCardsList.clear();
            articleCardsList.addAll(cards);
            handler.handleMessage(handler.obtainMessage(1351, text));
        });
    }
}
