/*
 * Builds and reads the per-inventory visit-date list. The list is a JSON array of objects, each
 * holding an inventory reference under TAG_INFO_INVENTORY_REF and a date string under
 * TAG_INFO_DATE. Both lookups compare against ContextInventory.getInventory().getPwskRef(), so the
 * current inventory must be set before calling them. getMnemonicAndLastDate uses
 * getLastDateVisited to produce a two-line label. rebuildInfo returns a fresh array in which the
 * current inventory's entry is replaced and moved to the front.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

public final class ContextInventoryInfo
{
    @SuppressWarnings ( "unused" )
    private static final String TAG = "ContextInventoryInfo";

    /**
     * Returns the mnemonic alone when no date matches; otherwise it appends a line break and the
     * date, sized to minSize in pixels because the span's dip flag is false.
     */
    public static SpannableStringBuilder getMnemonicAndLastDate (JSONArray jsolInfo,
                                                                 CharSequence projectMnemonic,
                                                                 int minSize) {
        final SpannableStringBuilder spText = new SpannableStringBuilder ().append (projectMnemonic);
        final String lastDateVisited = getLastDateVisited (jsolInfo);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later by the caller from inheriting the
        // smaller size.
        if (lastDateVisited != null && !lastDateVisited.isEmpty ())
            spText.append (System.lineSeparator ())
                    .append (lastDateVisited, new AbsoluteSizeSpan (minSize, false), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spText;
    }

    /**
     * Sprawdź datę dla aktualnej inwentaryzacji
     * w jsonArrayu i zwróć ją jako inną niż pusty ciąg znaków
     *
     * @param jsolInfo lista inwentaryzacji wraz z datami odwiedzin
     */
    public static String getLastDateVisited (JSONArray jsolInfo) {
        // Stays empty when no element matches, so callers must test for an empty string.
        String datetime = "";
        final int length = jsolInfo.length ();
        // The loop does not stop at a match: if several elements carry the current reference, the
        // last one's date is returned.
        for (int index = 0; index < length; ++index) {
            // Elements that are not JSON objects throw here and are skipped silently, so one bad
            // element does not hide the others.
            try {
                final JSONObject jsoElement = jsolInfo.getJSONObject (index);
                final long invPwskRef = ContextInventory.getInventory ().getPwskRef ();
                // An element without a reference reads as 0 and only matches an inventory whose
                // reference is 0.
                if (invPwskRef == jsoElement.optLong (InventoryConstant.TAG_INFO_INVENTORY_REF, 0))
                    datetime = jsoElement.optString (InventoryConstant.TAG_INFO_DATE, "");
            } catch (JSONException ignored) {
            }
        }
        return datetime;
    }

    /**
     * Wstaw element z datą dla aktualnie otwartej inwentaryzacji.
     *
     * @throws JSONException gdy element tablicy nie jest obiektem
     */
    public static JSONArray rebuildInfo (DocumentModel inventoryDocument,
                                         JSONArray infoArray) throws JSONException {
        // The new entry always comes first, dated with the later of the document's date and last
        // date: date 1000 and last date 5000 give the formatted text of 5000 ms. The loop below
        // then drops every older entry with the same reference, so the result holds exactly one
        // entry for the current inventory.
        final long currentInventoryPwsk = ContextInventory.getInventory ().getPwskRef ();
        final JSONArray rebuiltInfo =
                new JSONArray ()
                        .put (new JSONObject ()
                                .put (InventoryConstant.TAG_INFO_INVENTORY_REF,
                                        currentInventoryPwsk)
                                .put (InventoryConstant.TAG_INFO_DATE,
                                        PwskUtils.millisecondsToDateTimeString (
                                                Math.max (inventoryDocument.getDate (),
                                                        inventoryDocument.getLastDate ())
                                        ))
                        );
        final int length = infoArray.length ();
        for (int index = 0; index < length; ++index) {
            // Unlike getLastDateVisited, a non-object element here aborts the whole rebuild with
            // JSONException.
            final JSONObject jsoElement = infoArray.getJSONObject (index);
            if (currentInventoryPwsk != jsoElement.optLong (InventoryConstant.TAG_INFO_INVENTORY_REF, 0))
                rebuiltInfo.put (jsoElement);
        }
        return rebuiltInfo;
    }
}
