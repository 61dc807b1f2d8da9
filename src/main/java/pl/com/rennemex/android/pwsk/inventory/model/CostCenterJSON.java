/*
 * Holds the JSON key names of a cost center object; the table name and mnemonic keys share one
 * value.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class CostCenterJSON {
    public static final String JSON_TABLE_NAME      = "MPK";
    public static final String JSON_PWSK_REF        = "MPK_PK";
    public static final String JSON_MNEMONIC        = "MPK";
    public static final String JSON_description     = "NAZWA";
}
