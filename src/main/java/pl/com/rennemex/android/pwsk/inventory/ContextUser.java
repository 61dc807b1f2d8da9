/*
 * Holds the logged-in user's state in static fields shared by the whole process: the user record,
 * its rights rows and the inventory references the user may open. setUser must run first. It
 * copies the given user, loads rights from user_rights, collects the branches those rights cover
 * and intersects them with the branches of every inventory. getInventoryRefs, getFirstInventory
 * and getInventoryListSize read the resulting reference list. The permission methods pick one
 * right that matches the current inventory's branches through getUserRight. resetContextUserKeys
 * empties both lists and the stored login but leaves the user fields as they are.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.InventoryModel;
import pl.com.rennemex.android.pwsk.inventory.model.UserModel;
import pl.com.rennemex.android.pwsk.inventory.model.UserRightsModel;

/**
 * Dane nt. aktualnie zalogowanego użytkownika.
 */
public final class ContextUser
{
    private static final String TAG = "ContextUser";

    /**
     * A single instance that is never replaced; setUser overwrites its fields through copyFields,
     * so any reference obtained from getUser sees later changes.
     */
    private static final UserModel user = new UserModel ();
    private static final List<UserRightsModel> userRightsList = new ArrayList<> ();
    /**
     * Kept as an ordered list rather than a set, because getInventoryRefs joins it in this order.
     */
    private static final List<Long> userInventoryRefs = new ArrayList<> ();

    public static void resetContextUserKeys (Context context) {
        userRightsList.clear ();
        userInventoryRefs.clear ();
        PwskUtils.getPreference (context)
                .edit ()
                .remove (InventoryConstant.LOGGED_USER_KEY)
                .remove (InventoryConstant.LOGGED_PASSWORD_KEY)
                .apply ();
    }

    public static UserModel getUser () {
        return user;
    }

    /**
     * The parameter shadows the static field, so ContextUser.user is the stored copy and a bare
     * user is the argument.
     */
    public static void setUser (UserModel user) {
        ContextUser.user.copyFields (user);
        // Rights are reloaded from scratch on each call, so switching users never keeps the
        // previous user's rights or branches.
        userRightsList.clear ();
        final Set<Long> userBranches = new HashSet<> ();
        try (
                final Cursor userBranchesCursor = new SQLAccess (Database.getReadable ()).rawQuery (
                        TAG,
                        "select * from user_rights where (ur_user_ref=?)",
                        new String[] {ContextUser.user.getPwskRefString ()})
        ) {
            if (userBranchesCursor.moveToFirst ()) {
                do {
                    final UserRightsModel userRightsModel = new UserRightsModel (userBranchesCursor);
                    userRightsList.add (userRightsModel);
                    // Branch references repeated across several rights collapse into one entry in
                    // the set.
                    userBranches.add (userRightsModel.getBranchPWSKRef ());
                } while (userBranchesCursor.moveToNext ());
            }
        }
        final Set<Long> branchInventoryRefs = new HashSet<> ();
        try (
                final Cursor inventoriesCursor =
                        new SQLAccess (Database.getReadable ()).rawQuery (
                                TAG,
                                "select * from inventories order by inv_description",
                                null)
        ) {
            if (inventoriesCursor.moveToFirst ()) {
                do {
                    final InventoryModel inventory = new InventoryModel (inventoriesCursor);
                    final JSONArray inventoryBranchRefs = inventory.getBranchRefs ();
                    // An inventory is kept when any of its branch refs is one of the user's
                    // branches, and a match on several branches still adds it once. Example: user
                    // branches {3,7} and inventory branch refs [7,9] give a match on 7.
                    for (int index = 0; index < inventoryBranchRefs.length (); ++index)
                        if (userBranches.contains (inventoryBranchRefs.optLong (index)))
                            branchInventoryRefs.add (inventory.getPwskRef ());
                } while (inventoriesCursor.moveToNext ());
            }
        }
        userInventoryRefs.clear ();
        // Read from the argument, not from the stored copy.
        final JSONArray userInvList = user.getInventoryList ();
        // An empty personal list means every inventory of the user's branches. These come from a
        // HashSet in no defined order, so the inv_description sorting of the query is lost.
        if (userInvList.length () == 0) {
            userInventoryRefs.addAll (branchInventoryRefs);
        } else {
            // Otherwise the personal list filters the branch inventories and keeps its own order:
            // personal [12,5,40] with branch set {5,12} yields [12,5].
            for (int index = 0; index < userInvList.length (); ++index) {
                final long element = userInvList.optLong (index);
                if (branchInventoryRefs.contains (element)) userInventoryRefs.add (element);
            }
        }
    }

    public static String getInventoryRefs () {
        final StringBuilder inventoryRefs = new StringBuilder ();
        // Builds a comma list for SQL in clauses: [5,9,12] gives 5,9,12, and an empty list gives
        // an empty string.
        for (int index = 0; index < userInventoryRefs.size (); ++index)
            inventoryRefs
                    .append (index == 0 ? "" : ",")
                    .append (userInventoryRefs.get (index));
        return inventoryRefs.toString ();
    }

