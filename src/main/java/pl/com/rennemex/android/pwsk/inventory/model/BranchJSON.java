/*
 * Holds the JSON key names for PWSK branch records; BranchModel reads the key and the name from
 * them, and ArticleLocationModel uses the key.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class BranchJSON {

    public static final String JSON_TABLE_NAME = "ODDZIAL";

    public static final String JSON_PWSK_REF = "ODDZIAL_PK";
    public static final String JSON_DESCRIPTION = "NAZWA";

}
