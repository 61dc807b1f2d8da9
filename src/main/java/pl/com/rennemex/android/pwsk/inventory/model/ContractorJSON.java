/*
 * Holds the JSON key names for PWSK contractor records; JSON_BRANCH_PWSK_REF uses the same key as
 * BranchJSON.JSON_PWSK_REF.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class ContractorJSON {

    public static final String JSON_TABLE_NAME = "KONT";

    public static final String JSON_PWSK_REF = "KONT_PK";
    public static final String JSON_BRANCH_PWSK_REF = "ODDZIAL_PK";
    public static final String JSON_DESCRIPTION = "NAZWA";

}
