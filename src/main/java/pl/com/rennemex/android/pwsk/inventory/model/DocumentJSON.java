/*
 * Defines the JSON key names for a document record as exchanged with the server, together with the
 * record name INW; the class holds only constants.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class DocumentJSON {

    public static final String JSON_TABLE_NAME = "INW";

    public static final String JSON_INVENTORY_REF = "INWENTARYZACJA_PK";

    public static final String JSON_LOCATION_REF = "LOKALIZACJA_PK";

    public static final String JSON_COST_CENTER_REF = "MPK_PK";

    public static final String JSON_PLACE_REF = "MIEJSCE_PK";

    public static final String JSON_ORDER_REF = "ZLECENIE_PK";

    /**
     * This is the same key that DocumentItemModel uses for an item's document reference, so items
     * point to a document by this value.
     */
    public static final String JSON_PWSK_REF = "INW_PK";

    public static final String JSON_NUMBER = "DOKUMENT";

    public static final String JSON_CONTRACTOR_REF = "KONT_PK";

    public static final String JSON_NOTES = "UWAGI";

    public static final String JSON_USER_REF = "OPER_WPR_PK";

    public static final String JSON_EDIT_USER_REF = "OPER_POP_PK";

    public static final String JSON_DATE = "DATA_WPR";

    public static final String JSON_LAST_DATE = "DATA_POP";

    public static final String JSON_PROBLEM = "KOMUNIKAT";

    public static final String JSON_NEW_RECORD = "NOWY";
}
