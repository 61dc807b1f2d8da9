/*
 * Builds document items from the articles selected by ContextArticleLocation's query for a
 * document, and binds one item to its list row view. buildAndCountDocumentItems walks the article
 * cursor and posts progress through a Handler. It expands tool kits into their member articles
 * when the variant enables kits, and passes each item to buildPreselectionItem, which inserts only
 * in strict mode 2; in other modes the items are only counted. buildItem fills a fresh
 * DocumentItemModel with references, quantity, flags, the current user and the current time. A
 * shared working item and two shared static lists are exposed to other classes.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.databinding.DocumentItemBinding;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleKitModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public final class ContextDocumentItems {

    private static final String TAG = ContextDocumentItems.class.getSimpleName();

    public static final List<List<DocumentItemModel>> targetDocumentItems = new ArrayList<>();

    public static final List<DocumentItemModel> insertedDocumentItems = new ArrayList<>();

    /**
     * Single shared working item returned by getDocumentItem; callers change it in place.
     */
    private static final DocumentItemModel documentItem = new DocumentItemModel();

    public static DocumentItemModel getDocumentItem() {
        return documentItem;
    }

    /**
     * In strict mode the result counts inserted items: each kit member not yet in the document and
     * each plain article. In other modes it counts one per plain article and one per article that
     * belongs to a kit, however many members that kit has.
     */
    public static int buildAndCountDocumentItems(SQLiteDatabase db,
        DocumentModel document, String errorMessage, Handler handler) throws Exception {
        // mode 2: items are preselected into the document
        final boolean isStrict = (ContextInventory.getInventory().getMode() == 2);
        int count = 0;
        String query = ContextArticleLocation.buildArticlesListByDocumentLocation(document);
        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, query, null)) {
            // progress starts at the row count and drops by one per article. A message with what
            // 1101 is sent only when the value before the decrement is a multiple of 20. For
            // example, with 45 rows, messages carry 39 and 19.
            int progress = cursor.getCount();
            if (cursor.moveToFirst()) {
                do {
                    ArticleDetailsModel articleDetails = new ArticleDetailsModel(cursor);
                    if ((handler != null) && (progress % 20 == 0))
                        handler.obtainMessage(1101, --progress).sendToTarget();
                    else
                        --progress;
                    // Kits are expanded only for variant "I", as decided by isToolKitActive.
                    if (ContextInventory.isToolKitActive()) {
                        // Selects every kit row that shares a kit reference with a kit containing
                        // this article, so all members of the article's kits are returned, joined
                        // with their details and headers.
                        try (Cursor kitCursor = new SQLAccess(db).rawQuery(TAG,
                            "select * from article_kits "
                            + "left join article_details on (ad_pwsk=ak_article_ref) "
                            + "left join article_headers on (ah_pwsk=ad_article_header) "
                            + "where ak_pwsk_ref in "
                            + " (select ak_pwsk_ref from article_kits "
                            + "     left join article_details on (ad_pwsk=ak_article_ref) "
                            + "     where ad_pwsk=?)",
                            new String[]{articleDetails.getPwskRefString()}
                        )) {
                            if (kitCursor.moveToFirst()) {
                                // Outside strict mode, an article belonging to any kit counts
                                // once; its members are walked, but nothing is inserted.
                                if (!isStrict) count++;
                                do {
                                    ArticleKitModel kit = new ArticleKitModel(kitCursor);
                                    SQLAccess sql = new SQLAccess(db);
                                    // Members already stored for this document and kit are
                                    // skipped. When a later article of the same kit comes up, its
                                    // already inserted members are neither inserted nor counted
                                    // again.
                                    if (sql.isQueryEmpty(
                                        "select * from document_items "
                                            + "where (doi_document=?) and (doi_article=?) and (doi_kit_ref=?)",
                                        new String[]{document.getPwskRefString(),
                                            Long.toString(kit.getArticlePwskRef()), kit.getPwskRefString()}
                                    )) {
                                        final ArticleDetailsModel kitItemArticle =
                                            new ArticleDetailsModel(kit.getArticlePwskRef());
                                        buildPreselectionItem(db, isStrict, document, kitItemArticle, kit, errorMessage);
                                        if (isStrict) count++;
                                    }
                                } while (kitCursor.moveToNext());
                            } else {
                                // An article with no kit rows is handled as a plain article.
                                buildPreselectionItem(db, isStrict, document, articleDetails, null, errorMessage);
                                count++;
                            }
                        }
                    } else {
                        buildPreselectionItem(db, isStrict, document, articleDetails, null, errorMessage);
                        count++;
                    }
                } while (cursor.moveToNext());
            }
        }
        return count;
    }

	/**
	 * Only in strict mode does this insert a not-found, permanent item; otherwise it does nothing.
	 * An insert result of -1 aborts the whole build with errorMessage.
	 */
	private static void buildPreselectionItem(
		SQLiteDatabase db,
		boolean isStrict,
		DocumentModel document,
		ArticleDetailsModel articleDetails,
		ArticleKitModel kit,
		String errorMessage
	) throws Exception {
        if (isStrict) {
            DocumentItemModel item = buildItem(document, articleDetails, kit, false, true);
            if (item.insert(db, true) == -1) {
                throw new Exception(errorMessage);
            }
        }
    }

    /**
     * Quantity is 1 when found and 0 otherwise. Kit fields are set only for a kit whose reference
     * is not null, and the kit name is read from a second ArticleKitModel built from that
     * reference.
     */
    public static DocumentItemModel buildItem(
        DocumentModel document, ArticleDetailsModel articleDetails,
        ArticleKitModel kit, boolean found, boolean permanent
    ) {
        DocumentItemModel item = new DocumentItemModel();
        item.setDocumentRef(document.getPwskRef());
        item.setArticleRef(articleDetails.getPwskRef());
        item.setQuantity(found ? BigDecimal.ONE : BigDecimal.ZERO);
        if (kit != null && !kit.isNullPwskRef()) {
            item.setKitRef(kit.getPwskRef());
            ArticleKitModel akm = new ArticleKitModel(kit.getPwskRef(), kit.getPwskRef());
            item.setKitName(akm.getDescription());
            item.setKitArticleQuantity(kit.getArticleQuantity());
        }
        item.setPermanent(permanent);
        item.setFound(found);
        item.setUserRef(ContextUser.getUser().getPwskRef());
        // The date is stored as the current time in epoch milliseconds.
        item.setDate(Calendar.getInstance().getTimeInMillis());
        return item;
    }

    public static void setupItemView(Context context, DocumentItemBinding view,
        DocumentItemModel item, ArticleHeaderModel articleHeader, ArticleDetailsModel articleDetails
    ) {
        // Nothing is bound when there is no view binding.
        if (view != null) {
            view.itemKitName.setVisibility(item.isKitElement() ? View.VISIBLE : View.GONE);
            // The kit label is set even when it is hidden, so a recycled row never keeps a
            // previous kit name.
            String kitName = "K("+item.getKitName()+")";
            view.itemKitName.setText(kitName);
            view.itemName.setText(articleHeader.getName());

            view.itemIndexSerial.setText(articleHeader.getIndex() + "/" + articleDetails.getSerialNumber());
            view.itemBarcode.setText(articleDetails.getBarcode());
            view.itemRfid.setText(articleDetails.getUhfCode());
            view.itemInventoryNo.setText(articleDetails.getInventoryNumber());

            // Quantity is blank for unique articles, for permanent items not yet found, and for
            // zero or negative quantities. Kit members show quantity over kit quantity, for
            // example "2/5".
            if (articleHeader.isUnique()) {
				view.itemQuantity.setText(null);
            } else if (item.isPermanent() && !item.isFound()) {
                view.itemQuantity.setText(null);
            } else if (item.getQuantity().compareTo(BigDecimal.ZERO) <= 0) {
                view.itemQuantity.setText(null);
            } else {
                if (item.isKitElement()) {
					String quantity = item.getQuantity().toPlainString()
							+ "/" + item.getKitArticleQuantity().toPlainString();
                    view.itemQuantity.setText(quantity);
				} else {
					view.itemQuantity.setText(item.getQuantity().toPlainString());
				}
            }

            // The location line appears only when the article's location differs from the
            // document's, and its name is resolved against the shared getDocument() document.
            if (ContextArticleLocation.isArticleLocationEqualDocumentLocation(articleHeader, articleDetails)) {
                view.itemLocation.setVisibility(View.GONE);
                view.itemLocation.setText(null);
            } else {
                view.itemLocation.setVisibility(View.VISIBLE);
                view.itemLocation.setText(ContextArticleLocation.getArticleLocationName(context,
                    ContextDocument.getDocument(), articleDetails));
            }

            // The problem text is set whether or not the problem line is visible.
            view.itemProblem.setVisibility(item.isProblem() ? View.VISIBLE : View.GONE);
            view.itemProblem.setText(item.getProblemDescription());
        }
    }


}
