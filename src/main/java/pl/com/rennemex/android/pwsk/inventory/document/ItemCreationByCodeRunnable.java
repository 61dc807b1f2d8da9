/*
 * Resolves a scanned code, matched against both the UHF code and the barcode columns, to an
 * article and then hands over to the base class run. It first searches the items already on the
 * document. Only if none match does it search the article table itself, and an article outside the
 * inventory branches is dropped there. An empty code sends a skip message, and a code that yields
 * no usable article sends itemExistenceFailure.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public final class ItemCreationByCodeRunnable extends ItemCreationRunnable {
	private final String TAG = ItemCreationByCodeRunnable.class.getSimpleName();
	
	private final String code;
	
	public ItemCreationByCodeRunnable(Handler handler, DocumentModel document, final String code) {
		super(handler, document, null);
		
		this.code = code;
	}
	
	@Override
	public void run() {
		if (this.code == null || code.isEmpty() == true) {
			this.sendMessage(ItemContext.itemCheckerSkip);
			return;
		}
		
		// The same code fills both placeholders, so a row matches through either column.
		final String query = "select * from document_items left join article_details on (ad_pwsk=doi_article) left join article_headers on (ah_pwsk=ad_article_header) where ((ad_uhf_code=?) or (ad_barcode=?)) and (doi_document=?)";
		final String tab[] = {this.code, this.code, getDocument().getPwskRefString()};
		final SQLiteDatabase database = Database.getInstance().getReadableDatabase();
		Cursor cursor = null;
		
		try {
			cursor = database.rawQuery(query, tab);
			
			if (cursor != null && cursor.moveToFirst() == true) {
				do {
					// The article is reset on every row, so when several items match, the article
					// from the last row is the one kept.
					setArticle(new ArticleDetailsModel(cursor));
					getDocumentItems().add(new DocumentItemModel(cursor));
				} while (cursor.moveToNext() == true);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		// Reached only when the document has no item for this code, so the code is looked up among
		// all articles instead.
		if (getDocumentItems().isEmpty() == true) {
			final String queryArticle = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) where (ad_uhf_code=?) or (ad_barcode=?)";
			final String tabArticle[] = {this.code, this.code};
			
			cursor = database.rawQuery(queryArticle, tabArticle);
			
			// Only the first matching article is used.
			if (cursor != null && cursor.moveToFirst() == true) {
				setArticle(new ArticleDetailsModel(cursor));
				
				// Clearing the article makes an article outside the inventory branches fail the
				// check below, so it is reported as missing rather than created.
				if (ContextInventory.isInTheListOfBranches(getArticle()) == false) {
					setArticle(null);
				}
			}
			
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		if (getArticle() == null || getArticle().isNullPwskRef() == true) {
			this.sendMessage(ItemContext.itemExistenceFailure);
			return;
		}
		
		super.run();
	}
}
