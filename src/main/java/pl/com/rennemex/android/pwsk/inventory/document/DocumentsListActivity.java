/*
 * Shows the documents of the current inventory in a list and lets the user select one with a
 * long-press drag, then create, edit or delete documents. Loading is done by a new
 * DocumentsListAdapter on a background thread, which reports back through the main-looper handler
 * with message 1203. Deletion runs on an executor and reports 1202 on success or 1201 with an
 * error text. Before DocumentActivity starts, onEdit fills the shared ContextDocument and
 * ContextInventory holders, and every return from that activity reloads the list.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskItemSpacingDecoration;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentsListBinding;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;
import pl.com.rennemex.android.pwsk.inventory.model.InventoryModel;

/**
 * The DocumentsList activity
 */
public class DocumentsListActivity extends PwskBaseActivity {
    /**
     * Set in onCreate; every view access goes through it, so no list or button code may run before
     * the inflate step.
     */
    private DocumentsListBinding binding;
    /**
     * Deletion confirmation dialog, kept so onPause can dismiss it; null when none is shown.
     */
    private AlertDialog dialog;
    /**
     * The activity itself, used for the handler's toasts and for the failure text looked up in the
     * background deletion.
     */
    private Context context;

    private RecyclerView getListView() {
        return binding.recycler;
    }

    private boolean isListEmpty() {
        // True while no adapter exists or the loaded list has no rows; before the background query
        // finishes, the count is still 0.
        return getListAdapter() == null || getListAdapter().getItemCount() < 1;
    }

    private DocumentsListAdapter getListAdapter() {
        return (DocumentsListAdapter) getListView().getAdapter();
    }

    /**
     * Replaces the adapter instead of reloading it, so the wait text shows and the old rows
     * disappear until message 1203 arrives. The current selection is passed along and comes back
     * as the message payload; the new adapter itself starts with no selection.
     */
    private void refresh() {
        binding.empty.setText(pl.com.rennemex.android.pwsk.inventory.R.string.info_wait);
        getListView().setAdapter(new DocumentsListAdapter(
                "0",
                1203,
                getListAdapter() == null ? RecyclerView.NO_POSITION : getListAdapter().getPosition(),
                handler));
    }

    private void setButtonsEnabling() {
        // getDocument yields null while nothing is selected, which keeps edit and delete disabled;
        // this call assumes an adapter is already set.
        DocumentModel document = getListAdapter().getDocument(getListAdapter().getPosition());
        // Example: a document whose user ref equals the logged-in user's ref enables both buttons,
        // while another user's document enables them only if foreign editing is allowed.
        boolean enable = !isListEmpty() && null != document &&
                (document.getUserRef() == ContextUser.getUser().getPwskRef() ||
                 ContextUser.canEditForeignDocuments());

        binding.edit.setEnabled(enable);
        binding.delete.setEnabled(enable);
        // Creating a document never depends on the selection.
        binding.create.setEnabled(true);
    }

