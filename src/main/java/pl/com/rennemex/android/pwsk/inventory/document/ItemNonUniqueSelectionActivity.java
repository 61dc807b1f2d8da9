/*
 * Works through ContextDocumentItems.targetDocumentItems, a shared queue of item lists, one list
 * at a time. A list with zero or one item is applied at once, and a longer list is shown so the
 * user taps the item to count. Counting runs on a worker thread inside a transaction and reports
 * back through a main-looper handler. Message 1271 drops the handled list and starts the next, and
 * the screen finishes with RESULT_OK once the queue is empty. Back or Up deletes every item in
 * ContextDocumentItems.insertedDocumentItems in a background transaction and finishes with
 * RESULT_CANCELED. An empty queue at start finishes the screen as cancelled straight away.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.inventory.ContextDocumentItems;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentItemBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;

public class ItemNonUniqueSelectionActivity extends PwskBaseActivity {

    /**
     * Set in onCreate only when the queue is non-empty; the list click listener uses it to resolve
     * the selection colour.
     */
    private Context context;
    private ListView contentView;
    /**
     * Bound to the main looper, so the toasts, adapter changes and finish() triggered by worker
     * threads all run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
                // 1270 carries the exception text. 1255 is sent without an object, so toast gets
                // null and shows nothing.
                case 1255, 1270 -> toast(message.obj instanceof String ? (String)message.obj : null);
                // Drops the list just handled and moves on to the next pending list. The activity
                // finishes with RESULT_OK once the queue is empty. After Back the rollback's 1271
                // finds the screen finishing, and the cancelled lists are left alone.
                case 1271 -> {
                    if(isFinishing()) {
                        return;
                    }
                    if(!ContextDocumentItems.targetDocumentItems.isEmpty()) {
                        ContextDocumentItems.targetDocumentItems.remove(0);
                    }
                    if(!ContextDocumentItems.targetDocumentItems.isEmpty()) {
                        execute(ContextDocumentItems.targetDocumentItems.get(0));
                    } else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
                default -> super.handleMessage(message);
            }
        }
    };

    private void toast(String message) {
        if(message != null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds one unit to the chosen item and clamps it: a unique article stays at most 1, and a kit
     * item stays at most its kit article quantity. For example, a kit item at 3 with kit quantity
     * 3 becomes 4 and then 3 again. It then deletes the other non-unique, non-kit items in the
     * same list that are still at zero, such as those inserted at zero by the creation runnable.
     */
    private void ItemAmendment(List<DocumentItemModel> documentItems, DocumentItemModel documentItem) {
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();
                // execute() passes null for an empty list; sending 1271 still advances the queue.
                if(documentItem == null || documentItem.isNullPwskRef()) {
                    this.sendMessage(1271);
                    return;
                }
                SQLiteDatabase database = Database.getWritable();
                // The update and the deletions share one transaction. endTransaction in finally
                // commits only if setTransactionSuccessful was reached, so a failed delete also
                // undoes the quantity change.
                database.beginTransaction();
                try {
                    var article = new ArticleDetailsModel(documentItem.getArticleRef());
                    var articleHeader = new ArticleHeaderModel(article.getHeaderPwskRef());
                    documentItem.setQuantity(documentItem.getQuantity().add(BigDecimal.ONE));
                    if(articleHeader.isUnique()) {
                        documentItem.setQuantity(documentItem.getQuantity().min(BigDecimal.ONE));
                    } else if(documentItem.getKitRef() != 0) {
                        documentItem.setQuantity(documentItem.getQuantity().min(documentItem.getKitArticleQuantity()));
                    }
                    documentItem.setFound(true);
                    documentItem.setEditUserRef(ContextUser.getUser().getPwskRef());
                    documentItem.setLastDate(Calendar.getInstance().getTimeInMillis());

                    // If no row was updated, 1255 is sent and the method returns without
                    // committing, and the queue is not advanced because no 1271 is sent.
                    if(documentItem.update(database, true) > 0) {
                        for(var searchDocumentItem : documentItems) {
                            // Each list member costs one article and one header lookup to decide
                            // whether it is unique.
                            article = new ArticleDetailsModel(searchDocumentItem.getArticleRef());
                            articleHeader = new ArticleHeaderModel(article.getHeaderPwskRef());
                            if(!articleHeader.isUnique()) {
                                if(searchDocumentItem.getPwskRef() != documentItem.getPwskRef() &&
                                        searchDocumentItem.getKitRef() == 0 &&
                                        searchDocumentItem.getQuantity().compareTo(BigDecimal.ZERO) == 0)
                                {
                                    // A delete that removes no row throws, which rolls everything
                                    // back and reports 1270.
                                    if(searchDocumentItem.delete(database) < 1) {
                                        throw new Exception("");
                                    }
                                }
                            }
                        }
                    } else {
                        this.sendMessage(1255);
                        return;
                    }
                    database.setTransactionSuccessful();
                    this.sendMessage(1271);
                } catch (Exception e) {
                    this.sendMessage(1270, PwskUtils.getExceptionMessage(e));
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    private void execute(List<DocumentItemModel> documentItems) {
        switch(documentItems.size()) {
            case 0 -> ItemAmendment(documentItems, null);
            case 1 -> ItemAmendment(documentItems, documentItems.get(0));
            default -> {
                // Lists of two or more are shown for a choice. The queue head is removed only on
                // 1271, so this list stays at index 0 while the user decides.
                contentView.setAdapter(new DocumentItemsAdapter(this, documentItems));
                // execute() is called from onCreate and the handler, both on the main thread,
                // where runOnUiThread runs the action at once.
                this.runOnUiThread(() -> ((DocumentItemsAdapter) contentView.getAdapter()).notifyDataSetChanged());
                contentView.setOnItemClickListener((parent, view, position, id) -> {
                    // One tap counts the item; the next list sets its own listener.
                    contentView.setOnItemClickListener(null);
                    // Marks the tapped row right away while the amendment runs in the background.
                    view.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.pwsk_color_list_item_standard_selected));
                    ItemAmendment(documentItems, documentItems.get(position));
                });
            }
        }
    }

    /**
     * Each row looks up its article and header from the database every time it is bound. The view
     * binding is cached in the row's tag so that recycled views skip inflation.
     */
    private static class DocumentItemsAdapter extends ArrayAdapter<DocumentItemModel> {

        public DocumentItemsAdapter(Context context, List<DocumentItemModel> data) {
            super(context, R.layout.pwsk_popup_item, data);
        }

        @Override
        public View getView(int position, View convertedView, ViewGroup parent) {
            View view;
            DocumentItemBinding binding;

            if(convertedView == null) {
                binding = DocumentItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent,false);
                view = binding.getRoot();
                view.setTag(binding);
            } else {
                binding = (DocumentItemBinding) convertedView.getTag();
                view = convertedView;
            }

            var item = getItem(position);
            if(item != null && binding != null) {
                var article = new ArticleDetailsModel(item.getArticleRef());
                var articleHeader = new ArticleHeaderModel(article.getHeaderPwskRef());

                ContextDocumentItems.setupItemView(getContext(), binding, item, articleHeader, article);
            }

            return view;
        }
    }

    /**
     * Removes every item inserted during this flow in one transaction and clears the shared list
     * only after the loop completes. The list is kept if an exception is thrown. The activity
     * finishes immediately, without waiting for the deletion, so the worker's 1271 arrives after
     * the screen is finishing.
     */
    public void onMyBackPressed() {
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();
                if(!ContextDocumentItems.insertedDocumentItems.isEmpty()) {
                    SQLiteDatabase database = Database.getWritable();
                    database.beginTransaction();
                    try {
                        for (DocumentItemModel model : ContextDocumentItems.insertedDocumentItems) {
                            if (model != null && !model.isNullPwskRef()) {
                                model.delete(database);
                            }
                        }
                        database.setTransactionSuccessful();
                        this.sendMessage(1271);
                        ContextDocumentItems.insertedDocumentItems.clear();
                    } catch (Exception e) {
                        this.sendMessage(1270, PwskUtils.getExceptionMessage(e));
                    } finally {
                        database.endTransaction();
                    }
                } else {
                    this.sendMessage(1271);
                }
            }
        });
        // Set before the background rollback completes, so the caller gets RESULT_CANCELED
        // regardless of whether the deletion succeeds.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a pending list there is nothing to process, so the screen closes as cancelled.
        if(!ContextDocumentItems.targetDocumentItems.isEmpty()) {
            context = this;

            // The system Back gesture is routed to the same rollback as the Up button below.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onMyBackPressed();
                }
            });

            contentView = new ListView(this);
            contentView.setItemsCanFocus(true);
            // A single selected row matches the one tap the click listener accepts per list.
            contentView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            contentView.setDivider(AppCompatResources.getDrawable(this, pl.com.rennemex.android.pwsk.inventory.R.drawable.shape_divider));
            PwskUtils.applyEdgeToEdgeToView(contentView);
            setContentView(contentView);

            // Starts with the head of the queue; later lists are started from the 1271 handler.
            execute(ContextDocumentItems.targetDocumentItems.get(0));
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow cancels exactly like Back, rolling back the inserted items.
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
