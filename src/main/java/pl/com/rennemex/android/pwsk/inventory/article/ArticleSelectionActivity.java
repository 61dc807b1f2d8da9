/*
 * Lets the user choose which articles matching a filter from the calling screen should become
 * items of the current document, then passes each chosen article in turn to
 * ItemCreationByArticleHandlerRunnable. onCreate runs the filtered article query on a background
 * executor, which reports progress and results to the main-looper handler by message code. Code
 * 1302 stores the rows in toolsList and calls startUp. startUp finishes at once for zero rows,
 * processes a single row automatically, and otherwise shows a swipe-to-select list whose flags
 * onSelectionExit reads back. onSelectionExit fills the articleList queue, and the handler's 1275
 * branch drops its head and checks the next article, so articles are processed one after another
 * while candidate groups collect in ContextDocumentItems.targetDocumentItems.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskTouchSwipeDraw;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextDocumentItems;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticleItemSelectionBinding;
import pl.com.rennemex.android.pwsk.inventory.document.DocumentItemsActivity;
import pl.com.rennemex.android.pwsk.inventory.document.ItemCreationByArticleHandlerRunnable;
import pl.com.rennemex.android.pwsk.inventory.document.ItemNonUniqueSelectionActivity;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemAndArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;

public class ArticleSelectionActivity extends PwskBaseActivity {
    public static final String TAG = "ArticleSelectionActivity";
    /**
     * Rows returned by the background query. The adapter holds the same model objects, so
     * selection flags set by swiping are visible here when onSelectionExit reads them.
     */
    private final List<DocumentItemAndArticleModel> toolsList = new ArrayList<>();
    /**
     * Queue of chosen article details. The head is the article currently being checked, and the
     * 1275 branch removes it before starting the next one.
     */
    private final List<ArticleDetailsModel> articleList = new ArrayList<>();
    /**
     * Whatever the non-unique selection screen returns, this screen then finishes with RESULT_OK
     * and no data.
     */
    private final ActivityResultLauncher<Intent> startActivityFinish = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> activityFinish(RESULT_OK, null));
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may touch views and the
     * lists directly. The runOnUiThread wrappers inside it therefore run their block at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only a String payload is used as message text; any other payload gives null.
            String message = msg.obj instanceof String ? (String) msg.obj : null;
            // Message codes sent by the selection worker and by ItemCreationByArticleHandlerRunnable
            switch (msg.what) {
                // Failures reported by the creation runnable (1255, 1256, 1258) bring back the
                // list and show a toast. These branches do not advance the article queue.
                case 1255: {
                    runOnUiThread(() -> infoMessage(getString(R.string.document_item_update_failure)));
                    return;
                }
                case 1256: {
                    runOnUiThread(() -> infoMessage(getString(R.string.document_item_insertion_failure)));
                    return;
                }
                case 1258: {
                    runOnUiThread(() -> infoMessage(getString(R.string.tool_missing_error)));
                    return;
                }
                // infoMessage ignores null, so 1272 only brings back the list without a toast.
                case 1272: {
                    runOnUiThread(() -> infoMessage(null));
                    return;
                }
                // 1273: the head article produced candidate document items. They are kept as one
                // group in targetDocumentItems; the 1275 that follows goes on with the queue. A
                // reply without an item array ends the screen with RESULT_OK.
                case 1273: {
                    if (msg.obj instanceof DocumentItemModel[]) {
                        List<DocumentItemModel> documentItemList = new ArrayList<>();
                        Collections.addAll(documentItemList, (DocumentItemModel[]) msg.obj);
                        ContextDocumentItems.targetDocumentItems.add(documentItemList);
                    } else {
                        activityFinish(RESULT_OK, null);
                    }
                    return;
                }
                // 1275: the head article was handled. Processing goes on with the next article;
                // at the end of the queue the non-unique selection screen opens for the kept
                // candidate groups, or the screen finishes when there are none.
                case 1275: {
                    runOnUiThread(() -> {
                        // The count still includes the head that has not yet been removed. The
                        // text changes only on multiples of 20: for example, 40 left shows the
                        // wait text followed by 40, and 0 shows the wait text alone.
                        int articleNumber = articleList.size();
                        if (articleNumber % 20 == 0)
                            binding.progress.progressMessage.setText(
                                    getString(R.string.info_wait) + " " + (articleNumber == 0 ? "" : articleNumber));
                    });
                    // Guards the removal for the case where the queue is already empty.
                    if (!articleList.isEmpty())
                        articleList.remove(0);
                    if (!articleList.isEmpty())
                        checkArticle(articleList.get(0));
                    else if (!ContextDocumentItems.targetDocumentItems.isEmpty())
                        startActivityFinish.launch(new Intent(context, ItemNonUniqueSelectionActivity.class));
                    else
                        activityFinish(RESULT_OK, null);
                    return;
                }
                // Shows the text sent with the message as a toast.
                case 1276: {
                    runOnUiThread(() -> infoMessage(message));
                    return;
                }
                // Progress from the query worker. The payload is the countdown value it computed;
                // a non-Integer payload falls back to the plain wait text.
                case 1301: {
                    runOnUiThread(() -> {
                        if (msg.obj instanceof Integer)
                            binding.progress.progressMessage.setText(
                                    getString(R.string.info_article_selection_wait) + " " + (Integer) msg.obj);
                        else
                            binding.progress.progressMessage.setText(getString(R.string.info_wait));
                    });
                    return;
                }
                // The query has finished. toolsList is replaced with the returned rows, and
                // startUp decides between finishing, auto-processing and showing the list.
                case 1302: {
                    runOnUiThread(() -> switchViews(false));
                    toolsList.clear();
                    if (msg.obj instanceof DocumentItemAndArticleModel[]) {
                        Collections.addAll(toolsList, (DocumentItemAndArticleModel[]) msg.obj);
                    }
                    startUp();
                    return;
                }
                // Ends the screen with RESULT_CANCELED and returns the message text to the caller
                // under exceptionOnSelection.
                case 1303: {
                    activityFinish(RESULT_CANCELED, new Intent()
                            .putExtra(DocumentItemsActivity.exceptionOnSelection, message));
                    return;
                }
                // Sent by the query worker when it is cancelled; returns the standard cancel text
                // to the caller.
                case 1304: {
                    activityFinish(RESULT_CANCELED, new Intent()
                            .putExtra(DocumentItemsActivity.exceptionOnSelection, getString(R.string.cancel_message)));
                    return;
                }
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    };
    private ArticleItemSelectionBinding binding;
    private Context context;
    /**
     * -1 means unfiltered. 0 matches the lowercase name anywhere; 1, 2, 4 and 5 match the start of
     * the index, catalog, serial number and inventory number. startUp reuses the same code.
     */
    private int filterCode;
    /**
     * Lowercased and wrapped with SQL wildcards by the worker, then reused unchanged as a bound
     * argument in startUp.
     */
    private String filter;

    /**
     * true shows only the progress layout; false shows only the user interface.
     */
    private void switchViews(boolean progress) {
        binding.userInterface.setVisibility(progress ? View.GONE : View.VISIBLE);
        binding.progress.progressLayout.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    private void infoMessage(String msg) {
        switchViews(false);
        if ((msg != null) && !msg.isEmpty())
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The result is set before finish so that the caller receives it.
     */
    private void activityFinish(int resultCode, Intent data) {
        runOnUiThread(() -> switchViews(false));
        setResult(resultCode, data);
        finish();
    }

    private RecyclerView getListView() {
        return binding.recycler;
    }

    private ArticleSelectionAdapter getListAdapter() {
        return (ArticleSelectionAdapter) getListView().getAdapter();
    }

    /**
     * The title is prefixed with selected/total, for example "[2/7] ". The select button is
     * enabled only while at least one row is selected.
     */
    private void refreshTitle() {
        int selectionCount = (getListAdapter() == null) ? 0 : getListAdapter().getSelectionCount();
        binding.select.setEnabled(selectionCount > 0);
        setTitle(
                ((getListAdapter() == null) ? "" : ("[" + selectionCount + "/" + getListAdapter().getItemCount() + "] "))
                        + getString(R.string.selection_title)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Leaving the screen before any later setResult reports cancellation.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        if (intent != null) {
            binding = ArticleItemSelectionBinding.inflate(getLayoutInflater());
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
            setContentView(binding.getRoot());
            getListView().setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            getListView().addItemDecoration(new PwskItemSpacingDecoration(this, RecyclerView.VERTICAL, 12));
            // The progress layout stays visible until the handler receives 1302, 1303 or 1304.
            switchViews(true);
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                @Override
                public void run() {
                    super.run();
                    filterCode = intent.getIntExtra(DocumentItemsActivity.selectionFilterCode, -1);
                    
                    filter = intent.getStringExtra(DocumentItemsActivity.selectionFilter);
                    // An empty filter forces code -1, so the unfiltered query with a single
                    // argument is used.
                    if ((filter == null) || filter.isEmpty())
                        filterCode = -1;
                    else
                        filter = filter.toLowerCase();
                    
                    // For example, filter "ABC" becomes "%abc%" under code 0 and "abc%" under
                    // codes 1, 2, 4 or 5.
                    switch (filterCode) {
                        case 0:
                            filter = "%" + filter + "%";
                            break;
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            filter = filter + "%";
                            break;
                        default:
                            break;
                    }
                    
                    String query;
                    // The first argument fills the document placeholder in whereNotFound and the
                    // second fills the LIKE placeholder. The default branch drops the second
                    // because its query has no LIKE.
                    String[] sqlArgs = new String[]{ContextDocument.getDocument().getPwskRefString(), filter};
                    
                    final String orderBy = " order by ";
                    final String selectStart = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header)";
                    // Excludes articles that this document already holds as items marked found.
                    final String whereNotFound = " where (not ad_pwsk in (select doi_article from document_items where (doi_document=?) and doi_found=1))";
                    switch (filterCode) {
                        case 0:
                            query = selectStart + whereNotFound + " and (ah_name_lowercase like ?)" + orderBy + "ah_name_lowercase";
                            break;
                        case 1:
                            query = selectStart + whereNotFound + " and (ah_index like ?)" + orderBy + "ah_index";
                            break;
                        case 2:
                            query = selectStart + whereNotFound + " and (ah_catalog like ?)" + orderBy + "ah_catalog";
                            break;
                        case 4:
                            query = selectStart + whereNotFound + " and (ad_serial_number like ?)" + orderBy + "ad_serial_number";
                            break;
                        case 5:
                            query = selectStart + whereNotFound + " and (ad_inv_number like ?)" + orderBy + "ad_inv_number";
                            break;
                        default:
                            query = selectStart + whereNotFound + orderBy + "ah_name_lowercase";
                            sqlArgs = new String[]{ContextDocument.getDocument().getPwskRefString()};
                            break;
                    }
                    
                    try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, query, sqlArgs)) {
                        List<DocumentItemAndArticleModel> list = new ArrayList<>();
                        if (cursor.moveToFirst()) {
                            // count runs down from the row total. With 45 rows, progress is sent
                            // when count reaches 40 and 20, carrying 39 and 19.
                            for (int count = cursor.getCount(); ; count--) {
                                if ((count % 20) == 0)
                                    sendMessage(1301, count - 1);
                                DocumentItemAndArticleModel item = new DocumentItemAndArticleModel(cursor);
                                // Keeps only articles whose location lies in the inventory
                                // branches, so the list can be shorter than the cursor.
                                if (ContextArticleLocation.isArticleLocationInInventoryBranches(item.getArticle().getDetails()))
                                    list.add(item);
                                // Cancellation is checked on every row, so a long scan stops
                                // early.
                                if (isCanceled() || !cursor.moveToNext())
                                    break;
                            }
                        }
                        // After a cancellation, 1304 is sent instead of a partial list.
                        if (isCanceled())
                            sendMessage(1304);
                        else
                            sendMessage(1302, list.toArray(new DocumentItemAndArticleModel[0]));
                    }
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Runs on the UI thread from the 1302 branch and acts on the number of rows the worker kept.
     */
    private void startUp() {
        switch (toolsList.size()) {
            // With no candidates, the screen reports under nothingFound whether the document has
            // no item matching the same filter, then finishes with RESULT_OK.
            case 0: {
                runOnUiThread(() -> switchViews(false));
                String query;
                // filter already carries its wildcards from the worker, so the LIKE conditions
                // here match the same way as the article query.
                String[] sqlArgs = new String[]{ContextDocument.getDocument().getPwskRefString(), filter};
                
                final String whereDocumentAndFilter = "(doi_document=?) and (";
                final String whereDocument = "(doi_document=?)";
                final String selectStart = "select * from document_items left join article_details on (ad_pwsk=doi_article) left join article_headers on (ah_pwsk=ad_article_header)";
                switch (filterCode) {
                    case 0:
                        query = selectStart + " where " + whereDocumentAndFilter + "ah_name_lowercase like ?)";
                        break;
                    case 1:
                        query = selectStart + " where " + whereDocumentAndFilter + "ah_index like ?)";
                        break;
                    case 2:
                        query = selectStart + " where " + whereDocumentAndFilter + "ah_catalog like ?)";
                        break;
                    case 4:
                        query = selectStart + " where " + whereDocumentAndFilter + "ad_serial_number like ?)";
                        break;
                    case 5:
                        query = selectStart + " where " + whereDocumentAndFilter + "ad_inv_number like ?)";
                        break;
                    default:
                        query = selectStart + " where " + whereDocument;
                        sqlArgs = new String[]{ContextDocument.getDocument().getPwskRefString()};
                        break;
                }
                setResult(RESULT_OK, new Intent().putExtra(DocumentItemsActivity.nothingFound,
                        new SQLAccess(Database.getReadable()).isQueryEmpty(query, sqlArgs)));
                finish();
                return;
            }
            // A single candidate is processed at once, without showing the list.
            case 1: {
                onSelectionExit(true);
                return;
            }
            default: {
                // Rows cannot be dragged. A left or right swipe is used only to clear or set the
                // row's selection flag.
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                    @Override
                    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                        // A right swipe selects the row and a left swipe deselects it.
                        // notifyItemChanged rebinds the swiped row, which brings it back into
                        // place with its new background.
                        getListAdapter().setSelection(viewHolder.getAbsoluteAdapterPosition(), direction == ItemTouchHelper.RIGHT);
                        getListAdapter().notifyItemChanged(viewHolder.getAbsoluteAdapterPosition());
                        refreshTitle();
                    }

                    @Override
                    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                        // Custom painting happens only while the user is actively swiping with a
                        // nonzero offset. The default drawing below always runs.
                        if (isCurrentlyActive && (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) && (dX != 0)) {
                            View itemView = viewHolder.itemView;
                            PwskTouchSwipeDraw swipeDraw = new PwskTouchSwipeDraw(itemView.getContext(), null, pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_check, pl.com.rennemex.android.pwsk.R.drawable.pwsk_ic_remove);
                            float itemViewTop = itemView.getTop();
                            float itemViewBottom = itemView.getBottom();
                            float itemViewLeft = itemView.getLeft();
                            float itemViewRight = itemView.getRight();
                            // Centres the icon vertically: top 100, bottom 220 and a 40-pixel icon
                            // give 100 + (120 - 40) * 0.5 = 140.
                            float bitmapTop = itemViewTop + ((itemViewBottom - itemViewTop - swipeDraw.getLeftSwipeIndicator().getHeight()) * 0.5f);
                            // A right swipe fills from the left edge across dX and draws the check
                            // icon. A left swipe fills from the right edge and draws the remove
                            // icon, if one is present.
                            if (dX > 0) {
                                c.drawRect(itemViewLeft, itemViewTop, itemViewLeft + dX, itemViewBottom, swipeDraw.getPaint());
                                c.drawBitmap(swipeDraw.getLeftSwipeIndicator(), itemViewLeft + swipeDraw.getShift(), bitmapTop, swipeDraw.getPaint());
                            } else {
                                c.drawRect(itemViewRight + dX, itemViewTop, itemViewRight, itemViewBottom, swipeDraw.getPaint());
                                if (swipeDraw.getRightSwipeIndicator() != null)
                                    c.drawBitmap(swipeDraw.getRightSwipeIndicator(), itemViewRight - swipeDraw.getShift() - swipeDraw.getRightSwipeIndicator().getWidth(), bitmapTop, swipeDraw.getPaint());
                            }
                        }
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }
                });
                itemTouchHelper.attachToRecyclerView(getListView());
                binding.empty.setVisibility(View.GONE);
                // Select processes only the flagged rows, and select-all ignores the flags.
                binding.select.setOnClickListener(v -> onSelectionExit(false));
                binding.selectAll.setOnClickListener(v -> onSelectionExit(true));
                // The adapter copies the list of references, so the selection flags stay shared
                // with toolsList.
                ArticleSelectionAdapter adapter = new ArticleSelectionAdapter(toolsList);
                getListView().setAdapter(adapter);
                refreshTitle();
            }
        }
    }

    /**
     * Each article runs on its own single-thread executor. Its results return through the handler
     * codes, and the next article is started only from the 1275 branch.
     */
    private void checkArticle(ArticleDetailsModel articleDetailsModel) {
        Executors.newSingleThreadExecutor().execute(
                new ItemCreationByArticleHandlerRunnable(handler, ContextDocument.getDocument(), articleDetailsModel));
    }

    /**
     * Clears the shared target and inserted item lists so that groups from an earlier run are not
     * mixed in. The check chain starts only when at least one article was taken.
     */
    private void onSelectionExit(boolean selectAll) {
        switchViews(true);
        ContextDocumentItems.targetDocumentItems.clear();
        ContextDocumentItems.insertedDocumentItems.clear();
        for (DocumentItemAndArticleModel model : toolsList) {
            if (selectAll || model.isSelected())
                articleList.add(model.getArticle().getDetails());
        }
        if (!articleList.isEmpty())
            checkArticle(articleList.get(0));
    }
}
