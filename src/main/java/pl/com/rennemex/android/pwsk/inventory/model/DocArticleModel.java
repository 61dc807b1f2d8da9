/*
 * Wraps one cursor row as a document item paired with its article, and adds two kit models built
 * from the item's kit reference. Equality and hashing depend only on the document item's
 * reference, so changing the selection flag does not change them.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;

/**
 * Model grupujący kartotekę art. i dokument z pozycją zapytania dla zestawu.
 */
public class DocArticleModel {
    DocumentItemModel documentItem;

    ArticleModel article;

    ArticleKitModel kitHeader;

    ArticleKitModel kitArticle;

    private boolean selected=false;

    public DocArticleModel(Cursor cursor) {
        documentItem =new DocumentItemModel(cursor);
        article=new ArticleModel(cursor);
        kitHeader=new ArticleKitModel(documentItem.getKitRef());
        // Built after the article because it combines the item's kit reference with the article
        // details' reference.
        kitArticle=new ArticleKitModel(documentItem.getKitRef(),article.getDetails().getPwskRef());
    }

    public DocumentItemModel getDocumentItem() {
        return documentItem;
    }

    public ArticleModel getArticle() {
        return article;
    }

    public ArticleKitModel getKitArticle() {
        return kitArticle;
    }

    public ArticleKitModel getKitHeader() {
        return kitHeader;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DocArticleModel) {
            if (getDocumentItem().getPwskRef()==((DocArticleModel)o).getDocumentItem().getPwskRef()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same reference as equals, so equal models hash alike.
        return Long.hashCode(getDocumentItem().getPwskRef());
    }
}
