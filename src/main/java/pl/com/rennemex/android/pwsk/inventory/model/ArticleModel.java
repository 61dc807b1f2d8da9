/*
 * Pairs an article header with its details. The id constructor builds the details first because
 * the header is created from details.getHeaderPwskRef(). The cursor constructor reads both from
 * the same row.
 */
package pl.com.rennemex.android.pwsk.inventory.model;

import android.database.Cursor;

public final class ArticleModel {

    private final ArticleDetailsModel details;
    private final ArticleHeaderModel header;

    public ArticleModel(long articleDetailId) {
        details = new ArticleDetailsModel(articleDetailId);
        header = new ArticleHeaderModel(details.getHeaderPwskRef());
    }

    public ArticleModel(ArticleHeaderModel header, ArticleDetailsModel details) {
        this.header = header;
        this.details = details;
    }

    public ArticleModel(Cursor cursor) {
        this.header = new ArticleHeaderModel(cursor);
        this.details = new ArticleDetailsModel(cursor);
    }

    public ArticleHeaderModel getHeader() {
        return header;
    }

    public ArticleDetailsModel getDetails() {
        return details;
    }
}
