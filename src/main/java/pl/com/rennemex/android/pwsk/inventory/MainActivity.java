/*
 * Shows the inventory app's main dashboard: onCreate picks one of two layouts by device type, and
 * onResume refreshes the menu buttons from shared user and inventory state, closing the screen if
 * the user data changed or no inventories remain. The status icons for synchronization, tool cards
 * and documents come from database queries run in posted runnables, after the current UI pass.
 * Clicks routed through onMenuButtonClick either open dialogs kept in one dialog field, which
 * onPause dismisses, or launch child activities through one result launcher. Leaving goes through
 * a back handler that warns when an export is still pending.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.adapter.InventoryArrayAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.InventoryWithProblemsArrayAdapter;
import pl.com.rennemex.android.pwsk.inventory.article.ArticlesListActivity;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DashboardBinding;
import pl.com.rennemex.android.pwsk.inventory.databinding.DashboardSmallBinding;
import pl.com.rennemex.android.pwsk.inventory.document.DocumentActivity;
import pl.com.rennemex.android.pwsk.inventory.document.DocumentsListActivity;
import pl.com.rennemex.android.pwsk.inventory.model.InventoryModel;

public class MainActivity extends PwskBaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Registered as a field initializer so registration happens before the activity is started, as
     * the Activity Result API requires; the empty callback discards results, and the dashboard
     * refreshes itself in onResume when a child activity closes.
     */
    private final ActivityResultLauncher<Intent> startActivity
            = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result->{});

    /**
     * Holds whichever dialog was opened last (back warning, inventory picker or problems list) so
     * onPause can dismiss it; opening another dialog replaces the reference.
     */
    private AlertDialog dialog;
    /**
     * Exactly one of binding and bindingSmallView is non-null after onCreate, and the getters
     * below read whichever one that is.
     */
    private DashboardBinding binding;
    private DashboardSmallBinding bindingSmallView;

    /**
     * The getters below pick the binding that onCreate inflated, so the layout chosen then stays in
     * use when the device type changes later.
     */
    private Button getButtonInventoryList() {
        return (bindingSmallView != null) ? bindingSmallView.appMenuInventoryList : binding.appMenuInventoryList;
    }

    private Button getButtonSynchronization() {
        return (bindingSmallView != null) ? bindingSmallView.appMenuSynchronization : binding.appMenuSynchronization;
    }

    private Button getButtonSynchronizationProblem() {
        return (bindingSmallView != null) ? bindingSmallView.appMenuSynchronizationProblems : binding.appMenuSynchronizationProblems;
    }

    private Button getButtonTools() {
        return (bindingSmallView != null) ? bindingSmallView.appMenuToolCards : binding.appMenuToolCards;
    }

    private Button getButtonDocuments() {
        return (bindingSmallView != null) ? bindingSmallView.appMenuInventoryDocumentsList : binding.appMenuInventoryDocumentsList;
    }

    private Button getButtonLogout() {
        return (bindingSmallView != null) ? bindingSmallView.appMenuLogout : binding.appMenuLogout;
    }

    private ImageView getButtonSettings() {
        return ((bindingSmallView != null) ? bindingSmallView.action : binding.action).actionBarSettings;
    }

    /**
     * Shared exit path for the system back, the toolbar home arrow and the logout button.
     * RESULT_OK is set before any check, so the caller sees OK whether the activity closes now or
     * after confirming in the dialog. When an export is pending, the neutral button finishes and
     * the positive button only closes the dialog, keeping the user on the dashboard.
     */
    private void onMyBackPressed() {
        setResult(RESULT_OK);
        if (InventoryUtils.isExportPending()) {
            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setTitle(R.string.warning_title)
                    .setIcon(R.drawable.ic_warning)
                    .setMessage(R.string.data_sync_is_pending)
                    .setNeutralButton(R.string.action_logout_text, (d, v) -> finish())
                    .setPositiveButton(R.string.action_back_text, null)
                    .show();
        } else {
            finish();
        }
    }

    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is enabled from the start and tied to this activity's lifecycle, so back
        // presses go to onMyBackPressed instead of finishing the activity directly.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed();
            }
        });

        // Starts the tracer report with a suffix of the app version label and the installed
        // version name, wrapped in parentheses.
        PwskTracer.initReport(" ("+getString(R.string.app_version)+" "+PwskUtils.getVersionName(this)+")");
        // Device type "2" inflates the small dashboard and any other value the standard one;
        // edge-to-edge handling is applied to whichever root is used before it becomes the content
        // view.
        if(InventoryUtils.getDeviceType(this).equals("2")) {
            bindingSmallView = DashboardSmallBinding.inflate(getLayoutInflater());
            PwskUtils.applyEdgeToEdgeToView(bindingSmallView.getRoot());
            setContentView(bindingSmallView.getRoot());
        } else {
            binding = DashboardBinding.inflate(getLayoutInflater());
            PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
            setContentView(binding.getRoot());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissing here keeps the dialog from outliving the visible activity; the field is
        // cleared in both cases so no stale dialog is referenced later.
        if(dialog!=null) {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the dashboard, including after child activities close. If the
        // user data changed meanwhile, the screen closes with a forced-logout toast instead of
        // showing stale state.
        if(ContextUser.isUserDataUnchanged()) {
            final int inventoryListSize = ContextUser.getInventoryListSize();
            // Zero inventories also closes the dashboard; with at least one, an unset current
            // inventory falls back to the user's first one before it is shown.
            if (inventoryListSize > 0) {
                if (ContextInventory.getInventory().isNullPwskRef()) {
                    ContextInventory.resetInventory(ContextUser.getFirstInventory());
                }
                getButtonInventoryList().setText(ContextInventory.getInventory().toString());
                // Switching inventories only makes sense with more than one: with exactly one, the
                // button shows it but stays disabled.
                getButtonInventoryList().setEnabled(inventoryListSize > 1);

                // Settings opens from the action bar icon rather than through onMenuButtonClick;
                // the listener is reattached on each resume.
                getButtonSettings().setOnClickListener(v -> startActivity.launch(new Intent(this, SettingsActivity.class)));

                final String time = PwskUtils.millisecondsToDateTimeString(InventoryUtils.getLastSyncDate(this));

                final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder()
                        .append(getString(R.string.action_menu_synchronization));
                // Builds a two-line label: the fixed synchronization text, then the last sync
                // time; when the converted time string is empty, only the first line is shown.
                if(!time.isEmpty()) {
                    // getDimension returns pixels, so the span is created with dip set to false;
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from taking the smaller
                    // size.
                    spannableStringBuilder.append(System.lineSeparator())
                            .append(time, new AbsoluteSizeSpan(
                                            (int) getResources().getDimension(pl.com.rennemex.android.pwsk.R.dimen.pwsk_main_button_text_size_small),
                                            false
                                    ),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            );
                }
                getButtonSynchronization().setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

                // Posted to the button's queue so the preference read and database count run after
                // the current layout pass rather than inside onResume. The problems button is
                // hidden first and shown again only when the sync problem flag is set and more
                // than one inventory row exists; with one or zero rows the error mark is drawn at
                // the end of the sync button instead.
                getButtonSynchronization().post(() -> {
                    getButtonSynchronizationProblem().setVisibility(View.GONE);

                    if(PwskUtils.getPreference(this).getBoolean("sync.problem", false)) {
                        final SQLAccess sqlAccess = new SQLAccess(Database.getReadable());
                        final int inventoryCount = sqlAccess.countQueryRows(MainActivity.TAG, "select * from inventories", null);
                        if(inventoryCount>1) {
                            getButtonSynchronizationProblem().setVisibility(View.VISIBLE);
                        } else {
                            getButtonSynchronization()
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                            R.mipmap.synchronization,
                                            0,
                                            R.mipmap.sync_error,
                                            0
                                    );
                        }
                    } else {
                        // Without the problem flag, a pending export draws the pending mark;
                        // otherwise the end drawable is cleared, which also removes a mark left
                        // from an earlier resume.
                        if(InventoryUtils.isExportPending()) {
                            getButtonSynchronization()
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                            R.mipmap.synchronization,
                                            0,
                                            R.mipmap.sync_pending,
                                            0
                                    );
                        } else {
                            getButtonSynchronization()
                                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                            R.mipmap.synchronization,
                                            0,
                                            0,
                                            0
                                    );
                        }
                    }
                });

                // Puts the error icon at the end of the tool cards button when any article header
                // or any of its details has the problem flag; the left join lets headers without
                // details still match on their own flag, and grouping by header gives one row per
                // article.
                getButtonTools().post(() -> {
                    final SQLAccess sqlAccess = new SQLAccess(Database.getReadable());
                    final String query = "select * from article_headers left join article_details on (ad_article_header=ah_pwsk) where (ah_problem=1) or (ad_problem=1) group by ah_pwsk order by ah_name_lowercase";
                    if(sqlAccess.isQueryEmpty(query, null)) {
                        getButtonTools()
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        R.mipmap.tool_cards_list,
                                        0,
                                        0,
                                        0
                                );
                    } else {
                        getButtonTools()
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        R.mipmap.tool_cards_list,
                                        0,
                                        R.mipmap.sync_error,
                                        0
                                );
                    }
                });

                // Same check for documents, limited to the current inventory: it matches when a
                // document of that inventory or one of its items is flagged. Here the error icon
                // replaces the documents icon at the start instead of being added at the end.
                getButtonDocuments().post(() -> {
                    final SQLAccess sqlAccess = new SQLAccess(Database.getReadable());
                    final String query = "select * from documents left join document_items on (doc_pwsk=doi_document) where (doc_inventory=?) and ((doc_problem=1) or (doi_problem=1))";
                    if(sqlAccess.isQueryEmpty(query, new String[]{ContextInventory.getInventory().getPwskRefString()})) {
                        getButtonDocuments()
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        R.mipmap.documents,
                                        0,
                                        0,
                                        0
                                );
                    } else {
                        getButtonDocuments()
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        R.mipmap.sync_error,
                                        0,
                                        0,
                                        0
                                );
                    }
                });

                // Prefixes the logout label with the user's login, e.g. login user1 gives "user1:
                // " followed by the logout text.
                getButtonLogout().setText(ContextUser.getUser().getLogin()+": "+getString(R.string.action_menu_logout));
            } else {
                Toast.makeText(this, R.string.no_more_inventories, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, R.string.logout_forced, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar home arrow behaves like the back button, including the pending-export
        // warning.
        if(item.getItemId()==android.R.id.home) {
            onMyBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Click target for the dashboard buttons, dispatched by view id; both bindings expose the same
     * button ids, so these branches serve the small and the standard layout alike.
     */
    public void onMenuButtonClick(final View view) {
        final int itemId = view.getId();

        if(itemId==R.id.app_menu_logout) {
            onMyBackPressed();
        } else if(itemId==R.id.app_menu_inventory_list) {
            // Opens a single-choice list with nothing preselected (-1). Picking an entry makes it
            // the current inventory, relabels the button and recomputes the documents icon, since
            // only that query depends on the current inventory; the sync and tool cards icons are
            // left as they are.
            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setSingleChoiceItems(new InventoryArrayAdapter(this), -1, (d, i)-> {
                        // The chosen item is read back from the dialog's own list adapter at
                        // position i and cast, so the adapter must hold InventoryModel items.
                        ContextInventory
                                .resetInventory(
                                        (InventoryModel)((AlertDialog)d).getListView().getAdapter().getItem(i)
                                );
                        getButtonInventoryList().setText(ContextInventory.getInventory().toString());
                        getButtonDocuments().post(() -> {
                            final SQLAccess sqlAccess = new SQLAccess(Database.getReadable());
                            final String query = "select * from documents left join document_items on (doc_pwsk=doi_document) where (doc_inventory=?) and ((doc_problem=1) or (doi_problem=1))";
                            if(sqlAccess.isQueryEmpty(query, new String[]{ContextInventory.getInventory().getPwskRefString()})) {
                                getButtonDocuments()
                                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                R.mipmap.documents,
                                                0,
                                                0,
                                                0
                                        );
                            } else {
                                getButtonDocuments()
                                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                                R.mipmap.sync_error,
                                                0,
                                                0,
                                                0
                                        );
                            }
                        });
                        d.dismiss();
                    })
                    .setTitle(R.string.action_menu_inventory_list)
                    .setIcon(R.mipmap.inventory)
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        } else if(itemId==R.id.app_menu_inventory_document) {
            // The shared current document is cleared first so DocumentActivity opens on an empty
            // document rather than on whatever document was held before.
            ContextDocument.getDocument().clear();
            startActivity.launch(new Intent(this, DocumentActivity.class));
        } else if(itemId==R.id.app_menu_inventory_documents_list) {
            startActivity.launch(new Intent(this, DocumentsListActivity.class));
        } else if(itemId==R.id.app_menu_tool_cards) {
            startActivity.launch(new Intent(this, ArticlesListActivity.class));
        } else if(itemId==R.id.app_menu_synchronization) {
            startActivity.launch(new Intent(this, SyncActivity.class));
        } else if(itemId==R.id.app_menu_synchronization_problems) {
            // Shows inventories with problems for information only: no item listener is passed, so
            // rows trigger no action and OK closes the dialog.
            dialog = new AlertDialog.Builder(this, R.style.MyAlertDialog)
                    .setAdapter(new InventoryWithProblemsArrayAdapter(this), null)
                    .setTitle(R.string.inventories_with_problems)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
