/*
 * Keeps one shared working document and one shared destination document, and sets up, counts and
 * checks documents against the local SQLite tables. setupDocument first clears a document's
 * references. It then looks up the contractor, place, order, location and cost center by their
 * lowercased descriptions, writes the document into each matched record's info through
 * ContextInventoryInfo.rebuildInfo, and finally asks ContextDocumentItems to build items when the
 * document has none. The inventory variant from ContextInventory decides which lookups are
 * required: "U" needs a contractor and "I" needs a location. getStats reads the same
 * document_items rows that getItemsCount counts, and validateLocation checks a scanned location
 * against the inventory's location and branch lists.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.util.List;

import org.json.JSONArray;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.BranchModel;
import pl.com.rennemex.android.pwsk.inventory.model.ContractorModel;
import pl.com.rennemex.android.pwsk.inventory.model.CostCenterModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;
import pl.com.rennemex.android.pwsk.inventory.model.LocationModel;
import pl.com.rennemex.android.pwsk.inventory.model.OrderModel;
import pl.com.rennemex.android.pwsk.inventory.model.PlaceModel;

public final class ContextDocument {

    /**
     * Passed as the tag argument to every SQLAccess query in this class.
     */
    private static final String TAG = ContextDocument.class.getSimpleName();

    /**
     * Result of validateLocation. found is true when any location row matched and valid when a
     * matched row passed the list checks; locationBranchName is the branch description of the last
     * row examined, or empty when nothing matched.
     */
    public record LocationValidator(boolean found, boolean valid, String locationBranchName) {}

    /**
     * Final shared instance, so callers change it in place and every holder of getDocument() sees
     * the same state.
     */
    private static final DocumentModel document = new DocumentModel();

    private static final DocumentModel destinationDocument = new DocumentModel();

    public static DocumentModel getDocument() {
        return document;
    }

    public static DocumentModel getDestinationDocument() {
        return destinationDocument;
    }

    /**
     * Chooses the label by variant. "M" uses the inventory's first branch rather than any field of
     * the argument, "U" uses the document's contractor, and every other variant uses the
     * document's location; the result is null when the chosen reference is null per isNullPwskRef.
     */
    public static String getDocumentIdentification(DocumentModel document) {
        if (ContextInventory.getInventoryVariant().equalsIgnoreCase("M")) {
            BranchModel branch = new BranchModel(ContextInventory.getFirstBranch());
            return branch.isNullPwskRef()
                    ? null : branch.toString();
        } else if (ContextInventory.getInventoryVariant().equalsIgnoreCase("U")) {
            ContractorModel contractor = new ContractorModel(document.getContractorRef());
            return contractor.isNullPwskRef()
                    ? null : contractor.toString();
        } else {
            LocationModel location = new LocationModel(document.getLocationRef());
            return location.isNullPwskRef()
                    ? null : location.toString();
        }
    }

    /**
     * Counts items of the shared document from getDocument().
     */
    public static int getItemsCount(SQLiteDatabase db) {
        return getItemsCount(db, getDocument());
    }

    /**
     * Counts items of the given document.
     */
    public static int getItemsCount(SQLiteDatabase db, DocumentModel document) {
        SQLAccess sql = new SQLAccess(db);
        final String query = "select * from document_items where doi_document=?";
        // Rows are matched on the document reference as a string; a document with no items gives
        // 0.
        return sql.countQueryRows(TAG, query, new String[]{document.getPwskRefString()});
    }

    /**
     * Formats found/total and appends [permanentFound/permanentCount] only when there is a
     * permanent item. For example, 10 items with 4 found, 3 of them permanent and 2 of those
     * found, gives "4/10 [2/3]"; with no permanent items it gives "4/10".
     */
    public static String getStats(DocumentModel document) {
        final SQLiteDatabase db = Database.getReadable();
        SQLAccess sql = new SQLAccess(db);

        final String query = "select * from document_items where doi_document=?";
        try (Cursor cursor = sql.rawQuery(TAG, query, new String[]{document.getPwskRefString()})) {
            // The total is taken from the cursor before iterating, so it includes every row
            // whether found or not.
            final int itemsCount = cursor.getCount();
            int permanentCount = 0;
            int permanentFound = 0;
            int found = 0;

            if (cursor.moveToFirst()) {
                do {
                    DocumentItemModel item = new DocumentItemModel(cursor);
                    if (item.isPermanent()) {
                        permanentCount++;
                        if (item.isFound()) {
                            permanentFound++;
                        }
                    }
                    // Found is counted independently of permanence, so a found permanent item
                    // raises both found and permanentFound.
                    if (item.isFound()) {
                        found++;
                    }
                } while (cursor.moveToNext());
            }

            return found + "/" + itemsCount + (permanentCount == 0 ? "" : " [" + permanentFound + "/" + permanentCount + "]");
        }
    }

    /**
     * Throws an Exception carrying errorMessage when a required lookup fails. handler is only
     * passed on to item building, which uses it for progress messages.
     */
    public static void setupDocument(Handler handler, SQLiteDatabase db,
        DocumentModel document, String locationNumber, String costCenterDescription,
        String contractorDescription, String orderDescription, String placeDescription,
        String note, String errorMessage
    ) throws Exception {
        final String inventoryVariant = ContextInventory.getInventoryVariant();

        document.setNote(note);
        // Every reference is reset to 0 first, so a value from an earlier setup cannot survive
        // when its description is now empty or unmatched.
        document.setLocationRef(0);
        document.setCostCenterRef(0);
        document.setContractorRef(0);
        document.setPlaceRef(0);
        document.setOrderRef(0);

        // For variant "U" the contractor is mandatory, while place and order are optional and
        // simply left at 0 when they are not found.
        if (inventoryVariant.equalsIgnoreCase("U")) {
            if (contractorDescription == null || contractorDescription.isEmpty()) {
                throw new Exception(errorMessage);
            }
            SQLAccess sql = new SQLAccess(db);
            try (Cursor contractorCursor = sql.rawQuery(TAG,
                "select * from contractors where ctr_description_lowercase=?",
                new String[]{contractorDescription.toLowerCase()}
            )) {
                // An unmatched contractor aborts the setup, but the note and the cleared
                // references have already been written to the document by then.
                if (!contractorCursor.moveToFirst()) {
                    throw new Exception(errorMessage);
                }
                final ContractorModel contractor = new ContractorModel(contractorCursor);
                final JSONArray contractorInfo = contractor.getInfo();
                contractor.updateInfo(db, ContextInventoryInfo.rebuildInfo(document, contractorInfo));
                // Only the first row is used when several contractors share the same lowercased
                // description.
                document.setContractorRef(contractorCursor.getLong(contractorCursor.getColumnIndexOrThrow("ctr_pwsk")));
            }
            if (placeDescription != null && !placeDescription.isEmpty()) {
                sql = new SQLAccess(db);
                try (Cursor placeCursor = sql.rawQuery(TAG,
                    "select * from places where pl_description_lowercase=?",
                    new String[]{placeDescription.toLowerCase()}
                )) {
                    if (placeCursor.moveToFirst()) {
                        final PlaceModel place = new PlaceModel(placeCursor);
                        final JSONArray placeInfo = place.getInfo();
                        place.updateInfo(db, ContextInventoryInfo.rebuildInfo(document, placeInfo));
                        document.setPlaceRef(placeCursor.getLong(placeCursor.getColumnIndexOrThrow("pl_pwsk")));
                    }
                }
            }
            if (orderDescription != null && !orderDescription.isEmpty()) {
                try (Cursor orderCursor = new SQLAccess(db).rawQuery(TAG,
                    "select * from orders where ord_description_lowercase=?",
                    new String[]{orderDescription.toLowerCase()}
                )) {
                    if (orderCursor.moveToFirst()) {
                        final OrderModel order = new OrderModel(orderCursor);
                        final JSONArray orderInfo = order.getInfo();
                        order.updateInfo(db, ContextInventoryInfo.rebuildInfo(document, orderInfo));
                        document.setOrderRef(orderCursor.getLong(orderCursor.getColumnIndexOrThrow("ord_pwsk")));
                    }
                }
            }
        }

        // This lookup runs for every variant. A non-empty number must match a location by identity
        // or barcode, or setup fails. An empty number is an error only for variant "I". The number
        // is bound to both placeholders exactly as given.
        if (locationNumber != null && !locationNumber.isEmpty()) {
            SQLAccess sql = new SQLAccess(db);
            try (Cursor cursor = sql.rawQuery(TAG,
                "select * from locations where (lower(loc_identity_lowercase)=?) or (lower(loc_barcode)=?)",
                new String[]{locationNumber, locationNumber}
            )) {
                if (!cursor.moveToFirst()) {
                    throw new Exception(errorMessage);
                }
                final LocationModel location = new LocationModel(cursor);
                final JSONArray locationInfo = location.getInfo();
                location.updateInfo(db, ContextInventoryInfo.rebuildInfo(document, locationInfo));
                document.setLocationRef(location.getPwskRef());
            }
        } else if (inventoryVariant.equalsIgnoreCase("I")) {
            throw new Exception(errorMessage);
        }

        // The cost center is optional for all variants; when it is not matched, the reference
        // stays at 0.
        if (costCenterDescription != null && !costCenterDescription.isEmpty()) {
            SQLAccess sql = new SQLAccess(db);
            try (Cursor cursor = sql.rawQuery(TAG,
                "select * from cost_centers where cc_description_lowercase=?",
                new String[]{costCenterDescription.toLowerCase()}
            )) {
                if (cursor.moveToFirst()) {
                    final var costCenter = new CostCenterModel(cursor);
                    final JSONArray costCenterInfo = costCenter.getInfo();
                    costCenter.updateInfo(db, ContextInventoryInfo.rebuildInfo(document, costCenterInfo));
                    document.setCostCenterRef(cursor.getLong(cursor.getColumnIndexOrThrow("cc_pwsk")));
                }
            }
        }
        // Items are built only while the document being set up has none, so running setup again
        // keeps existing items and leaves the counter unchanged.
        if (getItemsCount(db, document) == 0) {
            // The counter becomes the count returned by item building, whose meaning depends on
            // the inventory mode.
            document.setCounter(ContextDocumentItems.buildAndCountDocumentItems(db, document, errorMessage, handler));
        }
    }

    /**
     * Scans every matching row until one is valid. A row is valid when the location list is empty
     * or contains it, and, unless LocationModel.isAllBranchesZero(db), the branch list is empty or
     * the variant is "U" (whose locations have no branch), when its branch is also listed.
     */
    public static LocationValidator validateLocation(String locationIdentity) {
        // Reads through Database.getReadable() rather than a caller-supplied database.
        final SQLiteDatabase db = Database.getReadable();
        boolean found = false;
        boolean valid = false;
        String locationBranchName = "";
        SQLAccess sql = new SQLAccess(db);
        try (Cursor cursor = sql.rawQuery(TAG,
            "select * from locations where (lower(loc_identity_lowercase)=?) or (lower(loc_barcode)=?)",
            new String[]{locationIdentity, locationIdentity}
        )) {
            if (cursor.moveToFirst()) {
                found = true;
                //noinspection ConstantConditions
                final List<Long> listOfBranches = ContextInventory.getListOfBranches();
                final List<Long> listOfLocations = ContextInventory.getListOfLocations();

                // The loop stops at the first valid row, so the branch name belongs to that row.
                // When no row is valid, the name belongs to the last row and valid is false.
                do {
                    LocationModel location = new LocationModel(cursor);
                    final long locationPwskRef = location.getPwskRef();
                    final BranchModel branch = new BranchModel(location.getBranchPWSKRef());
                    locationBranchName = branch.getDescription();
                    valid = listOfLocations.isEmpty() || listOfLocations.contains(locationPwskRef);
                    // The branch check is skipped when isAllBranchesZero reports true, when the
                    // branch list is empty, or when the variant is "U"; otherwise it can only turn
                    // valid from true to false.
                    if (!LocationModel.isAllBranchesZero(db) && !listOfBranches.isEmpty() && !ContextInventory.getInventoryVariant().equalsIgnoreCase("U")) {
                        valid &= listOfBranches.contains(branch.getPwskRef());
                    }
                } while (!valid && cursor.moveToNext());
            }
        }
        return new LocationValidator(found, valid, locationBranchName);
    }

}