    /**
     * Zwraca obiekt pierwszego na liście inwentaryzacji lub pusty obiekt.
     */
    public static InventoryModel getFirstInventory () {
        final String inventoryRefs = getInventoryRefs ();
        // An empty reference list skips the query entirely. Otherwise the comma list is stamped
        // into the PWSK_REFS placeholder of the in clause.
        if (!inventoryRefs.isEmpty ()) {
            try (
                    final Cursor inventoriesCursor =
                            new SQLAccess (Database.getReadable ()).rawQuery (
                                    TAG,
                                    PwskUtils.stamper (
                                            "select * from inventories where inv_pwsk in (PWSK_REFS) " +
                                                    " order by inv_description",
                                            "PWSK_REFS", inventoryRefs),
                                    null)
            ) {
                // Only the first row by inv_description is used; try-with-resources closes the
                // cursor on either path.
                if (inventoriesCursor.moveToFirst ()) return new InventoryModel (inventoriesCursor);
            }
        }
        return new InventoryModel ();
    }

    /**
     * Zwraca ile inwentaryzacji przed użytkownikiem.
     */
    public static int getInventoryListSize () {
        final String inventoryRefs = getInventoryRefs ();
        if (!inventoryRefs.isEmpty ()) {
            final SQLAccess sd = new SQLAccess (Database.getReadable ());
            // Counts the same row set that getFirstInventory reads from, so the two methods agree
            // on what the user can see.
            return sd.countQueryRows (
                    TAG,
                    PwskUtils.stamper (
                            "select * from inventories where inv_pwsk in (PWSK_REFS) " +
                                    " order by inv_description",
                            "PWSK_REFS", inventoryRefs),
                    null);
        } else return 0;
    }


    /**
     * Czy obiekt bazujący na danych z bazy jest taki sam,
     * jak obiekt bieżący - to znaczy czy dane nie zostały zmienione.
     */
    public static boolean isUserDataUnchanged () {
        // Reloads the database row for the stored user's reference. This local shadows the static
        // field in the comparisons below.
        final UserModel user = new UserModel ("select * from users where (usr_pwsk=?)",
                new String[] {ContextUser.user.getPwskRefString ()});
        return user.getName ().equals (ContextUser.user.getName ()) &&
                user.getLogin ().equals (ContextUser.user.getLogin ()) &&
                user.getPassword ().equals (ContextUser.user.getPassword ()) &&
                user.getUhfCode ().equals (ContextUser.user.getUhfCode ()) &&
                user.getBarcode ().equals (ContextUser.user.getBarcode ()) &&
                user.getInventoryList ().toString ().equals (ContextUser.user.getInventoryList ().toString ()) &&
                user.isCreatePlace () == ContextUser.user.isCreatePlace ();
    }


    /*
     *
     * Uprawnienia użytkownika (lokacje, pozycje, ...).
     *
     */

    /**
     * Pierwsze uprawnienie w systemie uprawnień zgodne z filtrem inwentaryzacji - to jest jednostki.
     */
    private static UserRightsModel getUserRight () {
        UserRightsModel userRightsModel = null;
        // The first right in user_rights row order whose branch belongs to the current inventory's
        // branches wins; null entries are skipped.
        for (final UserRightsModel right : userRightsList) {
            if (right != null &&
                    ContextInventory.getListOfBranches ().contains (right.getBranchPWSKRef ())) {
                userRightsModel = right;
                break;
            }
        }
        // Without a matching right a default UserRightsModel is returned, so the permission
        // getters never receive null.
        if (userRightsModel == null)
            userRightsModel = new UserRightsModel ();
        return userRightsModel;
    }

    public static boolean canCreateLocation () {
        // Creating a location also requires the current inventory variant to be I, compared
        // without case.
        return ContextInventory.getInventoryVariant ().equalsIgnoreCase (InventoryConstant.VARIANT_STANDARD_I) &&
                getUserRight ().isCreateLocation ();
    }

    /**
     * Each permission getter rescans the rights list, so its answer follows whichever inventory
     * ContextInventory currently holds.
     */
    public static boolean canEditForeignDocuments () {
        return getUserRight ().isEditForeignDocuments ();
    }

    public static boolean canInputBarcode () {
        return getUserRight ().isInputBarcode ();
    }

    public static boolean canInputRfid () {
        return getUserRight ().isInputRfid ();
    }

    public static boolean canSeePrice () {
        return getUserRight ().isPricePreview ();
    }

    public static int getArticleHeaderLevel () {
        return getUserRight ().getArticleHeaderLevel ();
    }

    public static int getArticleDetailsLevel () {
        return getUserRight ().getArticleDetailsLevel ();
    }
}
