package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleKitModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

/**
 * Static holder for the current document item, the shared lists and the message codes used by the
 * item runnables. All state is static, so it is shared by every caller in the process.
 */
public final class ItemContext {
	private static final String TAG = ItemContext.class.getSimpleName();
	
	/**
	 * Codes passed to sendMessage by the item runnables. Keep every value distinct so a receiver
	 * can tell the messages apart.
	 */
	public final static int actionOnAdapterProgress = 2510;
	public final static int actionOnAdapterRefresh = 2511;
	public final static int actionOnDone = 2520;
	public final static int actionOnFailure = 2529;
	public final static int articleSelectionError = 2528;
	public final static int itemInsertFailure = 2530;
	public final static int itemUpdateFailure = 2531;
	public final static int itemDeleteFailure = 2532;
	public final static int itemExistenceFailure = 2533;
	public final static int itemTransferDone = 2540;
	public final static int itemTransferFailure = 2541;
	public final static int itemCheckerFailure = 2550;
	public final static int itemCheckerItemsList = 2551;
	public final static int itemCheckerFinished = 2552;
	public final static int itemCheckerDone = 2553;
	public final static int itemCheckerSkip = 2554;

	public final static List<List<DocumentItemModel>> models = new ArrayList<>();
	/**
	 * ItemCreationRunnable appends each record it inserts here. clear() does not empty this list.
	 */
	public final static List<DocumentItemModel> insertedModels = new ArrayList<>();
	/**
	 * The single instance returned by getDocumentItem. clear() resets it in place, so references
	 * already handed out stay the same object.
	 */
	final static DocumentItemModel documentItem = new DocumentItemModel();
	
	public static DocumentItemModel getDocumentItem() {
		return documentItem;
	}
	
	/**
	 * Clears the context of item.
	 */
	public static void clear() {
		documentItem.clear();
	}
	
	/**
	 * Returns the number of all inventory items related to the current document.
	 *
	 * @return Number of items, 0 if none are found.
	 */
	public static int getItemsCount() {
		// Counts rows for the document held by ContextDocument, so a current document must be set
		// before calling.
		return getItemsCount(ContextDocument.getDocument().getPwskRefString());
	}
	
