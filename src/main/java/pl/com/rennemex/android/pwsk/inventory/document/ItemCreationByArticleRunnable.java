/*
 * Looks up the items already recorded on the given document for the given article and adds each
 * one to the inherited item list. It then hands control to the base class run, which creates or
 * selects records from that list. Without an article or with a null article reference, a skip
 * message is sent and no query runs.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public final class ItemCreationByArticleRunnable extends ItemCreationRunnable {
	private final String TAG = ItemCreationByArticleRunnable.class.getSimpleName();
	
	public ItemCreationByArticleRunnable(Handler handler, DocumentModel document, ArticleDetailsModel article) {
		super(handler, document, article);
	}
	
	@Override
	public void run() {
		if (getArticle() == null || getArticle().isNullPwskRef() == true) {
			this.sendMessage(ItemContext.itemCheckerSkip);
			return;
		}
		
		// Items are matched by article reference and by document reference, and the joins add the
		// article columns to each item row.
		final String query = "select * from document_items left join article_details on (ad_pwsk=doi_article) left join article_headers on (ah_pwsk=ad_article_header) where (ad_pwsk=?) and (doi_document=?)";
		final String tab[] = {getArticle().getPwskRefString(), getDocument().getPwskRefString()};
		final SQLiteDatabase database = Database.getInstance().getReadableDatabase();
		Cursor cursor = null;
		
		try {
			cursor = database.rawQuery(query, tab);
			
			// Each matching row becomes one item. If there are no rows, the list stays empty, and
			// the base run then inserts a new record.
			if (cursor != null && cursor.moveToFirst() == true) {
				do {
					final DocumentItemModel it = new DocumentItemModel(cursor);
					
					getDocumentItems().add(it);
				} while (cursor.moveToNext() == true);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		// The base run reads the list collected above and the article passed to the constructor.
		super.run();
	}
}
