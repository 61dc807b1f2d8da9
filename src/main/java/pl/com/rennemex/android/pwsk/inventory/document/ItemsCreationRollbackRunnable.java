/*
 * Deletes, in one transaction, each referenced document item recorded in
 * ItemContext.insertedModels, then clears that list and reports 2553; with nothing recorded it
 * only reports 2553.
 */
package pl.com.rennemex.android.pwsk.inventory.document;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.inventory.database.Database;

public final class ItemsCreationRollbackRunnable extends PwskHandlerRunnable {
    public ItemsCreationRollbackRunnable(Handler dispatcher) {
        super(dispatcher);
    }

    @Override
    public void run() {
        super.run();

        if (ItemContext.insertedModels.size() > 0) {
            SQLiteDatabase rollback = Database.getInstance().getWritableDatabase();
            rollback.beginTransaction();

            try {
                for (var item : ItemContext.insertedModels) {
                    if ((item != null) && (!item.isNullPwskRef())) {
                        // The delete count is not checked, so a row already gone does not stop the
                        // rest; only an exception fails the run, reported as 2550.
                        item.delete(rollback);
                    }
                }

                rollback.setTransactionSuccessful();
                sendMessage(2553);
                // Cleared only on the success path, so after a failure the recorded items remain
                // for another attempt.
                ItemContext.insertedModels.clear();
            } catch (Exception ex) {
                sendMessage(2550, ex.getMessage());
            } finally {
                rollback.endTransaction();
            }
        } else {
            sendMessage(2553);
        }
    }
}
