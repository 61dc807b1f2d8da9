/*
 * Edits the header of the article held in ContextArticle and saves it to the database. onCreate
 * leaves with RESULT_CANCELED when the held header reports a null reference. Otherwise it fills
 * the form from that header and wires up the dictionary pickers and name checks. A Save click runs
 * a background worker that builds a copy of the header from the form, turns dictionary text into
 * refs, and updates the row inside a transaction. The worker reports back through the main-thread
 * handler: 1551 finishes with RESULT_OK, and 1552 shows the error and lets the user retry.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTextWatcher;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextArticle;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.adapter.GroupCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.ManufacturerCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.TypeCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.UnitMeasureCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.ArticleEditHeaderBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.GroupModel;
import pl.com.rennemex.android.pwsk.inventory.model.ManufacturerModel;
import pl.com.rennemex.android.pwsk.inventory.model.TypeModel;
import pl.com.rennemex.android.pwsk.inventory.model.UnitMeasureModel;

public class ArticleEditHeaderActivity extends PwskBaseActivity {
    public static final String TAG = "ArticleEditHeaderActivity";
    /**
     * Bound to the main looper, so the save worker's messages are handled on the UI thread. 1551
     * means the header was stored. 1552 carries an optional error text, and all other codes go to
     * the default Handler.
     */
    final private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            String text = (msg.obj instanceof String) ? (String) msg.obj : null;
            switch (msg.what) {
                case 1551:
                    onMyBackPressed(Activity.RESULT_OK);
                    break;
                case 1552:
                    if (text != null && !text.isEmpty()) {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                    // Save was disabled when it was clicked; enabling it again here lets the user
                    // retry after a failure.
                    runOnUiThread(() -> binding.save.setEnabled(true));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    private ArticleEditHeaderBinding binding;
    private Context context;

    /**
     * A single exit point for back, home and a successful save. The result code tells the caller
     * whether the held header was changed.
     */
    public void onMyBackPressed(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed(Activity.RESULT_CANCELED);
            }
        });
        // Kept for the Toast in the handler, which runs outside the activity's own methods.
        context = this;
        // pobierz obiekt
        ArticleHeaderModel article = ContextArticle.getArticleCardHeader();
        // This returns before the binding is inflated, so none of the view setup below runs for a
        // header without a reference.
        if (article.isNullPwskRef()) {
            onMyBackPressed(Activity.RESULT_CANCELED);
            return;
        }
        // uruchom
        setTitle(article.getName());
        binding = ArticleEditHeaderBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());
        // The order matters: dataSetup fills the name first, so setActionSaveEnabled reads the
        // loaded name, and the text watcher is attached after the initial setText calls.
        dataSetup();
        dataLogicSetup();
        setActionSaveEnabled();
        binding.save.setOnClickListener(view -> onSaveClick());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onMyBackPressed(Activity.RESULT_CANCELED);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onSaveClick() {
        // Disabled at once to block a second submit while the worker runs. If the name is empty,
        // Save stays disabled until a change to the name runs setActionSaveEnabled again.
        binding.save.setEnabled(false);
        PwskUtils.hideSoftKeyboard(binding.name);
        if (PwskUtils.toText(binding.name.getText()).isEmpty()) {
            binding.nameLayout.setError(getString(R.string.data_value_missing));
            return;
        }
        // The database work runs off the UI thread. Its only way back to the UI is through
        // sendMessage to the handler.
        Executors.newSingleThreadExecutor().execute(new PwskHandlerRunnable(handler) {
            @Override
            public void run() {
                super.run();
                SQLiteDatabase db = Database.getWritable();
                db.beginTransaction();
                try {
                    ArticleHeaderModel article = new ArticleHeaderModel();
                    // Works on a copy, so the held header only changes after the update succeeds.
                    // Boolean and numeric fields keep the values they had in the held header.
                    article.copyFields(ContextArticle.getArticleCardHeader());
                    // update fields except boolean and numeric
                    article.setName(PwskUtils.toText(binding.name.getText()));
                    article.setDescription(PwskUtils.toText(binding.description.getText()));
                    article.setIndex(PwskUtils.toText(binding.index.getText()));
                    article.setIndexExtra(PwskUtils.toText(binding.indexExtra.getText()));
                    article.setCatalog(PwskUtils.toText(binding.catalog.getText()));
                    // unit measure
                    article.setUnitMeasureRef(0L);
                    article.setUnitMeasure(PwskUtils.toText(binding.unitMeasure.getText()));
                    // If the table has no rows, moveToFirst is false: the ref stays 0 and the
                    // typed text stays as the unit measure.
                    try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from units_measure", null)) {
                        if (cursor.moveToFirst()) {
                            // match entered unit measure against the dictionary, remember the lowest ref
                            String unitMeasureName = article.getUnitMeasure();
                            // Starting at the largest value makes the default the lowest ref: refs
                            // 2, 4 and 7 give 2, while refs 0 and 4 give 0, which leaves the ref unset.
                            long firstUnitMeasureRef = Long.MAX_VALUE;
                            do {
                                firstUnitMeasureRef = Math.min(firstUnitMeasureRef, cursor.getLong(cursor.getColumnIndexOrThrow("um_pwsk")));
                                String name = cursor.getString(cursor.getColumnIndexOrThrow("um_description"));
                                // Case is ignored, so "KG" matches "kg". Every match overwrites
                                // the ref, so when several rows share a name, the last row read
                                // wins.
                                if (name.equalsIgnoreCase(unitMeasureName)) {
                                    article.setUnitMeasureRef(cursor.getLong(cursor.getColumnIndexOrThrow("um_pwsk")));
                                }
                            } while (cursor.moveToNext());
                            // assign dictionary default unit measure
                            if (article.getUnitMeasureRef() == 0L) {
                                // For example, with "box" typed and dictionary refs 2, 4 and 7 but
                                // no row named "box", the article gets ref 2.
                                article.setUnitMeasureRef(firstUnitMeasureRef);
                            }
                            // Cleared whenever the dictionary has rows, so the unit is carried
                            // only by its ref from then on.
                            article.setUnitMeasure(null);
                        }
                    }
                    // group
                    article.setGroupRef(0L);
                    String group = PwskUtils.toText(binding.group.getText());
                    if (!group.isEmpty()) {
                        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from groups"
                                + " where gr_description_lowercase=?", new String[]{group.toLowerCase()})) {
                            if (cursor.moveToFirst()) {
                                article.setGroupRef(cursor.getLong(cursor.getColumnIndexOrThrow("gr_pwsk")));
                            }
                        }
                    }
                    // type
                    article.setTypeRef(0L);
                    String type = PwskUtils.toText(binding.type.getText());
                    if (!type.isEmpty()) {
                        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from types"
                                + " where tp_description_lowercase=?", new String[]{type.toLowerCase()})) {
                            if (cursor.moveToFirst()) {
                                article.setTypeRef(cursor.getLong(cursor.getColumnIndexOrThrow("tp_pwsk")));
                            }
                        }
                    }
                    // manufacturer
                    article.setManufacturerRef(0L);
                    String manufacturer = PwskUtils.toText(binding.manufacturer.getText());
                    if (!manufacturer.isEmpty()) {
                        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from manufactures"
                                + " where mf_description_lowercase=?", new String[]{manufacturer.toLowerCase()})) {
                            if (cursor.moveToFirst()) {
                                article.setManufacturerRef(cursor.getLong(cursor.getColumnIndexOrThrow("mf_pwsk")));
                            }
                        }
                    }
                    // current user
                    article.setEditUserRef(ContextUser.getUser().getPwskRef());
                    article.setEditDate(Calendar.getInstance().getTimeInMillis());
                    article.setProblem(false);
                    article.setProblemDescription(null);
                    // update header
                    if (article.update(db, Boolean.TRUE) < 1) {
                        throw new Exception(getString(R.string.tool_card_edit_failure));
                    }
                    // commit transaction & refresh context
                    db.setTransactionSuccessful();
                    // The held header is refreshed only after the transaction is marked
                    // successful, so a failed save leaves it as it was.
                    ContextArticle.getArticleCardHeader().copyFields(article);
                    // send success
                    sendMessage(1551);
                } catch (Exception e) {
                    // Any exception, including the one thrown above, is logged and its message
                    // sent as 1552.
                    PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
                    sendMessage(1552, PwskUtils.getExceptionMessage(e));
                } finally {
                    // Runs on every path. It commits only when setTransactionSuccessful was
                    // reached and rolls back otherwise.
                    db.endTransaction();
                }
            }
        });
    }

    private void setActionSaveEnabled() {
        // Save is allowed only while the name field holds text.
        binding.save.setEnabled(!PwskUtils.isEmpty(binding.name));
    }

    /**
     * Each dictionary field is set up from the ref stored in the held header. A unit-measure ref
     * of 0 means the unit was kept as free text.
     */
    private void dataSetup() {
        ArticleHeaderModel article = ContextArticle.getArticleCardHeader();
        InventoryUtils.setupDictionaryInput(new GroupModel(article.getGroupRef()), binding.group);
        InventoryUtils.setupDictionaryInput(new TypeModel(article.getTypeRef()), binding.type);
        InventoryUtils.setupDictionaryInput(new ManufacturerModel(article.getManufacturerRef()), binding.manufacturer);
        InventoryUtils.setupDictionaryInput(new UnitMeasureModel(article.getUnitMeasureRef()), binding.unitMeasure);
        if (article.getUnitMeasureRef() == 0L) {
            // no dictionary entry, show the stored text
            binding.unitMeasure.setText(article.getUnitMeasure());
        }
        binding.name.setText(article.getName());
        binding.description.setText(article.getDescription());
        binding.index.setText(article.getIndex());
        binding.indexExtra.setText(article.getIndexExtra());
        binding.catalog.setText(article.getCatalog());
    }

    private void dataLogicSetup() {
        // The group, type and manufacturer pickers are enabled only when their table has rows. The
        // unit measure always uses the dictionary view, but its start icon is hidden when its
        // table is empty.
        boolean isNotEmptyGroup = !new SQLAccess(Database.getReadable()).isQueryEmpty("select * from groups", null);
        InventoryUtils.setupDictionaryView(isNotEmptyGroup, new GroupCursorAdapter(this), binding.groupLayout, binding.group);
        boolean isNotEmptyType = !new SQLAccess(Database.getReadable()).isQueryEmpty("select * from types", null);
        InventoryUtils.setupDictionaryView(isNotEmptyType, new TypeCursorAdapter(this), binding.typeLayout, binding.type);
        boolean isNotEmptyManufacturer = !new SQLAccess(Database.getReadable()).isQueryEmpty("select * from manufactures", null);
        InventoryUtils.setupDictionaryView(isNotEmptyManufacturer, new ManufacturerCursorAdapter(this), binding.manufacturerLayout, binding.manufacturer);
        InventoryUtils.setupDictionaryView(true, new UnitMeasureCursorAdapter(this), binding.unitMeasureLayout, binding.unitMeasure);
        boolean isUnitMeasureEmpty = new SQLAccess(Database.getReadable()).isQueryEmpty("select * from units_measure", null);
        if (isUnitMeasureEmpty) {
            binding.unitMeasureLayout.setStartIconVisible(false);
        }
        // Clears the "value missing" error that onSaveClick sets once the name field gains or
        // loses focus.
        binding.name.setOnFocusChangeListener((view, hasFocus) -> binding.nameLayout.setError(null));
        // Enables or disables Save again on every change to the name.
        binding.name.addTextChangedListener(new PwskTextWatcher() {
            @Override
            public void onAfterTextChanged(Editable s) {
                setActionSaveEnabled();
            }
        });
    }
}
