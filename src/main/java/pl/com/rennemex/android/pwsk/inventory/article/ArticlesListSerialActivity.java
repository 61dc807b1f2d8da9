/*
 * Lists the serial records of the article currently held in ContextArticle and lets the user add a
 * new serial from a typed barcode or from a UHF tag read. Database reads and inserts run on
 * single-thread executors and report back through numbered messages to a main-looper Handler. That
 * handler updates the list, the title, the empty-view text, the scanner button and toasts. The
 * shown list is replaced only in code posted to the handler, and message 1403, which hands it to
 * the adapter, is sent after that post. Swiping a row right opens it, and results from launched
 * screens reload the list.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceUtils;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.device.collector.CollectorTagModel;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.InventoryConstant;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticleItemsListBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleModel;

public class ArticlesListSerialActivity extends PwskBaseActivity {

    /**
     * Set to this activity at the start of onCreate, before the first refresh, so the handler and
     * the worker runnables can read settings and show toasts through it.
     */
    private Context context;

    public static final String TAG = ArticlesListSerialActivity.class.getSimpleName();

    /**
     * Rows currently shown. The worker never touches it; refresh clears and refills it in code
     * posted to the handler, and message 1403 then passes it to the adapter.
     */
    private final List<ArticleModel> list = new ArrayList<>();

    private ArticleItemsListBinding binding;

    /**
     * Receives messages from the worker runnables here and from the Collector, which is given this
     * handler in onResume. Any code not listed below goes to the default Handler behaviour.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Text is taken only when obj is a String, so for message 25, which carries a tag
            // object, message stays null.
            String message = msg.obj instanceof String ? (String) msg.obj : null;
            switch (msg.what) {
                // Shows the scanner button again and takes the collector out of reading mode.
                case 1: {
                    binding.scanner.setVisibility(View.VISIBLE);
                    Collector.stopReadingMode();
                    break;
                }
                // Codes 9 and 1401 only toast. UHF failures send 1401 with null text, so a
                // rejected tag shows nothing.
                case 9:
                case 1401: {
                    if (message != null && !message.isEmpty()) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // After a serial is created, the filter flag is turned off so the reload uses the
                // unfiltered query and the new row is not hidden by an old filter.
                case 1402: {
                    ContextArticle.setArticleSerialListWithFilter(context, false);
                    refresh();
                    if (message != null && !message.isEmpty()) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 1403: {
                    runOnUiThread(() -> {
                        getListAdapter().swapList(list);
                        // The title gets the row count as a prefix, for example "[3] " followed by
                        // the header name.
                        setTitle("[" + list.size() + "] " + ContextArticle
                                .getArticleCardHeader().getName());
                        binding.empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    });
                    break;
                }
                case 1404: {
                    // Progress text built by refresh, such as "Name.0" and then "Name.1", one for
                    // each cursor row.
                    runOnUiThread(() -> binding.empty.setText(message));
                    break;
                }
                // Scanner-running state: the create button is hidden while a scan is in progress.
                case 20: {
                    binding.scanner.setText(R.string.collector_scanner_idle);
                    binding.create.setVisibility(View.GONE);
                    binding.scanner.setActivated(true);
                    break;
                }
                case 21: {
                    binding.scanner.setActivated(false);
                    break;
                }
                // Scanner-stopped state: the create button and the scan label come back.
                case 29: {
                    binding.create.setVisibility(View.VISIBLE);
                    binding.scanner.setText(R.string.action_uhf_scan);
                    binding.scanner.setActivated(false);
                    break;
                }
                case 27: {
                    binding.scanner.setActivated(true);
                    break;
                }
                // A tag read shows the chosen code on the button and starts a UHF creation attempt
                // with that code on a new executor.
                case 25: {
                    if (msg.obj instanceof CollectorTagModel) {
                        CollectorTagModel tag = (CollectorTagModel) msg.obj;
                        // RFID mode 0 reads the TID bank, otherwise the EPC
                        String code = InventoryUtils.getRfidMode(context) == 0
                                ? tag.getTID()
                                : tag.getEPC();
                        binding.scanner.setText(code);
                        binding.scanner.setActivated(false);
                        Executors.newSingleThreadExecutor().execute(
                                new ArticleDetailsCreationHandlerRunnable(handler, true, code));
                    }
                    break;
                }
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    };

    /**
     * Every result, including a cancelled one, reloads the list.
     */
    private final ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> refresh());

    private RecyclerView getListView() {
        return binding.recycler;
    }

    private ArticlesListSerialAdapter getListAdapter() {
        // This returns null until the first refresh sets the adapter, which onCreate does as its
        // last step.
        return (ArticlesListSerialAdapter) getListView().getAdapter();
    }

    /**
     * Stops the scanner before closing and always reports RESULT_OK, both from back presses and
     * from the home button.
     */
    public void onMyBackPressed() {
        Collector.stopScanner();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

        context = this;

        // The title is first set without a count; message 1403 adds the count after loading.
        setTitle(ContextArticle.getArticleCardHeader().getName());

        binding = ArticleItemsListBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        getListView().setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(this,
                RecyclerView.VERTICAL, 12));

        // Swipe-only helper with no drag directions, and onMove refuses every move.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int swipeDir) {
                onSwipe(swipeDir, viewHolder.getAbsoluteAdapterPosition());
            }

            @Override
            public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView,
                                    @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {
                // Draws a background only during an active swipe with a non-zero offset. pos
                // centres the left indicator vertically, for example item height 100 and indicator
                // height 40 gives itemTop + 30, and the right indicator reuses that same position.
                if ((isCurrentlyActive) && (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) &&
                        (dX != 0)) {
                    View itemView = viewHolder.itemView;
                    PwskTouchSwipeDraw draw = PwskTouchSwipeDraw.create(itemView.getContext());
                    float itemHeight = itemView.getBottom() - itemView.getTop();
                    float itemTop = itemView.getTop();
                    float itemBottom = itemView.getBottom();
                    float itemLeft = itemView.getLeft();
                    float itemRight = itemView.getRight();
                    float pos = itemTop + (itemHeight - draw.getLeftSwipeIndicator().getHeight()) *
                            0.5f;
                    // A right swipe fills from the left edge to dX. A left swipe has negative dX,
                    // so itemRight + dX is the left edge of a strip that ends at the right edge.
                    if (dX > 0) {
                        canvas.drawRect(itemLeft, itemTop, itemLeft + dX, itemBottom,
                                draw.getPaint());
                        canvas.drawBitmap(draw.getLeftSwipeIndicator(), itemLeft + draw.getShift(),
                                pos, draw.getPaint());
                    } else {
                        canvas.drawRect(itemRight + dX, itemTop, itemRight, itemBottom,
                                draw.getPaint());
                        if (draw.getRightSwipeIndicator() != null) {
                            canvas.drawBitmap(draw.getRightSwipeIndicator(), itemRight -
                                    draw.getShift() - draw.getRightSwipeIndicator().getWidth(), pos,
                                    draw.getPaint());
                        }
                    }
                }
                // The default drawing moves the item view by dX on top of the background.
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState,
                        isCurrentlyActive);
            }
        });
        touchHelper.attachToRecyclerView(getListView());

        // With both access levels at zero or below, the search field and action area stay hidden
        // and no entry listeners are set, so new serials cannot be added.
        if ((ContextUser.getArticleHeaderLevel() <= 0) &&
                (ContextUser.getArticleDetailsLevel() <= 0)) {
            binding.barcode.setVisibility(View.GONE);
            binding.action.setVisibility(View.GONE);
        } else {
            binding.barcode.setVisibility(View.VISIBLE);
            binding.action.setVisibility(View.VISIBLE);
            // The scanner button starts hidden and is shown by message 1.
            binding.scanner.setVisibility(View.GONE);
            binding.create.setOnClickListener(v -> onCreateNewSerial());
            binding.barcode.setSubmitButtonEnabled(true);
            binding.barcode.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The typed value is handled as a barcode (uhf=false), so its result and
                    // failure messages are shown as toasts.
                    PwskUtils.hideSoftKeyboard(binding.barcode);
                    Executors.newSingleThreadExecutor().execute(
                            new ArticleDetailsCreationHandlerRunnable(handler, false, query));
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false keeps the SearchView default behaviour for each keystroke.
                    return false;
                }
            });
            // The button toggles the scanner: it stops a running one and otherwise starts reading
            // mode and the scanner.
            binding.scanner.setOnClickListener(v -> {
                binding.scanner.setActivated(false);
                if (Collector.isScannerRunning()) {
                    Collector.stopScanner();
                } else {
                    startScanner();
                }
            });
        }

        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only UHF devices connect the collector, and earlier handlers are cleared first, so tag
        // messages reach only this screen's handler.
        if (PwskDeviceUtils.isDeviceUHF(InventoryUtils.getDeviceTypeInt(this))) {
            Collector.clearHandlers();
            Collector.getInstance(this, InventoryUtils.getDeviceType(this),
                    InventoryUtils.getDevicePower(this, R.string.pref_uhf_power_key),
                    false, false, handler);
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
        // Barcode keys go to the default handling. The UHF trigger key either switches a running
        // scanner into reading mode or starts it, and the event is consumed.
        int type = InventoryUtils.getDeviceTypeInt(this);
        if (PwskDeviceUtils.isBarcodeKeyCode(type, keyCode)) {
            return super.onKeyUp(keyCode, event);
        }
        if (PwskDeviceUtils.isUHFKeyCode(type, keyCode)) {
            if (Collector.isScannerRunning()) {
                Collector.switchInReadingMode();
            } else {
                startScanner();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void startScanner() {
        // Reading mode is entered before the scanner starts, the same order used by the scanner
        // button.
        Collector.startReadingMode();
        Collector.startScanner(true);
    }

    private void refresh() {
        // The adapter is created once; later refreshes reuse it and only swap its list.
        if (getListView().getAdapter() == null) {
            getListView().setAdapter(new ArticlesListSerialAdapter());
        }
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();
                // -1 means the list is shown without any filter
                int mode = ContextArticle.isArticleSerialListWithFilter(context)
                        ? ContextArticle.getArticleFilterCode(context) : -1;
                // The result of this first call is discarded; the value used comes from the next
                // line.
                ContextArticle.getArticleFilter(context);
                String value = ContextArticle.getArticleFilter(context);
                // Builds the LIKE pattern. Mode 0 matches anywhere, so "ab" becomes "%ab%". Modes
                // 1, 2, 4 and 5 match a prefix, so "ab" becomes "ab%". Modes 3 and 10 compare for
                // equality and keep the value as typed.
                switch (mode) {
                    case 0: {
                        value = "%" + value + "%";
                        break;
                    }
                    case 1:
                    case 2:
                    case 4:
                    case 5: {
                        value += "%";
                        break;
                    }
                }
                String sql;
                // Most queries bind the header reference and the value. The default query has only
                // one placeholder, so its argument list is rebuilt with the reference alone.
                ArrayList<String> args = new ArrayList<>();
                args.add(ContextArticle.getArticleCardHeader().getPwskRefString());
                args.add(value);
                switch (mode) {
                    case 0: {
                        sql = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ah_name like ?) order by ad_serial_number";
                        break;
                    }
                    case 1: {
                        sql = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ah_index like ?) order by ad_serial_number";
                        break;
                    }
                    case 2: {
                        sql = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ah_catalog like ?) order by ad_serial_number";
                        break;
                    }
                    case 3: {
                        sql = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ad_barcode=?)";
                        break;
                    }
                    case 4: {
                        sql = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ad_serial_number like ?) order by ad_serial_number";
                        break;
                    }
                    case 5: {
                        sql = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ad_inv_number like ?) order by ad_serial_number";
                        break;
                    }
                    case 10: {
                        sql = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where (ah_pwsk=?) and (ad_uhf_code=?)";
                        break;
                    }
                    default: {
                        // Unfiltered case: all detail rows of the current header, ordered by
                        // serial number.
                        sql = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where ad_article_header=? order by ad_serial_number";
                        args.clear();
                        args.add(ContextArticle.getArticleCardHeader().getPwskRefString());
                    }
                }
                // The rows are gathered in the worker's own list; the shown list is replaced on
                // the main thread, and reaches the adapter when message 1403 is handled.
                List<ArticleModel> serials = new ArrayList<>();
                try (Cursor cursor = new SQLAccess(Database.getReadable())
                        .rawQuery(TAG, sql, args.toArray(new String[]{}))) {
                    if (cursor.moveToFirst()) {
                        do {
                            ArticleModel model = new ArticleModel(cursor);
                            // Only rows whose location lies in the inventory branches are kept,
                            // but a progress message is still sent for every row read.
                            if (ContextArticleLocation.isArticleLocationInInventoryBranches(
                                            model.getDetails())) {
                                serials.add(model);
                            }
                            sendMessage(1404, model.getHeader()
                                    .getName() + "." + cursor.getPosition());
                        } while (cursor.moveToNext());
                    }
                }
                handler.post(() -> {
                    list.clear();
                    list.addAll(serials);
                });
                sendMessage(1403);
            }
        });
    }

    /**
     * The adapter position is recorded first. If the header or the details at that position are
     * null, the swipe does nothing more.
     */
    private void onSwipe(int swipeDir, int position) {
        getListAdapter().setPosition(position);
        ArticleHeaderModel header = getListAdapter().getArticleHeader(position);
        ArticleDetailsModel item = getListAdapter().getArticleDetails(position);
        if ((header != null) && (item != null)) {
            switch (swipeDir) {
                case ItemTouchHelper.RIGHT: {
                    // The swiped row is copied into the shared article cards, which
                    // ArticleActivity then opens on the details side.
                    ContextArticle.getArticleCardHeader().copyFields(header);
                    ContextArticle.getArticleCardDetails().copyFields(item);
                    startActivityForResult.launch(new Intent(this, ArticleActivity.class)
                            .putExtra(InventoryConstant.EXTRA_ON_HEADER_SIDE, false));
                    break;
                }
                // Any swipe other than right closes this screen, the same as pressing back.
                default: {
                    onMyBackPressed();
                }
            }
        }
    }

    /**
     * Clears the shared details card so the edit screen starts with empty details for the current
     * header. Its result reloads the list.
     */
    private void onCreateNewSerial() {
        ContextArticle.getArticleCardDetails().clear();
        startActivityForResult.launch(new Intent(this, ArticleEditDetailsActivity.class));
    }

    /**
     * Creates one new serial for the current article header from a barcode or UHF code. It ends by
     * sending 1402 on success or 1401 on failure; an empty value ends it with no message.
     */
    private class ArticleDetailsCreationHandlerRunnable extends PwskHandlerRunnable {

        private final boolean uhf;

        private final String value;

        public ArticleDetailsCreationHandlerRunnable(Handler handler, boolean uhf, String value) {
            super(handler);
            this.uhf = uhf;
            // The value is trimmed here; null stays null and later makes run return early.
            this.value = value == null ? null : value.trim();
        }

        @Override
        public void run() {
            super.run();
            if ((value == null) || (value.isEmpty())) {
                return;
            }
            SQLAccess sqlAccess = new SQLAccess(Database.getReadable());
            // Uniqueness is checked against every row of article_details, not only the serials of
            // the current article, so a code already used by any article is rejected with 1401. A
            // barcode is checked in upper case, as setBarcode stores it.
            boolean unique = sqlAccess.isQueryEmpty(uhf ? "select * from article_details where ad_uhf_code=?"
                    : "select * from article_details where ad_barcode=?", new String[]{uhf ? value : value.toUpperCase()});
            if (unique) {
                // The branch lookup and the insert share one transaction. endTransaction in the
                // finally block commits only if setTransactionSuccessful was reached, so a failed
                // insert leaves no partial row.
                SQLiteDatabase db = Database.getWritable();
                db.beginTransaction();
                try {
                    ArticleHeaderModel header = ContextArticle.getArticleCardHeader();
                    ArticleDetailsModel article = new ArticleDetailsModel();
                    article.setHeaderPwskRef(header.getPwskRef());
                    String sql = "select * from article_details where (ad_article_header=?)";
                    // the new serial takes the branch of an existing serial of the same article
                    try (Cursor c = new SQLAccess(db).rawQuery(TAG, sql,
                            new String[]{header.getPwskRefString()})) {
                        // If the article has no serial yet, no branch is set on the new record.
                        if (c.moveToFirst()) {
                            article.setBranchPwskRef(c.getLong(c.getColumnIndexOrThrow(
                                    "ad_branch")));
                        }
                    }
                    if (uhf) {
                        article.setUhfCode(value);
                    } else {
                        article.setBarcode(value);
                    }
                    // A result of -1 from insert is turned into an exception, so it takes the same
                    // 1401 path as any other error during creation.
                    if (article.insert(db, true) == -1L) {
                        throw new Exception(getString(R.string.tool_card_creation_failure));
                    }
                    db.setTransactionSuccessful();
                    // UHF results carry null text, so a tag read only reloads the list, while a
                    // barcode also shows a success toast.
                    sendMessage(1402,
                            uhf ? null : getString(R.string.tool_card_creation_successful));
                } catch (Exception e) {
                    sendMessage(1401,
                            uhf ? null : PwskUtils.getExceptionMessage(e));
                } finally {
                    db.endTransaction();
                }
            } else {
                // A duplicate barcode shows an error toast, while a duplicate tag is ignored
                // silently.
                sendMessage(1401,
                        uhf ? null : getString(R.string.tool_barcode_error));
            }
        }
    }
}
