/*
 * Resets a document item to not found with zero quantity inside one transaction, then removes it
 * unless it is permanent. A single item is deleted on its own. A kit element instead causes its
 * whole kit to be deleted, but only once no item of that kit on the current document is found any
 * more. Success sends actionOnDone, and any step that affects zero rows sends itemDeleteFailure
 * and rolls everything back.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.math.BigDecimal;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;

public final class ItemDeletionRunnable extends PwskHandlerRunnable {
	private final DocumentItemModel item;
	
	public ItemDeletionRunnable(Handler handler, DocumentItemModel item) {
		super(handler);
		
		this.item = item;
	}
	
	@Override
	public void run() {
		super.run();
		
		// A null item or one with a null reference counts as done without touching the database.
		if (this.item == null || this.item.isNullPwskRef() == true) {
			this.sendMessage(ItemContext.actionOnDone);
			return;
		}
		
		final SQLiteDatabase database = Database.getInstance().getWritableDatabase();
		
		database.beginTransaction();
		
		try {
			this.item.setFound(false);
			this.item.setQuantity(BigDecimal.ZERO);
			
			// The reset must change a row. Otherwise the exception rolls back the transaction.
			if (this.item.update(database, true) == 0) {
				throw new Exception("");
			}
			// Permanent items remain in the document with the zeroed values.
			if (this.item.isPermanent() == false) {
				if (this.item.isKitElement() == true) {
					final String query = "select * from document_items where (doi_document=?) and (doi_kit_ref=?)";
					// The kit is searched in ContextDocument's current document, not in a document
					// taken from the item.
					final String select[] = {ContextDocument.getDocument().getPwskRefString(), Long.toString(this.item.getKitRef())};
					int itemsWithQuantity = 0;
					Cursor cursor = null;
					
					try {
						cursor = database.rawQuery(query, select);
						if (cursor != null && cursor.moveToFirst() == true) {
							do {
								// The row just reset is read back as not found inside the same
								// transaction, so only the kit's other items can count.
								final DocumentItemModel item = new DocumentItemModel(cursor);
								
								if (item.isFound() == true) {
									++itemsWithQuantity;
								}
							} while (cursor.moveToNext() == true);
						}
					}
					finally {
						if (cursor != null) {
							cursor.close();
							cursor = null;
						}
					}
					
					// In a kit of three where one item is still found, all rows are kept. Only
					// when the count is zero is the whole kit deleted.
					if (itemsWithQuantity == 0) {
						if (this.item.deleteKit(database) == 0) {
							throw new Exception("");
						}
					}
				}
				else {
					if (this.item.delete(database) == 0) {
						throw new Exception("");
					}
				}
			}
			
			database.setTransactionSuccessful();
			
			// The success message is sent before endTransaction commits.
			this.sendMessage(ItemContext.actionOnDone);
		}
		catch (final Exception e) {
			this.sendMessage(ItemContext.itemDeleteFailure);
		}
		finally {
			database.endTransaction();
		}
	}
}
