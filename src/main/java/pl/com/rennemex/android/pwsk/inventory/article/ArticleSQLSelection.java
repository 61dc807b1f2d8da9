/*
 * Builds SQL text and bind parameters for article lookups, returned as SQLSelectionRecord pairs.
 * The three entry points cover searching by one text field within the current document, exact
 * lookup by barcode or UHF code, and listing the articles at a document's location. Each appends
 * optional filters taken from ContextInventory through the build*Condition helpers. A helper
 * returns an empty string when its context value is empty, so that filter simply drops out of the
 * query.
 */
package pl.com.rennemex.android.pwsk.inventory.article;

import pl.com.rennemex.android.pwsk.database.SQLSelectionRecord;
import pl.com.rennemex.android.pwsk.inventory.ContextDocument;
import pl.com.rennemex.android.pwsk.inventory.ContextInventory;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;

import unnamed.StringAppend;
import unnamed.StringConcat;

final public class ArticleSQLSelection {

    /**
     * Returns a fragment beginning with " and" that goes after an existing where clause. The refs
     * string is inserted verbatim into the IN list, so "3,7" gives " and (ah_group in (3,7))".
     */
    public static String buildGroupCondition() {
        final String groupRefs = ContextInventory.getGroupRefs();
        if (groupRefs.isEmpty()) {
            return "";
        } else {
            return StringConcat.concat(" and (ah_group in (", groupRefs, "))");
        }
    }

    /**
     * Same shape as the group filter, applied to ah_type.
     */
    public static String buildTypeCondition() {
        final String typeRefs = ContextInventory.getTypeRefs();
        if (typeRefs.isEmpty()) {
            return "";
        } else {
            return StringConcat.concat(" and (ah_type in (", typeRefs, "))");
        }
    }

    /**
     * The kst value is an entire SQL expression rather than a list, so it is only wrapped in
     * parentheses and joined with "and".
     */
    public static String buildKstCondition() {
        final String kstCondition = ContextInventory.getKstCondition();
        if (kstCondition.isEmpty()) {
            return "";
        } else {
            return StringConcat.concat(" and (", kstCondition, ")");
        }
    }

    /**
     * Filters on the cost center stored on articles_locations, not on the article header.
     */
    public static String buildCostCenterCondition() {
        final String costCenterRefs = ContextInventory.getCostCenterRefs();
        if (costCenterRefs.isEmpty()) {
            return "";
        } else {
            return StringConcat.concat(" and (al_cost_center in (", costCenterRefs, "))");
        }
    }

