/*
 * Holds fixed SQL query strings whose positional ? parameters a caller binds in the order they
 * appear in each text. The queries read document_items, article_details, article_headers,
 * article_kits, documents and inventories, mostly joining items to details on ad_pwsk=doi_article
 * and details to headers on ah_pwsk=ad_article_header. Nothing here runs a query. Every string is
 * built by concatenation, so each appended piece needs its leading space or keywords fuse
 * together.
 */
package pl.com.rennemex.android.pwsk.inventory.database;

public final class DatabaseViewSQL
{
    /**
     * Appended to the grouped card queries to collapse the header-detail join to one row per
     * ah_pwsk, so columns outside the grouping come from a single detail row of each group.
     */
    private static final String groupByPwskRef = " group by ah_pwsk";

    /**
     * Binds only the document key. Sorting is doi_kit_ref ascending, then doi_pwsk descending
     * within each kit ref, because desc applies only to the last key.
     */
    public static final String documentItemsList = "select * from document_items" +
            " left join article_details on (ad_pwsk=doi_article)" +
            " left join article_headers on (ah_pwsk=ad_article_header)" +
            " where (doi_document=?) order by doi_kit_ref,doi_pwsk desc";

    /**
     * Binds document, barcode, uhf code in that order; the where tests on ad_ columns drop items
     * without a matching detail row, so the left join acts like an inner one here.
     */
    public static final String documentItemsCheck = "select * from document_items" +
            " left join article_details on (ad_pwsk=doi_article)" +
            " left join article_headers on (ah_pwsk=ad_article_header)" +
            " where (doi_document=?) and ((ad_barcode=?) or (ad_uhf_code=?))";

    public static final String documentItems = "select * from document_items" +
            " left join article_details on (ad_pwsk=doi_article)" +
            " left join article_headers on (ah_pwsk=ad_article_header)" +
            " where (doi_document=?)";

    /**
     * Binds document first, then the article key, matched on doi_article directly rather than
     * through the joined detail.
     */
    public static final String documentItemsForArticle = "select * from document_items" +
            " left join article_details on (ad_pwsk=doi_article)" +
            " left join article_headers on (ah_pwsk=ad_article_header)" +
            " where (doi_document=?) and (doi_article=?)";

    public static final String documentItemCheck = "select * from document_items" +
            " left join article_details on (ad_pwsk=doi_article)" +
            " left join article_headers on (ah_pwsk=ad_article_header)" +
            " where (doi_document=?)";

    /**
     * Parameter order is reversed against documentItemsForArticle: the article key, compared as
     * ad_pwsk, comes first and the document second.
     */
    public static final String articleCheckDocumentItemsList = "select * from document_items" +
            " left join article_details on (ad_pwsk=doi_article)" +
            " left join article_headers on (ah_pwsk=ad_article_header)" +
            " where (ad_pwsk=?) and (doi_document=?)";

    /**
     * Binds uhf code, then barcode, then document, the reverse of documentItemsCheck.
     */
    public static final String codeCheckDocumentItemsList = "select * from document_items" +
            " left join article_details on (ad_pwsk=doi_article)" +
            " left join article_headers on (ah_pwsk=ad_article_header)" +
            " where ((ad_uhf_code=?) or (ad_barcode=?)) and (doi_document=?)";

    /**
     * Looks up one item by its own doi_pwsk; the article_kits join gives one row per kit row
     * referencing the article, so one item may yield several rows, or one with null ak_ columns.
     */
    public static final String getDocumentItemAndTool = "select * from document_items" +
            " left join article_details on (ad_pwsk=doi_article)" +
            " left join article_headers on (ah_pwsk=ad_article_header)" +
            " left join article_kits on (ak_article_ref=ad_pwsk)" +
            " where (doi_pwsk=?)";

    /**
     * Has no article_headers join, so no ah_ columns come back, and only items with doi_found=1
     * match.
     */
    public static final String documentCheckByCode = "select * from document_items left join article_details on (ad_pwsk=doi_article)"
            + " where (doi_document=?) and ((ad_barcode=?) or (ad_uhf_code=?)) and (doi_found=1)";

    /**
     * The subquery collects every ak_pwsk_ref whose kit contains the given article; the outer
     * query returns all members of those kits, that article included. Example: article 7 in kit 3
     * with articles 7, 8 and 9 gives three rows.
     */
    public static final String selectArticleKits = "select * from article_kits" +
            " left join article_details on (ad_pwsk=ak_article_ref)" +
            " left join article_headers on (ah_pwsk=ad_article_header)" +
            " where ak_pwsk_ref in " +
            " (select ak_pwsk_ref from article_kits" +
            "     left join article_details on (ad_pwsk=ak_article_ref)" +
            "     where ad_pwsk=?)";

    /**
     * Lists details not marked found in the given document; items with doi_found other than 1 do
     * not exclude their article.
     */
    public static final String nonDuplicateArticleList = "select * from article_details" +
            " left join article_headers on (ah_pwsk=ad_article_header)" +
            " where (not ad_pwsk in" +
            " (select doi_article from document_items where (doi_document=?) and doi_found=1))";

    public static final String articleItemsList = "select * from article_details"
            + " left join article_headers on (ah_pwsk=ad_article_header)"
            + " where ad_article_header=? order by ad_serial_number";

    /**
     * Binds uhf code first, then barcode, and returns every detail matching either.
     */
    public static final String articleCardByCode = "select * from article_details"
            + " left join article_headers on (ah_pwsk=ad_article_header)"
            + " where (ad_uhf_code=?) or (ad_barcode=?)";

