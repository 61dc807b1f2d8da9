/*
 * Holds the active inventory as one shared InventoryModel, plus branch and location reference
 * lists unpacked from it. It answers the questions other classes ask: the variant, a mode label,
 * reference lists as text, and whether the contractor and branch dictionaries should show.
 * resetInventory must run for the lists to reflect a new inventory, because the getters hand out
 * the same live objects. getBranchPwskRef resolves a branch from the branches table together with
 * the inventory's branch list.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.InventoryModel;

public class ContextInventory {

    private static final String TAG = ContextInventory.class.getSimpleName();

    private static final InventoryModel inventory = new InventoryModel();
    private static final List<Long> listOfBranches = new ArrayList<>();
    private static final List<Long> listOfLocations = new ArrayList<>();

    /**
     * The shared inventory reference and both lists are always cleared first. With null input or a
     * null reference, the inventory is left with reference 0 and empty lists. Otherwise the fields
     * are copied and the JSON arrays are unpacked, where optLong gives 0 for an entry that is not
     * a number.
     */
    @SuppressWarnings("unused")
    public static void resetInventory(InventoryModel inventory) {
        ContextInventory.inventory.setPwskRef(0);
        listOfBranches.clear();
        listOfLocations.clear();
        if (inventory != null && !inventory.isNullPwskRef()) {
            ContextInventory.inventory.copyFields(inventory);
            JSONArray branchRefs = ContextInventory.inventory.getBranchRefs();
            for (int i=0; i< branchRefs.length(); i++) {
                listOfBranches.add(branchRefs.optLong(i));
            }
            JSONArray locationRefs = ContextInventory.inventory.getLocationRefs();
            for (int i=0; i< locationRefs.length(); i++) {
                listOfLocations.add(locationRefs.optLong(i));
            }
        }
    }

    public static InventoryModel getInventory() {
        return inventory;
    }

    /**
     * Returns the live list, so any change made by a caller is seen everywhere.
     */
    public static List<Long> getListOfBranches() {
        return listOfBranches;
    }

    public static List<Long> getListOfLocations() {
        return listOfLocations;
    }

    /**
     * Gives 0 when the inventory lists no branch.
     */
    public static long getFirstBranch() {
        if (listOfBranches.isEmpty()) return 0L;
        else return listOfBranches.get(0);
    }

    public static String getInventoryVariant() {
        return inventory.getVariant();
    }

    public static String getBranchRefs() {
        return PwskUtils.convertToNoBracket(inventory.getBranchRefs());
    }

    public static String getLocationRefs() {
        return PwskUtils.convertToNoBracket(inventory.getLocationRefs());
    }

    public static String getPlaceRefs() {
        return PwskUtils.convertToNoBracket(inventory.getPlaceRefs());
    }

    @SuppressWarnings("unused")
    public static String getCostCenterRefs() {
        return PwskUtils.convertToNoBracket(inventory.getCostCenterRefs());
    }

    public static String getGroupRefs() {
        return PwskUtils.convertToNoBracket(inventory.getGroupRefs());
    }

    public static String getTypeRefs() {
        return PwskUtils.convertToNoBracket(inventory.getTypeRefs());
    }

    /**
     * Tool kits apply only to variant "I".
     */
    public static boolean isToolKitActive() {
        return inventory.getVariant().equalsIgnoreCase("I");
    }

    /**
     * Variant "I" is shown as an empty label; every other variant is shown as its own text.
     */
    public static String variantLabel(InventoryModel inventory) {
        if (inventory.getVariant().equalsIgnoreCase("I")) return "";
        else return inventory.getVariant();
    }

    /**
     * Modes 1 and 2 map to their own strings, and every other value, including 0, maps to the mode
     * 0 string.
     */
    public static String modeToString(Context context, InventoryModel inventory) {
        switch (inventory.getMode()) {
            case 1:     return context.getString(R.string.inventory_mode_1);
            case 2:     return context.getString(R.string.inventory_mode_2);
            default:    return context.getString(R.string.inventory_mode_0);
        }
    }

    /**
     * Visible when any contractor row exists, restricted to the inventory's branches when the
     * converted branch list is not empty.
     */
    public static boolean isContractorsDictionaryVisible() {
        String list = PwskUtils.convertToRoundedBracket(getInventory().getBranchRefs());
        String query = "select * from contractors";
        if (!list.isEmpty()) query += PwskUtils
                .stamper(" where (ctr_branch in LIST)", "LIST", list);
        return !new SQLAccess(Database.getReadable()).isQueryEmpty(query, null);
    }

    /**
     * Unlike contractors, branches are visible only when more than one row matches.
     */
    public static boolean isBranchesDictionaryVisible() {
        String list = PwskUtils.convertToRoundedBracket(getInventory().getBranchRefs());
        String query = "select * from branches";
        if (!list.isEmpty()) query += PwskUtils
                .stamper(" where (br_pwsk in LIST)", "LIST", list);
        return new SQLAccess(Database.getReadable()).countQueryRows(TAG, query, null) > 1;
    }

    /**
     * Resolution order: a lone row in the branches table wins; otherwise a lone inventory branch
     * reference; otherwise a case-insensitive description match among the inventory's branches, or
     * among all branches when that list text is empty. The result is 0 when nothing resolves,
     * including when the table is empty.
     */
    public static long getBranchPwskRef(SQLiteDatabase db, String branchDescription) {
        SQLAccess sql = new SQLAccess(db);
        try (Cursor cursor = sql.rawQuery(TAG,"select * from branches", null)) {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() == 1) {
                    return cursor.getLong(cursor.getColumnIndexOrThrow("br_pwsk"));
                } else {
                    JSONArray branches = getInventory().getBranchRefs();
                    if (branches.length() == 1) {
                        Object opt = branches.opt(0);
                        if (opt == null) return 0;
                        else return (int) branches.opt(0);
                    } else if (branchDescription != null && !branchDescription.isEmpty()) {
                        final String list = PwskUtils.convertToRoundedBracket(branches);
                        String query = "select * from branches where lower(br_description)=?";
                        // The branch list is stamped into the query text, while the lowercased
                        // description is bound as a parameter.
                        if (!list.isEmpty()) query = PwskUtils
                            .stamper("select * from branches where (br_pwsk in LIST) and (lower(br_description)=?)",
                                "LIST", list);
                        try (Cursor branchCursor = new SQLAccess(db).rawQuery(TAG, query,
                            new String[]{branchDescription.toLowerCase()})) {
                            if (branchCursor.moveToFirst()) {
                                return branchCursor.getLong(cursor.getColumnIndexOrThrow("br_pwsk"));
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }


}
