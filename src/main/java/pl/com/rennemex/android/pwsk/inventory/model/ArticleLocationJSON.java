/*
 * String constants naming the JSON fields of location entries: the entry's own key and its
 * references to an article, place, branch, contractor, order and cost center. JSON_ARTICLE_REF
 * holds the same key as ArticleKitJSON.JSON_ARTICLE_PWSK_REF.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

/**
 * Keys of the LOKALIZACJE entries in JSON messages.
 */
public final class ArticleLocationJSON {
    public static final String JSON_TABLE_NAME              = "LOKALIZACJE";
    public static final String JSON_LOCATION_REF            = "LOKALIZACJA_PK";
    public static final String JSON_ARTICLE_REF             = "NARZPRZ_PK";
    public static final String JSON_PLACE_REF               = "MIEJSCE_PK";
    public static final String JSON_BRANCH_REF              = "ODDZIAL_PK";
    public static final String JSON_CONTRACTOR_REF          = "KONT_PK";
    public static final String JSON_ORDER_REF               = "ZLECENIE_PK";
    public static final String JSON_COST_CENTER_REF         = "MPK_PK";
}
