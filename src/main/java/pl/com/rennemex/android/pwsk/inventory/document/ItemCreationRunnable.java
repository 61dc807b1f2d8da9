/*
 * Shared last step of item creation. Subclasses fill the article and the documentItems list before
 * calling run. When the list is empty, run inserts the missing records inside one write
 * transaction. It then chooses which items to offer and posts them with the itemCheckerItemsList
 * message. Every inserted record is also appended to the static ItemContext.insertedModels list.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleKitModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public class ItemCreationRunnable extends PwskHandlerRunnable {
	private final String TAG = ItemCreationRunnable.class.getSimpleName();
	
	private final DocumentModel document;
	
	private ArticleDetailsModel article;
	
	/**
	 * documentItems holds the existing items found by subclasses plus the records inserted here,
	 * and targetDocumentItems holds what is finally posted.
	 */
	private final List<DocumentItemModel> documentItems = new ArrayList<>();
	private final List<DocumentItemModel> targetDocumentItems = new ArrayList<>();
	
	public ItemCreationRunnable(final Handler handler, final DocumentModel document, final ArticleDetailsModel article) {
		super(handler);
		
		this.document = document;
		this.article = article;
		
		documentItems.clear();
	}
	
	public DocumentModel getDocument() {
		return document;
	}
	
	public void setArticle(final ArticleDetailsModel article) {
		this.article = article;
	}
	
	public ArticleDetailsModel getArticle() {
		return this.article;
	}
	
	public List<DocumentItemModel> getDocumentItems() {
		return this.documentItems;
	}
	
	@Override
	public void run() {
		super.run();
		
		// The article may still be missing after a subclass lookup, for example when a code found
		// nothing.
		if (getArticle() == null || getArticle().isNullPwskRef() == true) {
			this.sendMessage(ItemContext.itemCheckerSkip);
			return;
		}
		
		// The header's unique flag chooses between per-piece kit records and a counted, non-unique
		// record.
		final ArticleHeaderModel articleHeaderModel = new ArticleHeaderModel(article.getHeaderPwskRef());
		final SQLiteDatabase database = Database.getInstance().getWritableDatabase();
		
		// All inserts share this transaction. setTransactionSuccessful is reached only when no
		// exception was thrown, so a failed insert also discards the records inserted earlier in
		// the same run.
		database.beginTransaction();
		
		try {
			// New records are created only when no item for this article is already on the
			// document.
			if (documentItems.size() == 0) {
				// For a unique article with tool kits active, the query returns every article of
				// each kit that contains this article, so the whole kit is entered at once. Each
				// entry is not found and has quantity zero.
				if (articleHeaderModel.isUnique() == true && ContextInventory.isToolKitActive() == true) {
					final String query = "select * from article_kits left join article_details on (ad_pwsk=ak_article_ref) left join article_headers on (ah_pwsk=ad_article_header) where ak_pwsk_ref in "
							+ " (select ak_pwsk_ref from article_kits     left join article_details on (ad_pwsk=ak_article_ref)     where ad_pwsk=?)";
					final String args[] = {article.getPwskRefString()};
					
					try (final Cursor cursor = database.rawQuery(query, args)) {
						if (cursor != null && cursor.moveToFirst() == true) {
							do {
								final ArticleDetailsModel articleModel = new ArticleDetailsModel(cursor);
								
								// Kit members outside the inventory branches are skipped.
								if (ContextInventory.isInTheListOfBranches(articleModel) == true) {
									final DocumentItemModel modelRecord = ItemContext.buildDocumentItem(getDocument(), articleModel, new ArticleKitModel(cursor), false, false);
									
									if (modelRecord.insert(database, true) == -1) {
										this.sendMessage(ItemContext.itemInsertFailure);
										// The empty message makes the itemCheckerFailure sent by
										// the catch carry an empty text, after itemInsertFailure.
										throw new Exception("");
									}
									else {
										ItemContext.insertedModels.add(modelRecord);
									}
									
									// Only the record for the scanned article goes into
									// documentItems. The other kit members are inserted and
									// tracked only in insertedModels.
									if (article.getPwskRef() == articleModel.getPwskRef()) {
										documentItems.add(modelRecord);
									}
								}
							} while (cursor.moveToNext() == true);
						}
						else {
							// The article belongs to no kit, so a single record is created that is
							// already found with quantity one.
							final DocumentItemModel modelRecord = ItemContext.buildDocumentItem(getDocument(), article, null, true, false);
							
							if (modelRecord.insert(database, true) == -1) {
								this.sendMessage(ItemContext.itemInsertFailure);
								throw new Exception("");
							}
							else {
								ItemContext.insertedModels.add(modelRecord);
							}
							
							documentItems.add(modelRecord);
						}
					}
				}
				else {
					final DocumentItemModel modelRecord = ItemContext.buildDocumentItem(getDocument(), article, null, true, false);
					
					// A non-unique article keeps found set to true but starts at quantity zero.
					if (articleHeaderModel.isUnique() == false) {
						modelRecord.setQuantity(BigDecimal.ZERO);
					}
					if (modelRecord.insert(database, true) == -1) {
						this.sendMessage(ItemContext.itemInsertFailure);
						throw new Exception("");
					}
					else {
						ItemContext.insertedModels.add(modelRecord);
					}
					
					documentItems.add(modelRecord);
				}
			}
			
			if (documentItems.size() > 0) {
				for (final DocumentItemModel item : documentItems) {
					// An item is offered if the header is unique, if it lies outside any kit (kit
					// reference 0), or if its quantity is still below the kit's article quantity.
					// For example, with a kit quantity of 3, an item at 2 is kept and an item at 3
					// is dropped.
					if (articleHeaderModel.isUnique() == true || item.getKitRef() == 0 || item.getQuantity().compareTo(item.getKitArticleQuantity()) < 0) {
						targetDocumentItems.add(item);
					}
				}
				
				// Non-unique articles always get a record outside any kit among the targets, so
				// that quantity beyond a kit's share has a row to go to.
				if (articleHeaderModel.isUnique() == false) {
					final DocumentItemModel modelRecord = ItemContext.buildDocumentItem(getDocument(), article, null, false, false);
					// A new record outside of any kit is added only when no such record is listed yet
					DocumentItemModel foundRecord = modelRecord;
					
					for (final DocumentItemModel item : targetDocumentItems) {
						if (item.getKitRef() == 0) {
							foundRecord = null;
							break;
						}
					}
					
					if (foundRecord != null) {
						if (foundRecord.insert(database, true) == -1) {
							this.sendMessage(ItemContext.itemInsertFailure);
							throw new Exception("");
						}
						else {
							ItemContext.insertedModels.add(foundRecord);
						}
						
						targetDocumentItems.add(foundRecord);
					}
				}
			}
			
			database.setTransactionSuccessful();
		}
		catch (final Exception e) {
			this.sendMessage(ItemContext.itemCheckerFailure, e.getMessage());
		}
		finally {
			database.endTransaction();
		}
		
		// Posted after the transaction has ended, also after a failure message was sent. The array
		// holds the target items.
		this.sendMessage(ItemContext.itemCheckerItemsList, targetDocumentItems.toArray());
	}
}
