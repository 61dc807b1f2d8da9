/*
 * Holds the JSON key names for article photos; ArticlePhotoModel.toJSON writes the row id, article
 * reference and base64 image under them.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

public final class ArticlePhotoJSON {

    public static final String JSON_TABLE_NAME = "NARZPRZFOTO";

    public static final String JSON_PHOTO_ID = "NARZPRZFOTO_PK";
    public static final String JSON_ARTICLE_DETAIL_REF = "NARZPRZ_PK";
    public static final String JSON_PHOTO = "PHOTO_BASE_64";

}
