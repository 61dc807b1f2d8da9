/*
 * Collects on a background thread the existing items of one document that refer to one article,
 * then hands over to the item-creation logic in the superclass. All work runs inside a transaction
 * on the inherited database, which is ended in finally. The handler receives 1272 when no article
 * is given, progress 1301 while rows are read, 1276 with the error text on any exception, and 1275
 * at the end of every run.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.Cursor;
import android.os.Handler;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

/**
 * Run in separate thread and create document items by adding article
 */
public final class ItemCreationByArticleHandlerRunnable extends ItemCreationHandlerRunnable {

    /**
     * Tag passed with each query to SQLAccess.
     */
    private final String TAG = "ItemCreationByArticleHandlerRunnable";

    public ItemCreationByArticleHandlerRunnable(Handler handler, DocumentModel document, ArticleDetailsModel article) {
        super(handler, document, article);
    }

    @Override
    public void run() {
        // Begun before the checks so the finally block can always end it, including on the 1272
        // path.
        database.beginTransaction();
        try {
            if (getArticle() == null || getArticle().isNullPwskRef()) {
                sendMessage(1272);
            } else {
                String query = "select * from document_items " +
                        "left join article_details on (ad_pwsk=doi_article) " +
                        "left join article_headers on (ah_pwsk=ad_article_header) " +
                        "where (ad_pwsk=?) and (doi_document=?)";

                String[] parameters = new String[]{getArticle().getPwskRefString(), getDocument().getPwskRefString()};
                // Read through the readable database returned by Database.getReadable rather than
                // the transaction's database field.
                try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, query, parameters)) {
                    int count = cursor.getCount();
                    if (cursor.moveToFirst()) {
                        do {
                            // progress notification with the number of rows still to read
                            if (count % 20 == 0) {
                                // Example with 45 rows: count is 40 at the sixth row and 20 at the
                                // twenty-sixth, so 39 and then 19 are sent.
                                sendMessage(1301, count - 1);
                            }
                            --count;

                            DocumentItemModel documentItem = new DocumentItemModel(cursor);
                            getDocumentItems().add(documentItem);
                        } while (cursor.moveToNext());
                    }
                }

                // Runs only after the existing items have been added to getDocumentItems.
                super.run();
            }
        } catch (Exception e) {
            sendMessage(1276, PwskUtils.getExceptionMessage(e));
        } finally {
            database.endTransaction();

            // Sent even after 1272 or 1276, so the receiver can treat it as the end of every run.
            sendMessage(1275);
        }
    }
}
