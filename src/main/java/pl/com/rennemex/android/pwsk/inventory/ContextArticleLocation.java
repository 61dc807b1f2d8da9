/*
 * Works out which location an article is in for the current inventory and document. An article's
 * effective location, virtual_location_ref, is the location of the newest document (highest
 * doc_pwsk) in the inventory that marked it found. When no such document exists, it falls back to
 * al_location from articles_locations. SQL is built as text, with ph_ placeholders replaced by
 * numeric refs. The refs come from ContextInventory, ContextDocument and the given models, so
 * those must be loaded before any call.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.database.Cursor;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleLocationModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;
import pl.com.rennemex.android.pwsk.inventory.model.LocationModel;

public final class ContextArticleLocation {

    private static final String TAG = ContextArticleLocation.class.getSimpleName();

    /**
     * Replaces the inventory and document placeholders from ContextInventory and ContextDocument,
     * the article from the given details, and the location from the current document's location
     * ref.
     */
    private static String buildSQLSelection(final String sqlSelect, ArticleDetailsModel articleDetails) {
        return sqlSelect
                .replace("ph_inventory", ContextInventory.getInventory().getPwskRefString())
                .replace("ph_document", ContextDocument.getDocument().getPwskRefString())
                .replace("ph_article", articleDetails.getPwskRefString())
                .replace("ph_location", Long.toString(ContextDocument.getDocument().getLocationRef()));
    }

    /**
     * Lists the articles whose effective or recorded location equals dm's location, grouped to one
     * row per article. Group and type filters apply only when ContextInventory returns non-null
     * ref lists. A cost centre of 0 adds no filter, while 42 adds " and (al_cost_center=42)".
     */
    public static String buildArticlesListByDocumentLocation(DocumentModel dm) {
        String refs = ContextInventory.getGroupRefs();
        String whereGroups = (refs == null ? "" : " and (ah_group in (" + refs + "))");
        refs = ContextInventory.getTypeRefs();
        String whereTypes = (refs == null ? "" : " and (ah_type in (" + refs + "))");
        refs = (dm.getCostCenterRef() == 0L ? null : Long.toString(dm.getCostCenterRef()));
        String whereCostCenter = (refs != null ? " and (al_cost_center=" + refs + ")" : "");
        String sqlStatement = "select"
                + " coalesce("
                + " (select doc_location from documents "
                + " left join document_items on (doi_document=doc_pwsk) "
                + " where "
                + "   (doc_inventory=ph_inventory)"
                + "   and (doi_article=ad_pwsk)"
                + "   and (doi_found=1)"
                + "  order by doc_pwsk desc"
                + "  limit 1"
                + " )"
                + ",al_location) as virtual_location_ref,"
                + "* from articles_locations"
                + " left join article_details on (ad_pwsk=al_article)"
                + " where ((virtual_location_ref=ph_location) or (al_location=ph_location))ph_where_extra"
                + " group by al_article";
        // The inventory and location placeholders here come from dm, not from ContextDocument; the
        // extra filters replace ph_where_extra after the row condition.
        return sqlStatement
                .replace("ph_inventory", Long.toString(dm.getInventoryRef()))
                .replace("ph_location", Long.toString(dm.getLocationRef()))
                .replace("ph_where_extra", whereGroups + whereTypes + whereCostCenter);
    }

    /**
     * Variant "I" checks the details' own branch, where an empty branch list accepts every branch.
     * Other variants return true at the first articles_locations row whose branch is in the list,
     * and an empty list matches no row.
     */
    public static boolean isArticleLocationInInventoryBranches(final ArticleDetailsModel adm) {
        if (ContextInventory.getInventoryVariant().equalsIgnoreCase("I")) {
            return (ContextInventory.getListOfBranches().isEmpty() || ContextInventory.getListOfBranches().contains(adm.getBranchPwskRef()));
        } else {
            boolean r = false;
            try (Cursor c = new SQLAccess(Database.getReadable()).rawQuery(TAG,
                    "select * from articles_locations where (al_article=?)",
                    new String[]{adm.getPwskRefString()}
            )) {
                if (c.moveToFirst()) {
                    do {
                        if (ContextInventory.getListOfBranches().contains((new ArticleLocationModel(c)).getBranchRef())) {
                            r = true;
                            break;
                        }
                    } while (c.moveToNext());
                }
            }
            return r;
        }
    }

    public static boolean isArticleLocationEqualDocumentLocation(final ArticleHeaderModel ahm, ArticleDetailsModel adm) {
        // With no current inventory, or inventory mode 0, the check is skipped and passes.
        if (ContextInventory.getInventory().isNullPwskRef() || ContextInventory.getInventory().getMode() == 0)
            return true;
        SQLAccess sql = new SQLAccess(Database.getReadable());
        boolean r = false;
        // The current document is excluded so the effective location comes from earlier counts;
        // grouping by al_location yields one row per recorded location.
        String sqlStatement = "select"
                + " coalesce("
                + " (select doc_location from documents "
                + " left join document_items on (doi_document=doc_pwsk) "
                + " where "
                + "   (doc_inventory=ph_inventory)"
                + "   and (doc_pwsk<>ph_document)"
                + "   and (doi_article=ad_pwsk)"
                + "   and (doi_found=1)"
                + "  order by doc_pwsk desc"
                + "  limit 1"
                + " )"
                + ",al_location) as virtual_location_ref,"
                + "* from articles_locations"
                + " left join article_details on (ad_pwsk=al_article)"
                + " left join article_headers on (ah_pwsk=ad_article_header)"
                + " left join locations on (loc_pwsk=virtual_location_ref)"
                + " where (al_article=ph_article)"
                + " group by al_location";
        try (Cursor c = sql.rawQuery(TAG, buildSQLSelection(sqlStatement, adm), null)) {
            // More than one location for a unique article is only logged; the check still runs.
            if (c.getCount() > 1) {
                if (ahm.isUnique())
                    PwskTracer.logDebug(TAG, ahm + ": The unique Article is in multiple locations.");
            }
            if (c.moveToFirst()) {
                do {
                    // True when any row's joined location equals the current document's location.
                    if ((new LocationModel(c)).getPwskRef() == ContextDocument.getDocument().getLocationRef()) {
                        r = true;
                        break;
                    }
                } while (c.moveToNext());
            }
        }
        return r;
    }

    public static String getArticleLocationName(Context context, DocumentModel dm, ArticleDetailsModel adm) {
        String sqlStatement;
        // Without a document, every found document counts and rows are not grouped. With a
        // document, the current document (taken from ContextDocument, as in buildSQLSelection) is
        // excluded and rows are grouped per location.
        if (dm == null) {
            sqlStatement = "select"
                    + " coalesce("
                    + " (select doc_location from documents "
                    + " left join document_items on (doi_document=doc_pwsk) "
                    + " where "
                    + "   (doc_inventory=ph_inventory)"
                    + "   and (doi_article=ad_pwsk)"
                    + "   and (doi_found=1)"
                    + "  order by doc_pwsk desc"
                    + "  limit 1"
                    + " )"
                    + ",al_location) as virtual_location_ref,"
                    + "* from articles_locations"
                    + " left join article_details on (ad_pwsk=al_article)"
                    + " left join article_headers on (ah_pwsk=ad_article_header)"
                    + " left join locations on (loc_pwsk=virtual_location_ref)"
                    + " where (al_article=ph_article)";
        } else {
            sqlStatement = "select"
                    + " coalesce("
                    + " (select doc_location from documents "
                    + " left join document_items on (doi_document=doc_pwsk) "
                    + " where "
                    + "   (doc_inventory=ph_inventory)"
                    + "   and (doc_pwsk<>ph_document)"
                    + "   and (doi_article=ad_pwsk)"
                    + "   and (doi_found=1)"
                    + "  order by doc_pwsk desc"
                    + "  limit 1"
                    + " )"
                    + ",al_location) as virtual_location_ref,"
                    + "* from articles_locations"
                    + " left join article_details on (ad_pwsk=al_article)"
                    + " left join article_headers on (ah_pwsk=ad_article_header)"
                    + " left join locations on (loc_pwsk=virtual_location_ref)"
                    + " where (al_article=ph_article)"
                    + " group by al_location";
        }
        try (Cursor c = new SQLAccess(Database.getReadable()).rawQuery(TAG, buildSQLSelection(sqlStatement, adm), null)) {
            // Zero rows give location_empty, one row gives that location's text, and two or more
            // give location_multi.
            switch (c.getCount()) {
                case 0:
                    return context.getString(R.string.location_empty);
                case 1:
                    if (c.moveToFirst())
                        return (new LocationModel(c)).toString();
                    return context.getString(R.string.location_empty);
            }
        }
        return context.getString(R.string.location_multi);
    }

}
