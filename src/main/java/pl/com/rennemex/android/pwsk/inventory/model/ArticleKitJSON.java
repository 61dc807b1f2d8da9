/*
 * ArticleKitModel.setFields(JSONObject) reads the kit reference, member article reference and
 * quantity under these keys; the table name and description keys are not read there.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

/**
 * Keys of the KOMPLET entries in JSON messages.
 */
public final class ArticleKitJSON {
    public static final String JSON_TABLE_NAME                  = "KOMPLET";
    public static final String JSON_PWSK_REF                    = "KOMPLET_NARZPRZ_PK";
    public static final String JSON_DESCRIPTION                 = "NAZWA_KOMPLET";
    public static final String JSON_ARTICLE_PWSK_REF            = "NARZPRZ_PK";
    public static final String JSON_ARTICLE_QUANTITY            = "ILOSC";
}
