/*
 * Records the user's choice from a list of candidate document items in one SQLite transaction. The
 * chosen item's quantity goes up by one, capped for unique articles and kit members, and it is
 * stamped as found by the current user at the current time. After a successful update, the other
 * zero-quantity, non-kit entries of non-unique articles in the same list are deleted. The outcome
 * is reported as 2553 on success or with no item, 2531 when the update touches no row, and 2550
 * with the exception message on failure.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.inventory.ContextUser;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;

public final class ItemUpdateRunnable extends PwskHandlerRunnable {
    private final List<DocumentItemModel> list;
    private final DocumentItemModel item;

    public ItemUpdateRunnable(Handler dispatcher, List<DocumentItemModel> list, DocumentItemModel item) {
        super(dispatcher);
        this.list = list;
        this.item = item;
    }

    @Override
    public void run() {
        super.run();

        if ((item != null) && (!item.isNullPwskRef())) {
            SQLiteDatabase database = Database.getWritable();
            database.beginTransaction();

            try {
                /* update the new item – the one set by user */
                var articleModel = new ArticleDetailsModel(item.getArticleRef());
                var articleHeaderModel = new ArticleHeaderModel(articleModel.getHeaderPwskRef());

                // raise quantity and set fields
                item.setQuantity(item.getQuantity().add(BigDecimal.ONE));
                // Unique articles never go above one: a quantity of 1 becomes 2 and is cut back to
                // 1. Kit members stop at their kit quantity, so 3 becomes 4 and then 3 again when
                // the kit holds 3.
                if (articleHeaderModel.isUnique()) {
                    item.setQuantity(item.getQuantity().min(BigDecimal.ONE));
                } else if (item.getKitRef() != 0L) {
                    // a kit member's quantity is capped at its quantity in the kit
                    item.setQuantity(item.getQuantity().min(item.getKitArticleQuantity()));
                }
                item.setFound(true);
                item.setEditUserRef(ContextUser.getUser().getPwskRef());
                item.setLastDate(Calendar.getInstance().getTimeInMillis());

                // With no row updated the transaction ends without being marked successful, and
                // 2531 is sent.
                if (item.update(database, true) > 0) {
                    /* remove the other items of the list with zero quantity, if not unique, if not kit */
                    for (var listItem : list) {
                        // Each list entry reloads its article header to test uniqueness, and
                        // unique articles are skipped entirely; of the rest, only entries other
                        // than the chosen one by reference, outside any kit and with quantity
                        // exactly zero are deleted.
                        var article = new ArticleDetailsModel(listItem.getArticleRef());
                        if (!new ArticleHeaderModel(article.getHeaderPwskRef()).isUnique()) {
                            // the user chosen model must remain
                            // let's see if we should remove the others
                            if ((listItem.getPwskRef() != item.getPwskRef()) &&
                                    (listItem.getKitRef() == 0L) &&
                                    (listItem.getQuantity()
                                            .compareTo(BigDecimal.ZERO) == 0)) {
                                if (listItem.delete(database) < 1) {
                                    // A failed delete also rolls back the quantity change made
                                    // above, since both share this transaction.
                                    throw new Exception("");
                                }
                            }
                        }
                    }

                    database.setTransactionSuccessful();
                    sendMessage(2553);
                } else {
                    sendMessage(2531);
                }
            } catch (Exception ex) {
                sendMessage(2550, ex.getMessage());
            } finally {
                database.endTransaction();
            }
        } else {
            // A null item, as passed for an empty list, still reports 2553 so the selection screen
            // moves on to its next list.
            sendMessage(2553);
        }
    }
}
