package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.Cursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemAndArticleModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

/**
 * Run in separate thread and create document items by adding article with given code
 */
public final class ItemCreationByCodeHandlerRunnable extends ItemCreationHandlerRunnable {

    private final String TAG = "ItemCreationByCodeHandlerRunnable";

    private final List<DocumentItemAndArticleModel> snapshotList;
    private final boolean isBarcode;
    private final String code;

    public ItemCreationByCodeHandlerRunnable(Handler handler, DocumentModel document, List<DocumentItemAndArticleModel> itemsSnapshotList, boolean isBarcode, String code) {
        super(handler, document, null);
        // A copy is kept, so later changes to the caller's list do not affect this run.
        this.snapshotList = new ArrayList<>(itemsSnapshotList);
        this.isBarcode = isBarcode;
        this.code = code;
    }

    @Override
    public void run() {
        // An empty or null code sends 1272 and opens no transaction.
        if (code == null || code.isEmpty()) {
            sendMessage(1272);
        } else {
            long articleBranchPwskRef = 0;

            database.beginTransaction();
            PwskTracer.report(TAG + ": " + code);
            try {

                /*
                Firstly let's add all items and article from the snapshot collection, if the collection isn't empty
                 */
                for (DocumentItemAndArticleModel documentItemModel : snapshotList) {
                    ArticleDetailsModel article = documentItemModel.getArticle().getDetails();
                    // Matches barcode or UHF code case-insensitively, whatever isBarcode says.
                    // Every matching entry is added, and the article of the last match wins.
                    if (article.getBarcode().equalsIgnoreCase(code) || article.getUhfCode().equalsIgnoreCase(code)) {
                        // The document item is copied, so the new item is separate from the snapshot one
                        setArticle(article);
                        DocumentItemModel documentItem = new DocumentItemModel();
                        documentItem.copyFields(documentItemModel.getDocumentItem());
                        getDocumentItems().add(documentItem);
                    }
                }

                /*
                If document items list is still empty, look for the item of this document in the database according to the UHF code.
                 */
                if (getDocumentItems().isEmpty() && !isBarcode) {
                    String query = "select * from document_items " +
                            "left join article_details on (ad_pwsk=doi_article) " +
                            "left join article_headers on (ah_pwsk=ad_article_header) " +
                            "where (doi_document=?) and (ad_uhf_code=?)";

                    // Only the parameter is uppercased here, so stored UHF codes match only if
                    // they are uppercase too.
                    String[] parameters = new String[]{ContextDocument.getDocument().getPwskRefString(), code.toUpperCase()};
                    try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, query, parameters)) {
                        // Only the first matching row is used.
                        if (cursor.moveToFirst()) {
                            ArticleDetailsModel article = new ArticleDetailsModel(cursor);
                            setArticle(article);
                            DocumentItemModel documentItem = new DocumentItemModel(cursor);
                            getDocumentItems().add(documentItem);
                        }
                    }
                }

                /*
                And still empty? Nothing in snapshot list and nothing in database.
                We have to create totally new item, but first we have to find article details according to the code.
                 */
                if (getDocumentItems().isEmpty()) {
                    // Both sides are uppercased, so this lookup ignores case. Only the first row
                    // is used.
                    String query = isBarcode ? "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where upper(ad_barcode)=?" :
                            "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where upper(ad_uhf_code)=?";
                    String[] parameters = new String[]{code.toUpperCase()};
                    try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, query, parameters)) {
                        if (cursor.moveToFirst()) {
                            // the article is used only if its location belongs to the inventory branches
                            ArticleDetailsModel article = new ArticleDetailsModel(cursor);
                            // The branch is recorded even if the article is rejected, so the
                            // failure message can say where it was found.
                            articleBranchPwskRef = article.getBranchPwskRef();
                            if (ContextArticleLocation.isArticleLocationInInventoryBranches(article)) {
                                setArticle(article);
                            }
                        }
                    }
                }

                // Plain 1258 means no article was found, or the rejected article had branch ref 0.
                // 1258 with a branch ref means it exists outside the inventory branches.
                if (getArticle() == null || getArticle().isNullPwskRef()) {
                    // we weren't able to find any article
                    if (articleBranchPwskRef == 0) {
                        sendMessage(1258);
                    } else {
                        // article hasn't been found in this inventory branch, but it was in another one
                        sendMessage(1258, articleBranchPwskRef);
                    }
                } else {
                    // The base run is reached only with a valid article and inside the open
                    // transaction.
                    super.run();
                }

            } catch (Exception e) {
                sendMessage(1276, PwskUtils.getExceptionMessage(e));
            } finally {
                // Always ends the transaction. No completion message is sent from this class.
                database.endTransaction();
            }
        }
    }

}
