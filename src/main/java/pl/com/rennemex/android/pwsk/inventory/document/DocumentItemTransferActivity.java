/*
 * Moves the current document item into another document, either one chosen from a list or one
 * created through DocumentTransferActivity. The list adapter is rebuilt by refresh and reports
 * that it has loaded through the main-looper handler (message 1251); dragging a row stores the
 * selection in the adapter's position. documentItemTransfer runs the move on a background thread
 * inside one database transaction. It reports 1271 on finish or 1280 on failure, and the handler
 * turns these into RESULT_OK or RESULT_CANCELED before closing.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextDocumentItems;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentChooserBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleKitModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public class DocumentItemTransferActivity extends PwskBaseActivity {
    private static final String TAG                 =DocumentItemTransferActivity.class.getSimpleName();
    private              Context                    context;
    private              DocumentChooserBinding     binding;
    /**
     * When the new document screen returns OK with data, its DOC_PWSK_REF (defaulting to 0)
     * becomes the transfer target straight away; documentItemTransfer ignores a null or null-ref
     * document.
     */
    private final        ActivityResultLauncher<Intent> newDocumentActivity= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult r) -> {
        if(r.getResultCode()==RESULT_OK && r.getData()!=null) {
            documentItemTransfer(new DocumentModel(r.getData().getLongExtra(DocumentTransferActivity.DOC_PWSK_REF,0)));
        }
    });

    /**
     * Runs on the main looper and receives 1251 from the list adapter, and 1271 or 1280 from the
     * transfer worker.
     */
    private final Handler handler=new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull final Message msg) {
            switch(msg.what) {
                case 1251: //document list refreshed
                    runOnUiThread(() -> {
                        boolean                 empty;

                        // The list counts as empty when there is no adapter or it has no items.
                        // Create is always enabled, but select only when there is something to
                        // pick.
                        empty=getListAdapter()==null || getListAdapter().getItemCount() < 1;
                        binding.empty.setVisibility(empty ? View.VISIBLE : View.GONE);
                        binding.create.setEnabled(true);
                        binding.select.setEnabled(!empty);
                        getListAdapter().notifyDataSetChanged();
                    });
                    break;
                case 1280: //transfer failed
                    // A failed transfer shows a toast and then closes with the same
                    // RESULT_CANCELED as a back press.
                    infoMessage(getString(R.string.document_item_transfer_failure));
                    onMyBackPressed(RESULT_CANCELED);
                    break;
                case 1271: //transfer finished
                    onMyBackPressed(RESULT_OK);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private RecyclerView getListView() {
        return(binding.recycler);
    }

    private DocumentsListAdapter getListAdapter() {
        return (DocumentsListAdapter) getListView().getAdapter();
    }

    /**
     * Each call installs a fresh adapter. It passes the current document's ref, the code 1251 to
     * post once loaded, and the previously selected position (NO_POSITION on the first load), so
     * the selection carries over.
     */
    private void refresh() {
        getListView().setAdapter(new DocumentsListAdapter(
                ContextDocument.getDocument().getPwskRefString(),
                1251,
                getListAdapter() == null ? RecyclerView.NO_POSITION : getListAdapter().getPosition(),
                handler));
    }

    private void onMyBackPressed(final int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed(RESULT_CANCELED);
            }
        });
        context=this;
        setTitle(ContextInventory.getInventory().toString());
        binding=DocumentChooserBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());
        getListView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(this,
                LinearLayoutManager.VERTICAL,12));
        //Dragging an item selects it
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START,0) {
            @Override
            public void onSelectedChanged(final RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if(viewHolder!=null) {
                    // Only the drag state records a position. The later callback with a null
                    // holder on release is skipped, so the selection stays.
                    if(actionState==ItemTouchHelper.ACTION_STATE_DRAG) {
                        getListAdapter().setPosition(viewHolder.getAbsoluteAdapterPosition());
                    }
                }
            }

            @Override
            public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
                // Returning false keeps rows from being reordered; dragging is used only to
                // select, and swipe directions are 0, so onSwiped never fires.
                return(false);
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
            }
        }).attachToRecyclerView(getListView());
        // The new document's result is handled by the newDocumentActivity launcher, which starts
        // the transfer itself.
        binding.create.setOnClickListener((View v) -> newDocumentActivity.launch (new Intent(context,DocumentTransferActivity.class)));
        // Transfers to the document at the adapter's selected position, or passes null when there
        // is no adapter, in which case nothing happens.
        binding.select.setOnClickListener((View v) -> documentItemTransfer(getListAdapter() == null ? null : getListAdapter().getDocument(getListAdapter().getPosition())));
        // The list is loaded on every creation, including after the activity is recreated.
        refresh();
    }

    @Override
    public boolean onOptionsItemSelected(final @NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onMyBackPressed(RESULT_CANCELED);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void infoMessage(final String message) {
        if(message!=null && !message.isEmpty()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void documentItemTransfer(final DocumentModel newDocument) {
        // Each accepted call starts a new single-thread executor, so the work never runs on the UI
        // thread.
        if(newDocument!=null && !newDocument.isNullPwskRef()) {
            Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                @Override
                public void run() {
                    super.run();
                    SQLiteDatabase      database;
                    DocumentItemModel   documentItem;

                    // The item to move comes from ContextDocumentItems, not the intent. If it is
                    // missing, 1271 is still sent, so the activity closes with RESULT_OK without
                    // changing anything.
                    documentItem= ContextDocumentItems.getDocumentItem();
                    if (documentItem != null && !documentItem.isNullPwskRef()) {
                        database=Database.getWritable();
                        // Every step throws on failure, which sends 1280 and skips
                        // setTransactionSuccessful, so endTransaction rolls all the writes back
                        // together.
                        database.beginTransaction();
                        try {
                            String       query;
                            final String targetDocument=newDocument.getPwskRefString();
                            final String kitRef;
                            final String articleRef;
                            final String[] kitQueryArgs;

                            kitRef=Long.toString(documentItem.getKitRef());
                            articleRef=Long.toString(documentItem.getArticleRef());

                            //insert a new records to new document
                            query="select * from document_items where (doi_document=?) and (doi_article=?) and (doi_kit_ref=?)";
                            try(Cursor cursor=new SQLAccess(database).rawQuery(TAG,query,new String[]{targetDocument,articleRef,kitRef})) {
                                if(cursor.moveToFirst()) {
                                    if(new DocumentItemModel(cursor).delete(database)==0) {
                                        throw new Exception("");
                                    }
                                }
                                DocumentItemModel movedItem=new DocumentItemModel();
                                movedItem.copyFields(documentItem);
                                movedItem.setDocumentRef(newDocument.getPwskRef());
                                if(movedItem.insert(database,true) == -1) {
                                    throw new Exception("");
                                }
                            }
                            //insert a new records to new document

                            //update record to old document
                            int foundItems=0;

                            // The source row is zeroed and marked not found before any deletion;
                            // for permanent items it stays in that state.
                            documentItem.setFound(false);
                            documentItem.setQuantity(BigDecimal.ZERO);
                            if(documentItem.update(database, true) <= 0) throw new Exception("");

                            // For a kit, every source row with the same kit ref is scanned,
                            // including the item just zeroed. Found rows are counted, and a fresh
                            // row is built in the target for each kit article not yet there,
                            // reusing the target lookup query. Example: moving element A of kit
                            // {A,B,C} into an empty target skips A, which was already copied, and
                            // inserts B and C.
                            if(documentItem.isKitElement()) {
                                kitQueryArgs=new String[]{Long.toString(documentItem.getDocumentRef()), kitRef};
                                //insert a new kit records to new document
                                try(Cursor cursor=new SQLAccess(database).rawQuery(TAG,
                                        "select * from document_items where (doi_document=?) and (doi_kit_ref=?)",
                                        kitQueryArgs)) {
                                    if(cursor.moveToFirst()) {
                                        do {
                                            DocumentItemModel kitItem=new DocumentItemModel(cursor);
                                            String kitArticleRef=Long.toString(kitItem.getArticleRef());
                                            if(kitItem.isFound()) foundItems++;
                                            if(new SQLAccess(Database.getReadable()).isQueryEmpty(query,new String[]{targetDocument,kitArticleRef,kitRef})) {
                                                DocumentItemModel documentItemInsert= ContextDocumentItems.buildItem(
                                                        newDocument,
                                                        new ArticleDetailsModel(Long.parseLong(kitArticleRef)),
                                                        new ArticleKitModel(Long.parseLong(kitRef),Long.parseLong(kitArticleRef)),
                                                        false,
                                                        documentItem.isPermanent());
                                                if (documentItemInsert.insert(database, true) == -1) {
                                                    throw new Exception("");
                                                }
                                            }
                                        } while(cursor.moveToNext());
                                    }
                                }
                                //insert a new kit records to new document
                                if(!documentItem.isPermanent() && foundItems==0) {
                                    if(documentItem.deleteKit(database) == 0) throw new Exception("");
                                }
                            } else {
                                // A non-kit item is deleted from the source unless it is
                                // permanent; a permanent item stays as a zeroed, not-found row.
                                if(!documentItem.isPermanent() && documentItem.delete(database) <= 0) throw new Exception("");
                            }
                            // The target document and the inventory's last date are written inside
                            // the same transaction. Zero affected rows, or fewer than one for the
                            // date, rolls back the whole move.
                            if(newDocument.update(database, true) == 0) throw new Exception("");
                            if(ContextInventory.getInventory().updateLastDate(database) < 1) {
                                throw new Exception("");
                            }
                            database.setTransactionSuccessful();
                            sendMessage(1271);
                        } catch(Exception exception) {
                            sendMessage(1280);
                        } finally {
                            database.endTransaction();
                        }
                    } else {
                        sendMessage(1271);
                    }
                }
            });
        }
    }
}