    /**
     * searchType chooses which column the condition is matched on: 0 name, 1 index, 2 catalog, 4
     * serial number, 5 inventory number. Every branch excludes articles already marked found in
     * the current document, so the document ref is always the first bind parameter.
     */
    public static SQLSelectionRecord getArticleSQLSelection(int searchType, String condition) {
        String sqlQ;
        String[] params;
        String orderBy;
        switch (searchType) {
            case 0:
                sqlQ = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) left join articles_locations on (al_article=ad_pwsk) where (not ad_pwsk in (select doi_article from document_items where (doi_document=?) and doi_found=1)) and (ah_name_lowercase like ?)";
                // Name search is a contains match: "pump" binds as "%pump%".
                condition = StringConcat.concat("%", condition, "%");
                params = new String[]{ContextDocument.getDocument().getPwskRefString(), condition};
                orderBy = " order by ah_name_lowercase";
                break;
            case 1:
                sqlQ = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) left join articles_locations on (al_article=ad_pwsk) where (not ad_pwsk in (select doi_article from document_items where (doi_document=?) and doi_found=1)) and (ah_index like ?)";
                // Index, catalog, serial and inventory-number searches are prefix matches: "AB"
                // binds as "AB%".
                condition = StringAppend.append(condition, "%");
                params = new String[]{ContextDocument.getDocument().getPwskRefString(), condition};
                orderBy = " order by ah_index";
                break;
            case 2:
                sqlQ = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) left join articles_locations on (al_article=ad_pwsk) where (not ad_pwsk in (select doi_article from document_items where (doi_document=?) and doi_found=1)) and (ah_catalog like ?)";
                condition = StringAppend.append(condition, "%");
                params = new String[]{ContextDocument.getDocument().getPwskRefString(), condition};
                orderBy = " order by ah_catalog";
                break;
            case 4:
                sqlQ = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) left join articles_locations on (al_article=ad_pwsk) where (not ad_pwsk in (select doi_article from document_items where (doi_document=?) and doi_found=1)) and (ad_serial_number like ?)";
                condition = StringAppend.append(condition, "%");
                params = new String[]{ContextDocument.getDocument().getPwskRefString(), condition};
                orderBy = " order by ad_serial_number";
                break;
            case 5:
                sqlQ = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) left join articles_locations on (al_article=ad_pwsk) where (not ad_pwsk in (select doi_article from document_items where (doi_document=?) and doi_found=1)) and (ad_inv_number like ?)";
                condition = StringAppend.append(condition, "%");
                params = new String[]{ContextDocument.getDocument().getPwskRefString(), condition};
                orderBy = " order by ad_inv_number";
                break;

            default:
                // Type 3 and any unknown type apply no text filter and ignore condition, so only
                // the document parameter is bound.
                sqlQ = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) left join articles_locations on (al_article=ad_pwsk) where (not ad_pwsk in (select doi_article from document_items where (doi_document=?) and doi_found=1))";
                params = new String[]{ContextDocument.getDocument().getPwskRefString()};
                orderBy = " order by ah_name_lowercase";
                break;
        }
        // The context filters must come before "group by", and the order clause must come last.
        // Grouping on ad_pwsk collapses the extra rows the location join can produce into one row
        // per article detail.
        return new SQLSelectionRecord(new StringBuilder(sqlQ).append(buildGroupCondition()).append(buildTypeCondition()).append(buildKstCondition()).append(buildCostCenterCondition()).append(" group by ad_pwsk").append(orderBy).toString(), params);
    }

    /**
     * flag true matches on barcode and false on UHF code. Both sides are uppercased for a
     * case-insensitive exact match, so s must not be null. Unlike the search above, found items
     * are not excluded and no ordering is applied.
     */
    public static SQLSelectionRecord getArticleSQLSelection(boolean flag, String s) {
        String sqlQ;
        if (flag) {
            sqlQ = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) left join articles_locations on (al_article=ad_pwsk) where (upper(ad_barcode)=?)";
        } else {
            sqlQ = "select * from article_details left join article_headers on (ah_pwsk=ad_article_header) left join articles_locations on (al_article=ad_pwsk) where (upper(ad_uhf_code)=?)";
        }
        return new SQLSelectionRecord(new StringBuilder(sqlQ).append(buildGroupCondition()).append(buildTypeCondition()).append(buildKstCondition()).append(buildCostCenterCondition()).append(" group by ad_pwsk").toString(), new String[]{s.toUpperCase()});
    }

    public static SQLSelectionRecord getArticleSQLSelection(DocumentModel documentModel) {
        String costCenterCondition;
        String costCenter;

        // A cost center ref of 0 means no cost center filter. Here the cost center comes from the
        // document rather than from the ContextInventory filter.
        if (documentModel.getCostCenterRef() == 0L) {
            costCenter = null;
        } else {
            costCenter = Long.toString(documentModel.getCostCenterRef());
        }
        if (costCenter == null) {
            costCenterCondition = "";
        } else {
            costCenterCondition = StringConcat.concat(" and (al_cost_center=", costCenter, ")");
        }

        // Values are substituted into placeholders instead of bound, which is why the parameter
        // array is null. virtual_location_ref is the location of the highest-numbered document in
        // the same inventory where the article was found, falling back to al_location. A row
        // matches if either location equals the document's location, so a moved article shows both
        // at its new and its stored location. For inventory 5 and location 12, the query contains
        // "(doc_inventory=5)" and "(virtual_location_ref=12)". ph_where_extra directly follows the
        // closing parenthesis, which works because each fragment starts with " and". Grouping on
        // al_article keeps one row per article.
        return new SQLSelectionRecord(
                ("select "
                        + "coalesce( "
                        + "(select doc_location from documents "
                        + " left join document_items on (doi_document=doc_pwsk) "
                        + " where "
                        + "   (doc_inventory=ph_inventory) "
                        + "  and (doi_article=ad_pwsk) "
                        + "  and (doi_found=1) "
                        + " order by doc_pwsk desc "
                        + " limit 1 "
                        + ")"
                        + ","
                        + "al_location) "
                        + "as virtual_location_ref,"
                        + "* from articles_locations"
                        + " left join article_details on (ad_pwsk=al_article)"
                        + " left join article_headers on (ah_pwsk=ad_article_header)"
                        + " where "
                        + "((virtual_location_ref=ph_location) or (al_location=ph_location))"
                        + "ph_where_extra"
                        + " group by al_article")
                        .replace("ph_inventory", Long.toString(documentModel.getInventoryRef()))
                        .replace("ph_location", Long.toString(documentModel.getLocationRef()))
                        .replace("ph_where_extra", buildGroupCondition() + buildTypeCondition() + buildKstCondition() + costCenterCondition),
                null
        );
    }
}
