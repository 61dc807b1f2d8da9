/*
 * Pairs one document line with its article and two kit descriptors built from the line's kit
 * reference. The pair comes either from ready models or from a single cursor row. Identity for
 * equals and hashCode is the document line's pwsk reference alone, and the mutable selected flag
 * is kept outside it.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;

public class DocumentItemMetaModel
{

    public final            DocumentItemModel               documentItem;
    public final            ArticleModel                    article;

    public final            ArticleKitModel                 kitHeader;
    public final            ArticleKitModel                 kitArticle;

    public boolean          selected                        =   false;

    public DocumentItemMetaModel(DocumentItemModel documentItem, ArticleModel article)
    {
        this.documentItem           =   documentItem;
        this.article                =   article;

        long kitRef =   this.documentItem.getKitRef();

        // A kit reference of 0 means the line is not part of a kit, so both kit fields get empty
        // models instead of null.
        this.kitHeader              =   kitRef != 0 ? new ArticleKitModel(kitRef) : new ArticleKitModel();
        // The kit article is located by the kit reference together with the article's pwsk
        // reference, so article details must already be available here.
        this.kitArticle             =   kitRef != 0 ? new ArticleKitModel(kitRef,this.article.getDetails().getPwskRef()) : new ArticleKitModel();
    }


    public DocumentItemMetaModel(Cursor cursor)
    {
        // Both models read from the same cursor row, so that row has to carry the document item
        // columns and the article columns together.
        this.documentItem           =   new DocumentItemModel(cursor);
        this.article                =   new ArticleModel(cursor);

        long kitRef =   this.documentItem.getKitRef();

        this.kitHeader              =   kitRef != 0 ? new ArticleKitModel(kitRef) : new ArticleKitModel();
        this.kitArticle             =   kitRef != 0 ? new ArticleKitModel(kitRef,this.article.getDetails().getPwskRef()) : new ArticleKitModel();
    }

    @Override
    public boolean equals(Object object)
    {
        if (object instanceof DocumentItemMetaModel)
        {
            DocumentItemMetaModel   item    =   (DocumentItemMetaModel) object;

            // Two wrappers are equal when their document lines share a pwsk reference, even if
            // article, kits or selection differ.
            return  (this.getDocumentItem().getPwskRef() == item.getDocumentItem().getPwskRef());
        }

        return  false;
    }

    public ArticleModel getArticle()
    {
        return  this.article;
    }

    public DocumentItemModel getDocumentItem()
    {
        return  this.documentItem;
    }

    public ArticleKitModel getKitArticle()
    {
        return this.kitArticle;
    }

    public ArticleKitModel getKitHeader()
    {
        return this.kitHeader;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same pwsk reference that equals compares, so equal wrappers always land in
        // the same hash bucket.
        return Long.hashCode(this.getDocumentItem().getPwskRef());
    }

    public boolean isSelected()
    {
        return  this.selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected                   =   selected;
    }

}