    public static final String articleCardByBarcode = "select * from article_details"
            + " left join article_headers on (ah_pwsk=ad_article_header)"
            + " where ad_barcode=?";

    public static final String articleCardByUhf = "select * from article_details"
            + " left join article_headers on (ah_pwsk=ad_article_header)"
            + " where ad_uhf_code=?";

    public static final String articleItemByBarcode = "select * from article_details"
            + " left join article_headers on (ah_pwsk=ad_article_header)"
            + " where (ah_pwsk=?) and (ad_barcode=?)";

    public static final String articleItemByUhf = "select * from article_details"
            + " left join article_headers on (ah_pwsk=ad_article_header)"
            + " where (ah_pwsk=?) and (ad_uhf_code=?)";

    public static final String getArticleCard = "select * from article_details"
            + " left join article_headers on (ah_pwsk=ad_article_header)"
            + " where ad_pwsk=?";

    /**
     * Binds the header key, then a like pattern that must carry its own wildcards: "%12%" matches
     * any catalog containing 12, while "12" matches only that exact value.
     */
    public static final String articleItemsListByCatalogNumber = "select * from article_headers"
            + " left join article_details on (ah_pwsk=ad_article_header)"
            + " where (ah_pwsk=?) and (ah_catalog like ?) order by ad_serial_number";

    public static final String articleItemsListByIndex = "select * from article_headers" +
            " left join article_details on (ah_pwsk=ad_article_header)" +
            " where (ah_pwsk=?) and (ah_index like ?) order by ad_serial_number";

    public static final String articleItemsListBySerialNumber = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header)" +
            " where (ah_pwsk=?) and (ad_serial_number like ?) order by ad_serial_number";

    public static final String articleItemsListByName = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header)" +
            " where (ah_pwsk=?) and (ah_name like ?) order by ad_serial_number";

    public static final String articleItemsListByInventoryNumber = "select * from article_details"
            + " left join article_headers on (ah_pwsk=ad_article_header)"
            + " where (ah_pwsk=?) and (ad_inv_number like ?) order by ad_serial_number";

    /**
     * One row per header whose catalog matches, with only the pattern bound; starting from
     * article_headers keeps headers without details, with null ad_ columns.
     */
    public static final String articleCardsGroupByCatalogNumber = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header)" +
            " where ah_catalog like ?" + groupByPwskRef + " order by ah_catalog";

    public static final String articleCardsGroupByIndex = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header)" +
            " where ah_index like ?" + groupByPwskRef + " order by ah_index";

    /**
     * Starts from article_details, so a header appears only through a detail whose serial number
     * matches.
     */
    public static final String articleCardsGroupBySerialNumber = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header)" +
            " where ad_serial_number like ?" + groupByPwskRef + " order by ad_serial_number";

    public static final String articleCardsGroupByName = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header)" +
            " where ah_name like ?" + groupByPwskRef + " order by ah_name_lowercase";

    public static final String articleCardsGroupByInventoryNumber = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header)" +
            " where ad_inv_number like ?" + groupByPwskRef + " order by ad_inv_number";

    /**
     * No filter and no parameters: every header, with or without details, one row each.
     */
    public static final String articleCardsGroupByPwskRef = "select * from article_headers left join article_details on (ad_article_header=ah_pwsk)" + groupByPwskRef + " order by ah_name_lowercase";

    public static final String articleCardsGroupWithProblems = "select * from article_headers left join article_details on (ad_article_header=ah_pwsk)" +
            " where (ah_problem=1) or (ad_problem=1)" + groupByPwskRef + " order by ah_name_lowercase";

    /**
     * Picks headers where any insert or edit date on the header or on any detail is above zero;
     * binds nothing and sets no order.
     */
    public static final String articleCardsForExport = "select * from article_headers left join article_details on (ah_pwsk=ad_article_header)"
            + " where (ah_insert_date>0) or (ah_edit_date>0) or (ad_insert_date>0) or (ad_edit_date>0)" + groupByPwskRef;

    public static final String defaultArticleList = "select * from article_details"
            + " left join article_headers on (ah_pwsk=ad_article_header)";

    /**
     * When doc_problem=1 every item passes, one row per item, or a single row with null item
     * columns if there are none; otherwise only items with doi_problem=1 appear.
     */
    public static final String documentsWithProblem = "select * from documents"
            + " left join document_items on (doc_pwsk=doi_document)"
            + " where ((doc_problem=1) or (doi_problem=1))";

    /**
     * One row per document with its inventory description; count(doi_pwsk) counts only rows that
     * passed the filter. Example: doc_problem=0 with 5 items, 2 flagged, gives 2; doc_problem=1
     * gives 5, or 0 with no items, since a null doi_pwsk is not counted.
     */
    public static final String inventoriesWithProblems = "select inv_description,doc_inventory,doc_pwsk,count(doi_pwsk) from documents"
            + " left join document_items on (doc_pwsk=doi_document)"
            + " left join inventories on (inv_pwsk=doc_inventory)"
            + " where (doc_problem=1) or (doi_problem=1) group by doc_pwsk";

    /**
     * Same row rule as documentsWithProblem, limited to the inventory bound as the only parameter.
     */
    public static final String inventoryDocumentsWithProblem = "select * from documents"
            + " left join document_items on (doc_pwsk=doi_document)"
            + " where (doc_inventory=?) and ((doc_problem=1) or (doi_problem=1))";
}
