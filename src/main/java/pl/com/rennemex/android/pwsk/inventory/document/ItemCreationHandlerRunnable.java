/*
 * Records one scan of an article against a document on a background thread, inserting or updating
 * document items in the writable database and reporting each outcome to the handler as a numeric
 * message code. When documentItems is empty, run() first inserts items for the article. For a
 * unique article in tool-kit mode this inserts the whole kit. Then, if any items exist, it either
 * marks the unique article found or picks which non-unique item gets one more unit. Every inserted
 * item is also appended to the shared ContextDocumentItems.insertedDocumentItems list. Any
 * exception inside run() ends in message 1256 rather than propagating.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.ContextDocumentItems;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleKitModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public class ItemCreationHandlerRunnable extends PwskHandlerRunnable {

    private final String TAG = ItemCreationHandlerRunnable.class.getSimpleName();
    /**
     * Items for the scanned article that run() works on. Only the constructor clears it, so items
     * added by one run() are still there for the next. getDocumentItems() returns this same list,
     * so a caller can fill it, and a non-empty list makes run() skip the insertion step.
     */
    private final List<DocumentItemModel> documentItems = new ArrayList<>();
    public final SQLiteDatabase database;
    private ArticleDetailsModel article;
    private final DocumentModel document;

    public ItemCreationHandlerRunnable(
            Handler handler,
            DocumentModel document,
            ArticleDetailsModel article)
    {
        super(handler);
        documentItems.clear();
        // Obtained once at construction; every query, insert and update in run() goes through this
        // connection.
        this.database = Database.getWritable();
        this.document = document;
        this.article = article;
    }

    public DocumentModel getDocument() {
        return this.document;
    }

    public void setArticle(ArticleDetailsModel article) {
        this.article = article;
    }

    public ArticleDetailsModel getArticle() {
        return this.article;
    }

    public List<DocumentItemModel> getDocumentItems() { return this.documentItems; }

    @Override
    public void run() {
        super.run();
        // Set only where the scanned article's own item is inserted on its own, never in the kit
        // loop. It keeps message 1257 from being sent for a scan that just created the item.
        boolean inserted = false;
        try {
            ArticleHeaderModel articleHeader = new ArticleHeaderModel(article.getHeaderPwskRef());
            PwskTracer.report(TAG + ": article UHF: " + article.getUhfCode());
            PwskTracer.report(TAG + ": documentItems size init=" + documentItems.size());
            // Insertion happens only when no items were supplied; a prefilled list goes straight
            // to the found or increment logic below.
            if(documentItems.isEmpty()) {
                if(articleHeader.isUnique() && ContextInventory.isToolKitActive()) {
                    // The subquery finds every kit whose rows reference this article's details
                    // record. The outer query then returns all members of those kits with their
                    // details and headers, so one scan yields a row per kit member, the scanned
                    // article included.
                    String queryString = "select" +
                            " * from" +
                            " article_kits" +
                            " left join" +
                            " article_details on (ad_pwsk=ak_article_ref)" +
                            " left join" +
                            " article_headers on (ah_pwsk=ad_article_header)" +
                            " where" +
                            " ak_pwsk_ref in " +
                            " (select ak_pwsk_ref from article_kits" +
                            "     left join article_details on (ad_pwsk=ak_article_ref)" +
                            "     where ad_pwsk=?)";
                    try (
                            var articleKitsCursor = new SQLAccess(database).rawQuery(TAG, queryString, new String[]{
                                article.getPwskRefString()
                            }))
                    {

                        if(articleKitsCursor.moveToFirst()) {
                            PwskTracer.report(TAG + ": The UNIQUE Article belongs to Tool Kits");
                            do {
                                var kitArticle = new ArticleDetailsModel(articleKitsCursor);
                                // Kit members outside the inventory branches are neither inserted
                                // nor reported.
                                if(ContextArticleLocation.isArticleLocationInInventoryBranches(kitArticle)) {
                                    var documentItem = ContextDocumentItems.buildItem(
                                            getDocument(), kitArticle,
                                            new ArticleKitModel(articleKitsCursor),  false, false);
                                    // A failed insert becomes a generic exception, caught below as
                                    // 1256. Items inserted earlier in this loop stay in
                                    // insertedDocumentItems and have already been reported.
                                    if (documentItem.insert(database, true) == -1) {
                                        throw new Exception("");
                                    }
                                    ContextDocumentItems.insertedDocumentItems.add(documentItem);
                                    // Only the scanned article's own kit row goes into
                                    // documentItems, so the unique branch below marks just that
                                    // item found.
                                    if (article.getPwskRef() == kitArticle.getPwskRef()) {
                                        documentItems.add(documentItem);
                                    }
                                    this.sendMessage(1274, documentItem);
                                }
                            } while (articleKitsCursor.moveToNext());
                        } else {
                            PwskTracer.report(TAG + ": The UNIQUE Article does not belong to Tool Kits");
                            var documentItem = ContextDocumentItems.buildItem(
                                    getDocument(), article,  null, true, false);
                            if (documentItem.insert(database, true) == -1) {
                                throw new Exception("");
                            }
                            ContextDocumentItems.insertedDocumentItems.add(documentItem);
                            inserted = true;
                            documentItems.add(documentItem);
                        }
                    }
                } else {
                    var documentItem = ContextDocumentItems.buildItem(
                            getDocument(), article, null, true, false);
                    if(!articleHeader.isUnique()) {
                        // A new non-unique item starts at zero. When it is the only candidate, the
                        // increment in the non-unique branch below takes a first scan to quantity
                        // 1.
                        documentItem.setQuantity(BigDecimal.ZERO);
                    }
                    if (documentItem.insert(database, true) == -1) {
                        throw new Exception("");
                    }
                    ContextDocumentItems.insertedDocumentItems.add(documentItem);
                    inserted = true;
                    documentItems.add(documentItem);
                }
            }
            if(!documentItems.isEmpty()) {
                // For a unique article, only items whose article matches the scan are touched. An
                // already found item is left as it is and sets itemFound; otherwise its quantity
                // becomes exactly 1 and it is stamped with the current user and time.
                if(articleHeader.isUnique()) {
                    boolean itemFound = false;
                    for (var documentItem : documentItems) {
                        if (documentItem.getArticleRef() == article.getPwskRef()) {
                            if (documentItem.isFound()) {
                                PwskTracer.report(TAG + ": article already found=" + article.getPwskRef());
                                itemFound = true;
                            } else {
                                PwskTracer.report(TAG + ": article just found=" + article.getPwskRef());
                                documentItem.setQuantity(BigDecimal.ONE);
                                documentItem.setFound(true);
                                documentItem.setEditUserRef(ContextUser.getUser().getPwskRef());
                                documentItem.setLastDate(Calendar.getInstance().getTimeInMillis());

                                // An update that changes no rows aborts the run with message 1256.
                                if (documentItem.update(database, true) == 0) {
                                    throw new Exception("");
                                }
                            }
                            this.sendMessage(1274, documentItem);
                        }
                    }
                    // Sent for a repeat scan of a unique item that was already found, when nothing
                    // was inserted in this run.
                    if(itemFound && !inserted) {
                        this.sendMessage(1257);
                    }
                } else {
                    var items = new ArrayList<DocumentItemModel>();
                    // a new item is added only when every existing item belongs to a kit
                    var addNewItem = true;
                    // Candidates are non-kit items and kit items still below their kit article
                    // quantity. For example, a kit item at 2 with a kit quantity of 3 qualifies,
                    // and at 3 it does not.
                    for (var documentItem : documentItems) {
                        if(!(documentItem.getKitRef() != 0L && addNewItem)) {
                            addNewItem = false;
                        }
                        if(documentItem.getKitRef() == 0L ||
                                (documentItem.getQuantity().compareTo(documentItem.getKitArticleQuantity())) < 0) {
                            items.add(documentItem);
                        }
                    }
                    if(addNewItem) {
                        var documentItem = ContextDocumentItems.buildItem(getDocument(), article, null, false, false);
                        if (documentItem.insert(database,  true) == -1) {
                            throw new Exception("");
                        }
                        ContextDocumentItems.insertedDocumentItems.add(documentItem);
                        items.add(documentItem);
                    }
                    // With exactly one candidate the unit is added automatically. With none or
                    // several, the whole candidate array, possibly empty, goes out as 1273 so the
                    // choice is made elsewhere.
                    if(items.size() == 1) {
                        var documentItem = items.get(0);
                        documentItem.setQuantity(documentItem.getQuantity().add(BigDecimal.ONE));
                        documentItem.setFound(true);
                        documentItem.setEditUserRef(ContextUser.getUser().getPwskRef());
                        documentItem.setLastDate(Calendar.getInstance().getTimeInMillis());

                        if (documentItem.update(database, true) == 0) {
                            throw new Exception("");
                        }
                        this.sendMessage(1274, documentItem);
                    } else {
                        this.sendMessage(1273,
                                items.toArray(new DocumentItemModel[0]));
                    }
                }
            } else {
                // Reached when nothing could be inserted, for example when every kit row found lay
                // outside the inventory branches.
                this.sendMessage(1272);
            }
            // Skipped whenever a step throws. run() itself neither begins nor ends a transaction
            // on this connection.
            database.setTransactionSuccessful();
        } catch (Exception ignored) {
            this.sendMessage(1256);
        }
    }
}
