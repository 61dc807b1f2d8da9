/*
 * Pairs one document item with its article, adds kit data when the item carries a kit reference,
 * and keeps a selection flag. Equality and hashing go by the document item's pwsk reference alone.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;

public class DocumentItemAndArticleModel {
    private final DocumentItemModel documentItem;
    private final ArticleModel article;
    private final ArticleKitModel kitHeader;
    private final ArticleKitModel kitArticle;

    private boolean selected;

    /**
     * The item and the article are both built from the same cursor row, so the query must carry
     * the columns of both.
     */
    public DocumentItemAndArticleModel(Cursor cursor) {
        super();
        selected = false;
        documentItem = new DocumentItemModel(cursor);
        article = new ArticleModel(cursor);
        long kitRef = documentItem.getKitRef();
        // With a kit ref of 0, both kit fields get a no-argument ArticleKitModel and are never
        // null. Otherwise the header is built from the kit ref, and the kit article from the kit
        // ref and the article's pwsk reference.
        kitHeader = kitRef!=0 ? new ArticleKitModel(kitRef) : new ArticleKitModel();
        kitArticle = kitRef!=0 ? new ArticleKitModel(kitRef, article.getDetails().getPwskRef()) : new ArticleKitModel();
    }

    public DocumentItemAndArticleModel(DocumentItemModel documentItem, ArticleModel article) {
        super();
        selected = false;
        this.documentItem = documentItem;
        this.article = article;
        long kitRef = documentItem.getKitRef();
        kitHeader = kitRef!=0 ? new ArticleKitModel(kitRef) : new ArticleKitModel();
        kitArticle = kitRef!=0 ? new ArticleKitModel(kitRef, article.getDetails().getPwskRef()) : new ArticleKitModel();
    }

    /*___GETTERS_SETTERS________________________________________________*/

    public DocumentItemModel getDocumentItem() { return documentItem; }
    public ArticleModel getArticle() { return article; }
    public ArticleKitModel getKitArticle() { return kitArticle; }
    public ArticleKitModel getKitHeader() { return kitHeader; }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    /*___Object__________________________________________________________*/

    @Override
    public boolean equals (Object object) {
        if (object instanceof DocumentItemAndArticleModel) {
            DocumentItemAndArticleModel other = (DocumentItemAndArticleModel) object;
            // Selection, article and kit data are ignored: two wrappers of the same item reference
            // are equal, which matches hashCode.
            if (this.getDocumentItem().getPwskRef()== other.getDocumentItem().getPwskRef()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getDocumentItem().getPwskRef());
    }

}
