/*
 * Moves one document item into a target document inside a single SQLite transaction and reports
 * the outcome to a handler. A matching row for the same article and kit in the target is deleted
 * and replaced by a copy of the source item; the source is then zeroed, marked not found and,
 * unless permanent, deleted. For a kit member, the other members of that kit are mirrored into the
 * target where absent, and the kit is deleted from the source once none of its members is still
 * found. Each failed step throws, so endTransaction rolls every write back and 2541 is sent;
 * success sends 2540.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.math.BigDecimal;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.inventory.ContextArticleLocation;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleKitModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public final class ItemTransferRunnable extends PwskHandlerRunnable {
    private final DocumentItemModel sourceItem;
    private final DocumentModel targetDocument;

    public ItemTransferRunnable(Handler dispatcher, DocumentModel targetDocument, DocumentItemModel sourceItem) {
        super(dispatcher);
        this.targetDocument = targetDocument;
        this.sourceItem = sourceItem;
    }

    @Override
    public void run() {
        super.run();

        // A null or unreferenced item or target sends the same 2540 as a successful move, with
        // nothing written.
        if ((sourceItem != null) && (!sourceItem.isNullPwskRef()) &&
                (targetDocument != null) && (!targetDocument.isNullPwskRef())) {
            SQLiteDatabase transfer = Database.getInstance().getWritableDatabase();
            transfer.beginTransaction();

            try {
                // Computed once; the same target id and kit reference text are reused by every
                // lookup below.
                var targetDocumentId = targetDocument.getPwskRefString();

                // Read before the source is changed, and passed on to kit members created in the
                // target so they get the same permanent flag.
                boolean sourcePermanent = sourceItem.isPermanent();
                long kitRef = sourceItem.getKitRef();
                var kitRefText = Long.toString(kitRef);
                String[] query_params = {
                        targetDocumentId,
                        Long.toString(sourceItem.getArticleRef()),
                        kitRefText
                };

                // does the origin article exist in destination document already?
                try (Cursor destinationDocumentItem = transfer.rawQuery(
                        "select * from document_items where (doi_document=?) and (doi_article=?) and (doi_kit_ref=?)",
                        query_params)) {
                    // Only the first matching row is deleted here, so the copy inserted next takes
                    // its place instead of adding a second row beside it.
                    if ((destinationDocumentItem != null) && (destinationDocumentItem.moveToFirst())) {
                        // article in destination document already exists:
                        // it's removed there, to be replaced by the copy below
                        var document = new DocumentItemModel(destinationDocumentItem);
                        if (document.delete(transfer) == 0) {
                            // The exception only serves to jump to the catch, where the
                            // transaction is left unmarked and rolled back.
                            throw new Exception("");
                        }
                    }

                    // a copy of the origin item is inserted into the destination document
                    var copy = new DocumentItemModel();
                    copy.copyFields(sourceItem);
                    // Set after copyFields, so the target document reference wins over whatever
                    // document reference was copied from the source.
                    copy.setDocumentRef(targetDocument.getPwskRef());
                    if (copy.insert(transfer, true) == -1) {
                        throw new Exception("");
                    }

                    // the effect is that the original is removed
                    // if not permanent

                    // zero the quantity and clear the found flag
                    sourceItem.setFound(false);
                    // The source is saved as not found even when it will be deleted below, so the
                    // kit scan that follows already reads it as not found.
                    sourceItem.setQuantity(BigDecimal.ZERO);
                    if (sourceItem.update(transfer, true) <= 0) {
                        throw new Exception("");
                    }

                    if (sourceItem.isKitElement()) {
                        // Stays true only if no row of this kit in the source document is still
                        // marked found; for example members A found and B not found give false, so
                        // the kit is kept.
                        boolean kit_all_found = true;
                        try (Cursor kit_items = transfer.rawQuery(
                                "select * from document_items where (doi_document=?) and (doi_kit_ref=?)",
                                new String[] { Long.toString(sourceItem.getDocumentRef()), kitRefText})) {
                            if ((kit_items != null) && (kit_items.moveToFirst())) {
                                do {
                                    var current = new DocumentItemModel(kit_items);
                                    var current_article_ref = current.getArticleRef();

                                    if (current.isFound()) {
                                        kit_all_found = false;
                                    }

                                    // does current kit item exist in the destination document already?
                                    if (Database.isEmpty(
                                            "select * from document_items where (doi_document=?) and (doi_article=?) and (doi_kit_ref=?)",
                                            new String[] {
                                                    targetDocumentId,
                                                    Long.toString(current_article_ref),
                                                    kitRefText
                                            })) {
                                        // create the missing kit item in the destination document
                                        var kit_item = ItemContext.buildDocumentItem(targetDocument,
                                                new ArticleDetailsModel(current_article_ref),
                                                new ArticleKitModel(kitRef, current_article_ref),
                                                false,
                                                sourcePermanent);
                                        // Members already in the target, including the copy
                                        // inserted above, are skipped by the isEmpty check; the
                                        // others are created there with the source's permanent
                                        // flag.
                                        if (kit_item.insert(transfer, true) == -1L) {
                                            throw new Exception("");
                                        }
                                    }
                                } while (kit_items.moveToNext());
                            }
                        }

                        // if no kit item is found any more, the kit is deleted
                        if (!sourcePermanent && kit_all_found && (sourceItem.deleteKit(transfer) == 0)) {
                            throw new Exception("");
                        }
                    } else {
                        // A plain item is deleted unless permanent; a permanent one stays in the
                        // source with zero quantity and not found.
                        if ((!sourceItem.isPermanent()) && (sourceItem.delete(transfer) <= 0)) {
                            throw new Exception("");
                        }
                    }

                    // update document items location
                    ContextArticleLocation
                            .updateDocumentItemsLocation(transfer, targetDocument, "");

                    // update target document
                    if (targetDocument.update(transfer, true) == 0) {
                        throw new Exception("");
                    }

                    // update inventory date
                    if (ContextInventory.getInventory().updateLastDate(transfer) < 1) {
                        throw new Exception("");
                    } else {
                        // The commit is marked only after the inventory date update succeeds, so
                        // the location refresh, target update and date change are kept together
                        // with the move or not at all.
                        transfer.setTransactionSuccessful();
                        sendMessage(2540);
                    }
                }
            } catch (Exception ex) {
                // Any exception, including SQLite errors from the calls above, ends here without
                // setTransactionSuccessful, so nothing from this run is kept.
                sendMessage(2541);
            } finally {
                transfer.endTransaction();
            }
        } else {
            sendMessage(2540);
        }
    }
}