    private void onMyBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });
        context = this;

        // Result seen by the caller when the user just backs out.
        setResult(RESULT_CANCELED);
        setTitle(ContextInventory.getInventory().toString());

        binding = DocumentsListBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        setTitle(ContextInventory.getInventory().toString());

        getListView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        getListView().addItemDecoration(new PwskItemSpacingDecoration(this, RecyclerView.VERTICAL, 12));
        // Drag flag START with no swipe flags, so a long-press drag only selects a row and never
        // moves or swipes it.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START, 0) {
            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                // Only the start of a drag selects; the return to idle passes a null holder and is
                // ignored.
                if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    int position = viewHolder.getAbsoluteAdapterPosition();
                    // setPosition rebinds every row only when the position changes; the explicit
                    // notify also redraws a row that was already selected.
                    getListAdapter().setPosition(position);
                    getListAdapter().notifyItemChanged(position);
                    setButtonsEnabling();
                }
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Returning false keeps rows from being reordered.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).

                attachToRecyclerView(getListView());

        this.setTitle(ContextInventory.getInventory().toString());

        binding.create.setOnClickListener(v -> onEdit(true));
        binding.edit.setOnClickListener(v -> onEdit(false));
        binding.delete.setOnClickListener(v -> onDelete());

        // The list is loaded on every creation, including after the activity is recreated.
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissed on pause so the dialog does not outlive the visible window, then cleared so a
        // later pause does nothing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    /**
     * Runs on the main looper, so results from the background loader and the deletion executor
     * reach the views here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Error or information text from background work; an empty string shows nothing.
                case 1201:
                    if (msg.obj instanceof String) {
                        String message = (String) msg.obj;
                        if (!message.isEmpty()) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    return;
                // Sent after a successful deletion and reloads the list.
                case 1202:
                    refresh();
                    return;
                // Sent by the adapter once its query has filled the list. The handler already runs
                // on the main thread, so runOnUiThread executes the block at once.
                case 1203:
                    runOnUiThread(() -> {
                        binding.empty.setText(R.string.pwsk_empty_list);
                        binding.empty.setVisibility(isListEmpty() ? View.VISIBLE : View.GONE);
                        getListAdapter().notifyDataSetChanged();
                        setButtonsEnabling();
                    });
                    return;
            }
            // Any other code falls through to the default handling.
            super.handleMessage(msg);
        }
    };

    /**
     * Every return from DocumentActivity reloads the list, whatever the result code.
     */
    private final ActivityResultLauncher<Intent> startActivityForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> refresh());

    private void onEdit(boolean isCreatingDocument) {
        // Cleared first so that a new document starts empty and an edit starts only from the
        // copied fields.
        ContextDocument.getDocument().clear();
        if (isCreatingDocument) {
            Intent intent = new Intent(this, DocumentActivity.class);
            startActivityForResult.launch(intent);
        } else {
            DocumentModel document = getListAdapter() == null ? null : getListAdapter().getDocument(getListAdapter().getPosition());
            if (document != null) {
                ContextDocument.getDocument().copyFields(document);
                ContextDocument.getDocument().setNewRecord(false);
                // Switches the shared inventory to the document's own inventory before the editor
                // opens.
                ContextInventory.getInventory().copyFields(new InventoryModel(document.getInventoryRef()));

                Intent intent = new Intent(this, DocumentActivity.class);
                startActivityForResult.launch(intent);
            }
        }
    }

    private void onDelete() {
        // Null when there is no adapter or no selection, and then the button does nothing.
        final DocumentModel document = getListAdapter() == null ? null : getListAdapter().getDocument(getListAdapter().getPosition());

        if (document != null) {
            dialog = new AlertDialog.Builder(this, pl.com.rennemex.android.pwsk.inventory.R.style.MyAlertDialog)
                    .setTitle(pl.com.rennemex.android.pwsk.inventory.R.string.warning_title)
                    .setIcon(pl.com.rennemex.android.pwsk.inventory.R.drawable.ic_warning)
                    .setMessage(pl.com.rennemex.android.pwsk.inventory.R.string.document_deletion_warning)
                    .setPositiveButton(R.string.pwsk_yes, (dialog, which) -> {
                        // Each confirmed deletion gets its own single-thread executor so the
                        // database work runs off the main thread; results come back through
                        // handler.
                        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
                            @Override
                            public void run() {
                                super.run();
                                SQLiteDatabase database = Database.getWritable();
                                database.beginTransaction();
                                try {
                                    // Zero deleted rows counts as failure. Throwing skips
                                    // setTransactionSuccessful, so endTransaction rolls back the
                                    // cascade and the handler gets 1201 with the failure text.
                                    if (document.deleteCascade(database) == 0) {
                                        throw new Exception(context.getString(pl.com.rennemex.android.pwsk.inventory.R.string.document_deletion_failure));
                                    }
                                    database.setTransactionSuccessful();
                                    // The commit happens in endTransaction in the finally block;
                                    // 1202 makes the handler reload the list.
                                    sendMessage(1202);
                                } catch (Exception e) {
                                    sendMessage(1201, PwskUtils.getExceptionMessage(e));
                                } finally {
                                    database.endTransaction();
                                }
                            }
                        });
                    })
                    .setNeutralButton(R.string.pwsk_no, null)
                    .show();
        }
    }
}
