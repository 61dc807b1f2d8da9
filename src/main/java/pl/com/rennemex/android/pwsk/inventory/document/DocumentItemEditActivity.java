/*
 * Lets the user edit one document item's quantity, note, status and responsible contractor.
 * onCreate loads the item by the ref passed in the intent and fills the form; if the extra, the
 * row or the ref is missing, the activity finishes at once with RESULT_CANCELED. onSave checks the
 * quantity, turns the status and contractor texts back into refs by matching lowercase
 * descriptions, clears the problem flag and writes the row before returning RESULT_OK. Every exit
 * path goes through onMyBackPressed.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import java.math.BigDecimal;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;
import pl.com.rennemex.android.pwsk.inventory.R;
import pl.com.rennemex.android.pwsk.inventory.adapter.ContractorCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.adapter.StatusCursorAdapter;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentItemEditBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ContractorModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemAndArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.StatusModel;

public class DocumentItemEditActivity extends PwskBaseActivity {
    /**
     * Intent extra key under which callers pass the item's pwsk ref; it is read as a string and
     * bound directly as the query argument.
     */
    public  static final String itemPwskRef= DocumentItemEditActivity.class.getSimpleName()+".item.pwsk.ref";
    private static final String TAG        = DocumentItemEditActivity.class.getSimpleName();

    private DocumentItemEditBinding binding;
    private DocumentItemModel       documentItem;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back gesture, the cancel button and the home button all end with RESULT_CANCELED, so
        // the caller sees no change.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onMyBackPressed(RESULT_CANCELED);
            }
        });
        Intent intent=getIntent();
        if(intent != null) {
            // The left joins keep the item row even when article, header or kit data is absent.
            // Only the first row is read, which matters when several kit rows match the article.
            try (Cursor cursor=new SQLAccess(Database.getReadable()).rawQuery(
                    TAG,
                    "select * from document_items " +
                            "left join article_details on (ad_pwsk=doi_article) " +
                            "left join article_headers on (ah_pwsk=ad_article_header) " +
                            "left join article_kits on (ak_article_ref=ad_pwsk) " +
                            "where (doi_pwsk=?)",
                    new String[]{intent.getStringExtra(itemPwskRef)})) {
                if(cursor.moveToFirst()) {
                    DocumentItemAndArticleModel itemAndArticle=new DocumentItemAndArticleModel(cursor);
                    documentItem=itemAndArticle.getDocumentItem();
                    // A null ref leaves the layout uninflated and binding null, so onSave can
                    // never run for that item.
                    if(!documentItem.isNullPwskRef()) {
                        setTitle(ContextInventory.getInventory().toString());
                        boolean  visible;

                        binding=DocumentItemEditBinding.inflate(getLayoutInflater());
                        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
                        setContentView(binding.getRoot());
                        binding.save.setOnClickListener(v -> onSave());
                        binding.cancel.setOnClickListener(v -> onMyBackPressed(RESULT_CANCELED));
                        // The field is hidden for unique articles but still filled below, so
                        // onSave parses and stores the unchanged quantity.
                        binding.quantityLayout.setVisibility(itemAndArticle.getArticle().getHeader().isUnique() ? View.GONE : View.VISIBLE);
                        // `visible` is true here when the status table has no rows, so it is
                        // negated: the status picker appears only if statuses exist.
                        visible=(new SQLAccess(Database.getReadable())).isQueryEmpty("select * from status",null);
                        InventoryUtils.setupDictionaryView(
                                !visible,
                                new StatusCursorAdapter(this),
                                binding.statusLayout,
                                binding.status);
                        // The responsible field appears only for inventory variant "I"
                        // (case-insensitive) with the contractors dictionary switched on.
                        visible=ContextInventory.getInventoryVariant().equalsIgnoreCase("I") &&
                                ContextInventory.isContractorsDictionaryVisible();
                        InventoryUtils.setupDictionaryView(
                                visible,
                                new ContractorCursorAdapter(this),
                                binding.responsibleLayout,
                                binding.responsibleInput);
                        binding.quantityInput.setText(documentItem.getQuantity().toPlainString());
                        binding.notesInput.setText(documentItem.getNote());
                        // The pickers are prefilled from the stored refs.
                        InventoryUtils.setupDictionaryInput(new StatusModel(documentItem.getStatusRef()),binding.status);
                        InventoryUtils.setupDictionaryInput(new ContractorModel(documentItem.getContractorRef()),binding.responsibleInput);
                    } else {
                        onMyBackPressed(RESULT_CANCELED);
                    }
                } else {
                    onMyBackPressed(RESULT_CANCELED);
                }
            }
        } else {
            onMyBackPressed(RESULT_CANCELED);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final @NonNull MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onMyBackPressed(RESULT_CANCELED);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The single exit point: it records the result code and then finishes.
     */
    public void onMyBackPressed(final int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * The quantity must be above zero, and a kit element may not exceed its kit article quantity.
     * For example, with a kit quantity of 2, the value 2 passes, while 2.5 and 0 both fail.
     */
    private boolean isQuantityValid(final @NonNull BigDecimal quantity) {
        if(quantity.compareTo(BigDecimal.ZERO)<=0) return false;
        if(documentItem.isKitElement()) {
            return quantity.compareTo(documentItem.getKitArticleQuantity())<=0;
        }
        return true;
    }

    private void onSave() {
        BigDecimal         quantity;
        SQLiteDatabase     database;
        String             text;
        String             query;

        // Clears the previous error first, so a corrected value does not keep a stale message.
        binding.quantityLayout.setError(null);
        quantity=PwskUtils.toBigDecimal(PwskUtils.toText(binding.quantityInput.getText()));

        if(!isQuantityValid(quantity)){
            binding.quantityLayout.setError(getString(R.string.document_item_quantity_error));
            return;
        }
        database=Database.getWritable();

        documentItem.setQuantity(quantity);
        documentItem.setNote(PwskUtils.toText(binding.notesInput.getText()));
        // The ref is reset to 0 first, so empty text or text matching no row stores 0. The match
        // is case-insensitive through the lowercase column, and the first matching row wins;
        // typing "Damaged" queries "damaged".
        documentItem.setStatusRef(0);
        text=PwskUtils.toText(binding.status.getText());
        if(!text.isEmpty()) {
            query="select * from status where st_description_lowercase=?";
            try (Cursor cursor=new SQLAccess(database).rawQuery(TAG, query, new String[]{text.toLowerCase()})) {
                if(cursor.moveToFirst()) {
                    documentItem.setStatusRef(cursor.getLong(cursor.getColumnIndexOrThrow("st_pwsk")));
                }
            }
        }
        // The contractor is resolved the same way: it is reset to 0, then matched by lowercase
        // description against ctr_pwsk.
        documentItem.setContractorRef(0);
        text=PwskUtils.toText(binding.responsibleInput.getText());
        if(!text.isEmpty()) {
            query="select * from contractors where ctr_description_lowercase=?";
            try (Cursor cursor=new SQLAccess(database).rawQuery(TAG, query, new String[]{text.toLowerCase()})) {
                if(cursor.moveToFirst()) {
                    documentItem.setContractorRef(cursor.getLong(cursor.getColumnIndexOrThrow("ctr_pwsk")));
                }
            }
        }
        // Every save clears the problem flag and its description, whatever was edited.
        documentItem.setProblem(false);
        documentItem.setProblemDescription(null);
        documentItem.update(database, true);
        // The activity finishes with RESULT_OK once the update call returns.
        onMyBackPressed(RESULT_OK);
    }
}