	/**
	 * Returns the number of all inventory items for the given document.
	 *
	 * @param documentPwsk A pwsk reference of the document.
	 *
	 * @return Number of items, 0 if none are found.
	 */
	public static int getItemsCount(final String documentPwsk) {
		int itemsCount = 0;
		Cursor cursor = null;
		
		try {
			final String query = "select * from document_items where doi_document=?";
			final String tab[] = {documentPwsk};
			final SQLiteDatabase database = Database.getInstance().getReadableDatabase();
			cursor = database.rawQuery(query, tab);
			
			// An empty result leaves moveToFirst false and the count at 0. The count is of item
			// rows, not of their quantities.
			if (cursor != null && cursor.moveToFirst()) {
				itemsCount = cursor.getCount();
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return itemsCount;
	}
	
	public interface OnUpdatePermanentItems {
		public void onProgress(final String articleName);
	}
	
	/**
	 * Amends the document of items in the given database with permanent records for all inventory
	 * articles whose location matches the given document. This method only works when the
	 * inventory is in mode 2.
	 *
	 * @param database An instance of an open database.
	 * @param document An instance of the document where items are going to be listed.
	 * @param listener A listener which is called during the process of building items list.
	 * @param title A text which is used in throwing exceptions.
	 *
	 * @return Number of items inserted
	 *
	 * @throws Exception which should be used to send an exception message.
	 */
	public static int buildDocumentItemsPermanentList(final SQLiteDatabase database, final DocumentModel document, final OnUpdatePermanentItems listener, final String title) throws Exception {
		int itemsInserted = 0;
		
		// In any mode other than 2 no query runs and 0 is returned.
		if (ContextInventory.getInventory().getMode() == 2) {
			final String articleQuery = ContextInventory.getInventoryArticleSqlSelection();
			Cursor mainCursor = null, kitCursor = null;
			
			try {
				mainCursor = database.rawQuery(articleQuery, null);
				// The document's location is built once and then compared with every location of
				// every article.
				final JSONObject documentArticleLocation = ContextArticleLocation.buildDocumentItemLocation(document, null);
				
				if (mainCursor != null && mainCursor.moveToFirst()) {
					do {
						// The header model is only built when there is a listener to report
						// progress to.
						if (listener != null) {
							final ArticleHeaderModel articleHeader = new ArticleHeaderModel(mainCursor);
							listener.onProgress(articleHeader.getName());
						}
						
						final ArticleDetailsModel articleDetails = new ArticleDetailsModel(mainCursor);
						final String documentPwskStr = document.getPwskRefString();
						final String articlePwskStr = articleDetails.getPwskRefString();
						final JSONArray articleLocations = articleDetails.getLocation();
						final int arrayLocationsSize = articleLocations.length();
						
						// An article may list several locations. Each matching one is checked
						// separately, keyed by its kit id.
						for (int ii = 0 ; ii < arrayLocationsSize ; ++ii) {
							final JSONObject articleLocationObject = articleLocations.getJSONObject(ii);
							
							if (ContextArticleLocation.isDocumentArticleLocationsEqual(documentArticleLocation,  articleLocationObject, true)) {
								final String query = "select * from document_items where (doi_document=?) and (doi_article=?) and (doi_kit_ref=?)";
								// A location without KOMPLET_NARZPRZ_PK yields "0", which is
								// treated below as "not in a kit".
								final String kitId = Long.toString(articleLocationObject.optLong("KOMPLET_NARZPRZ_PK", 0));
								final String tab[] = {documentPwskStr, articlePwskStr, kitId};
								
								// A row with the same document, article and kit already exists, so
								// nothing is inserted. Running the build twice therefore adds no
								// duplicates.
								if (Database.isEmpty(query, tab) == true) {
									final boolean itemFacts = true;
									
									// With kits active and a real kit id, every member of each kit
									// that contains the article is inserted. Each member is
									// checked for existence by its own article and kit reference.
									if (ContextInventory.isToolKitActive() && kitId.equalsIgnoreCase("0") == false) {
										final String queryKits = "select * from article_kits left join article_details on (ad_pwsk=ak_article_ref) left join article_headers on (ah_pwsk=ad_article_header) where ak_pwsk_ref in "
												+ " (select ak_pwsk_ref from article_kits     left join article_details on (ad_pwsk=ak_article_ref)     where ad_pwsk=?)";
										final String argsKits[] = {articlePwskStr};
										
										kitCursor = database.rawQuery(queryKits, argsKits);
										
										if (kitCursor != null && kitCursor.moveToFirst()) {
											do {
												final ArticleKitModel articleKit = new ArticleKitModel(kitCursor);
												final String pwskRef = Long.toString(articleKit.getArticlePwskRef());
												final String kitRef = articleKit.getPwskRefString();
												final String kitFinder[] = {documentPwskStr, pwskRef, kitRef};
												
												if (Database.isEmpty(query, kitFinder) == true) {
													final DocumentItemModel documentItem = buildDocumentItem(document, new ArticleDetailsModel(articleKit.getArticlePwskRef()), articleKit, false, itemFacts);
													
													// Any insert returning -1 aborts the whole build
													// with an exception, and the count is not returned.
													if (documentItem.insert(database, true) == -1) {
														throw new Exception(TAG);
													}
													
													++itemsInserted;
												}
											} while (kitCursor.moveToNext() == true);
										}
										
										// Closed inside the loop, so the next kit query does not
										// leave the previous cursor open. The finally block covers
										// the exception path.
										if (kitCursor != null) {
											kitCursor.close();
											kitCursor = null;
										}
									}
									else {
										// An article outside any kit gets one permanent item with
										// quantity zero that is not marked found.
										final DocumentItemModel documentItem = buildDocumentItem(document, articleDetails, null, false, itemFacts);
										
										if (documentItem.insert(database, true) == -1) {
											throw new Exception(title);
										}
										
										++itemsInserted;
									}
								}
							}
						}
					} while (mainCursor.moveToNext() == true);
				}
			}
			finally {
				if (kitCursor != null) {
					kitCursor.close();
					kitCursor = null;
				}
				if (mainCursor != null) {
					mainCursor.close();
					mainCursor = null;
				}
			}
		}
		
		return itemsInserted;
	}
	
	/**
	 * Builds an instance of the document item based on the given parameters.
	 *
	 * @param document An instance of a document to be added to the new item.
	 * @param articleDetails An instance of an article details to be added to the new item.
	 * @param articleKit An optional kit the article belongs to, may be null.
	 * @param itemsCounter Whether the item is marked as found with a quantity of one.
	 * @param itemFacts Whether the item is permanent.
	 *
	 * @return An instance of the document item.
	 *
	 * @see DocumentItemModel
	 * @see DocumentModel
	 * @see ArticleDetailsModel
	 * @see ArticleKitModel
	 */
	public static DocumentItemModel buildDocumentItem(final DocumentModel document, final ArticleDetailsModel articleDetails, final ArticleKitModel articleKit, boolean itemsCounter, final boolean itemFacts) {
		// Creating item structure
		final DocumentItemModel documentItem = new DocumentItemModel();
		
		documentItem.setDocumentRef(document.getPwskRef());
		documentItem.setArticleRef(articleDetails.getPwskRef());
		// With itemsCounter true the item gets quantity 1 and found set; with false it gets
		// quantity 0 and found unset.
		documentItem.setQuantity(itemsCounter ? BigDecimal.ONE : BigDecimal.ZERO);
		
		// Kit fields are set only for a kit with a non-null reference. Otherwise the item carries
		// no kit data.
		if (articleKit != null && articleKit.isNullPwskRef() == false) {
			documentItem.setKitRef(articleKit.getPwskRef());
			
			// The kit description is read through a model built from the kit's reference.
			final ArticleKitModel articleKitRecordModel = new ArticleKitModel(articleKit.getPwskRef(), articleKit.getPwskRef());
			final String kitDescription = articleKitRecordModel.getDescription();
			
			documentItem.setKitName(kitDescription);
			documentItem.setKitArticleQuantity(articleKit.getArticleQuantity());
		}
		
		documentItem.setPermanent(itemFacts);
		documentItem.setFound(itemsCounter);
		documentItem.setUserRef(ContextUser.getUser().getPwskRef());
		// The creation time is stored in milliseconds since the epoch.
		documentItem.setDate(Calendar.getInstance().getTimeInMillis());
		
		return documentItem;
	}
}
