/*
 * Lets the user pick a document for the current item (ContextItem.getDocumentItem()). The document
 * comes either from a list built from ContextDocument.getDocument().getPwskRefString() or from a
 * new one created through DocumentHeaderActivity. Both paths end in documentItemInsert, which
 * writes on a worker thread inside one database transaction and then reports RESULT_OK and closes.
 * The main-thread dispatcher is shared with the list adapter and the worker; it updates the empty
 * view and buttons after a list refresh and shows failures as toasts. The result stays
 * RESULT_CANCELED unless that write succeeds.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextItem;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentChooserBinding;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public class DocumentChooserActivity extends AppCompatActivity {


    /**
     * Message code for the dispatcher; msg.obj carries the error text to show, and the value only
     * has to differ from actionOnAdapterRefresh.
     */
    public static final int actionOnFailure = 2319;

    private Context context;

    private DocumentChooserBinding contentView;

    private RecyclerView getListView() {

        return contentView.recycler;
    }

    /**
     * Null until refresh() has installed the first adapter.
     */
    private DocumentsListAdapter getListAdapter() {

        return (DocumentsListAdapter) getListView().getAdapter();
    }

    /**
     * Replaces the adapter rather than reloading it, and carries over the old selected position
     * (NO_POSITION on the first call, when no adapter exists yet). The adapter receives the
     * dispatcher and actionOnAdapterRefresh, the code whose branch in the handler updates the
     * empty view and the buttons.
     */
    private void refresh() {

        getListView().setAdapter(
                new DocumentsListAdapter(
                        ContextDocument.getDocument().getPwskRefString(),
                        actionOnAdapterRefresh,
                        getListAdapter() == null ? RecyclerView.NO_POSITION : getListAdapter().getPosition(),
                        dispatcher
                )
        );
    }

    public static final int actionOnAdapterRefresh = 2310;

    /**
     * Receives the header screen's result, and only RESULT_OK with data counts. The new document's
     * reference is read from DOC_PWSK_REF, which gives 0L when the extra is absent, and is then
     * handled exactly like a document picked from the list.
     */
    private final ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    final long pwskRef = result.getData().getLongExtra(DocumentHeaderActivity.DOC_PWSK_REF, 0L);
                    final DocumentModel document = new DocumentModel(pwskRef);

                    documentItemInsert(document);
                }
            }
    );

    /**
     * Bound to the main looper, so the adapter and the worker runnables can post to it while it
     * touches views.
     */
    private final Handler dispatcher = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case actionOnAdapterRefresh:

                    runOnUiThread(() -> {

                        // A missing adapter counts as empty. Select is enabled only when at least
                        // one document is listed, while create is always enabled.
                        boolean isAdapterEmpty = (getListAdapter() == null) ||
                                (getListAdapter().getItemCount() < 1);

                        contentView.empty.setVisibility(isAdapterEmpty ? View.VISIBLE : View.GONE);
                        contentView.create.setEnabled(true);
                        contentView.select.setEnabled(!isAdapterEmpty);

                        getListAdapter().notifyDataSetChanged();
                    });

                    break;
                case actionOnFailure:

                    // A non-string or empty payload, such as a null exception message, produces no
                    // toast.
                    String message = msg.obj instanceof String ? (String) msg.obj : null;

                    if (message != null && !message.isEmpty()) {

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Default result, so leaving by back or home reports cancellation; only a successful
        // documentItemInsert changes it to RESULT_OK.
        setResult(RESULT_CANCELED);
        contentView = DocumentChooserBinding.inflate(getLayoutInflater());
        setContentView(contentView.getRoot());

        getListView().setLayoutManager(new LinearLayoutManager(DocumentChooserActivity.this, LinearLayoutManager.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(DocumentChooserActivity.this, LinearLayoutManager.VERTICAL, 12));

        // Dragging toward START works only as a selection gesture: when a drag begins, that row's
        // position becomes the adapter's selected position. onMove returns false so rows are not
        // reordered, and swiping is off because the swipe directions are 0.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START, 0) {
            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {

                    ((DocumentsListAdapter) getListAdapter()).setPosition(viewHolder.getAbsoluteAdapterPosition());
                }
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {

                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) { }

        }).attachToRecyclerView(getListView());

        contentView.create.setOnClickListener(v ->
                startActivityForResult.launch(new Intent(context, DocumentHeaderActivity.class)));

        // Uses the adapter's selected position; with no adapter the call receives null and returns
        // at once.
        contentView.select.setOnClickListener(v ->
                documentItemInsert(getListAdapter() == null ? null : getListAdapter().getDocument(getListAdapter().getPosition())));

        refresh();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

            return true;

        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Hardware back, like the home button above, goes through onBackPressed and keeps the
        // RESULT_CANCELED set in onCreate.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {

            onBackPressed();

            return true;

        } else return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns at once for a null document or one whose isNullPwskRef() is true. Otherwise, on a
     * new single-thread executor, it calls updateDocumentItemsListByItem with the current item
     * inside one transaction. RESULT_OK and finish() are issued only after
     * setTransactionSuccessful, and endTransaction in finally commits or rolls back. Any exception
     * is sent as actionOnFailure, so its message is toasted and the screen stays open.
     */
    private void documentItemInsert(final DocumentModel document) {

        if (document == null || document.isNullPwskRef()) return;

        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(dispatcher) {

            @Override
            public void run() {
                super.run();

                final SQLiteDatabase db = Database.getInstance().getWritableDatabase();

                db.beginTransaction();

                try {
                    ContextItem.updateDocumentItemsListByItem(
                            db,
                            getString(R.string.document_item_transfer_failure),
                            document,
                            ContextItem.getDocumentItem()
                    );

                    db.setTransactionSuccessful();
                    setResult(RESULT_OK);

                    finish();

                } catch (Exception e) {
                    sendMessage(actionOnFailure, e.getMessage());
                }
                finally {

                    db.endTransaction();
                }
            }
        });
    }

}
