/*
 * Key names of the JSON form of an inventory. The location, place and cost center keys, and the
 * inventory key itself, are the same strings that DocumentModel reads and writes for a document.
 * None of these constants is read by the models shown here.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class InventoryJSON {
    public static final String JSON_TABLE_NAME            = "INWENTARYZACJA";
    // @formatter:off
    public static final String JSON_PWSK_REF              = "INWENTARYZACJA_PK";
    public static final String JSON_DESCRIPTION           = "NAZWA";
    public static final String JSON_VARIANT               = "TYP";
    public static final String JSON_LAST_DATE             = "DATA";
    public static final String JSON_MODE                  = "TRYB";
    public static final String JSON_LOCATION_REF          = "LOKALIZACJA_PK";
    public static final String JSON_BRANCH_REFS           = "ODDZIAL_PK";
    public static final String JSON_PLACE_REFS            = "MIEJSCE_PK";
    public static final String JSON_COST_CENTER_REFS      = "MPK_PK";
    public static final String JSON_TYPE_REFS             = "RODZAJ_PK";
    public static final String JSON_GROUP_REFS            = "GRUPA_PK";
    // @formatter:on
}
