/*
 * Holds, as constants, the key names of document item fields in server JSON.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class DocumentItemJSON {
    public static final String JSON_TABLE_NAME              = "INWP";
    public static final String JSON_PWSK_REF                = "INWP_PK";
    public static final String JSON_DOCUMENT_PWSK_REF       = "INW_PK";
    /**
     * The same key ContractorModel reads for the contractor reference.
     */
    public static final String JSON_CONTRACTOR_REF          = "KONT_PK";
    /**
     * The same key ContractorModel reads for the branch reference.
     */
    public static final String JSON_BRANCH_REF              = "ODDZIAL_PK";
    public static final String JSON_DATE                    = "DATA_WPR";
    public static final String JSON_LAST_DATE               = "DATA_POP";
    public static final String JSON_USER_REF                = "OPER_WPR_PK";
    public static final String JSON_EDIT_USER_REF           = "OPER_POP_PK";
    public static final String JSON_STATUS_REF              = "STATUS_PK";
    public static final String JSON_PROBLEM_DESCRIPTION     = "KOMUNIKAT";
    public static final String JSON_ARTICLE_REF             = "NARZPRZ_PK";
    public static final String JSON_KIT_REF                 = "KOMPLET_NARZPRZ_PK";
    public static final String JSON_KIT_NAME                = "NAZWA_KOMPLET";
    public static final String JSON_KIT_ARTICLE_QUANTITY    = "KOMPLET_ILOSC";
    public static final String JSON_NOTES                   = "UWAGI";
    public static final String JSON_QUANTITY                = "ILOSC";
    public static final String JSON_FOUND                   = "FOUND";
    public static final String JSON_PERMANENT               = "PERMANENT";
}
