/*
 * Synchronizes the local SQLite inventory database with a remote side over one of three channels
 * chosen by a preference. run() opens one transaction, empties every table when the import version
 * is 0, and collects local documents, edited article headers and details, and flagged locations
 * and places into JSON. If anything was collected, it posts the export and
 * exportAnalyzeResponseTask applies the per-record results before calling importAction; otherwise
 * importAction runs directly. importAction downloads reference data, applies deletions, upserts
 * each table through syncTable, pages through article details and headers by a maxID high-water
 * mark, renumbers negative refs and marks the transaction successful. problemHeaders and
 * problemDetails carry export problems into the import, and isCanceled is checked between steps.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskHttpHelper;
import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.device.collector.Collector;
import pl.com.rennemex.android.pwsk.inventory.channel.ChannelService;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleKitModel;
import pl.com.rennemex.android.pwsk.inventory.model.BranchModel;
import pl.com.rennemex.android.pwsk.inventory.model.ContractorModel;
import pl.com.rennemex.android.pwsk.inventory.model.CostCenterModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.inventory.model.DocumentModel;
import pl.com.rennemex.android.pwsk.inventory.model.GroupModel;
import pl.com.rennemex.android.pwsk.inventory.model.InventoryModel;
import pl.com.rennemex.android.pwsk.inventory.model.LocationModel;
import pl.com.rennemex.android.pwsk.inventory.model.ManufacturerModel;
import pl.com.rennemex.android.pwsk.inventory.model.OrderModel;
import pl.com.rennemex.android.pwsk.inventory.model.PlaceModel;
import pl.com.rennemex.android.pwsk.inventory.model.StatusModel;
import pl.com.rennemex.android.pwsk.inventory.model.TypeModel;
import pl.com.rennemex.android.pwsk.inventory.model.UnitMeasureModel;
import pl.com.rennemex.android.pwsk.inventory.model.UserModel;

/**
 * Runs the whole export-then-import cycle on one call to run() and reports progress through the
 * inherited sendMessage, using numeric codes, sometimes with a table name, total and index as the
 * payload.
 */
public final class SyncRunnable extends PwskHandlerRunnable {

    private final String TAG = SyncRunnable.class.getSimpleName();
    /**
     * Source of resource strings, shared preferences and the channel settings read by
     * SharedFunctions and ChannelService.
     */
    private final Context context;
    /**
     * Maps an article header pwsk ref to the server message for headers that had no inner ref and
     * came back as a problem during export; the NARZBASE import reads it to flag the freshly
     * synced record again.
     */
    private final Map<Long, String> problemHeaders = new HashMap<>();
    /**
     * Same as problemHeaders but for article details, filled when a detail without an inner ref
     * returns REZULTAT above 0, and read by the NARZPRZ import.
     */
    private final Map<Long, String> problemDetails = new HashMap<>();
    /**
     * Paging high-water mark for the article detail and header downloads; it is a field because
     * the syncTable lambdas must update it, and Java lambdas cannot assign to local variables.
     */
    private long maxID;

    /**
     * Keeps the context for later lookups and passes the handler to the base class; the maps start
     * empty for each new instance.
     */
    public SyncRunnable(@NonNull Context context, @NonNull Handler handler) {
        super(handler);
        this.context = context;

        problemHeaders.clear();
        problemDetails.clear();
    }

    /**
     * Cancellation is true if the base class says so or if the "sync.cancelled" preference is set;
     * the preference is read again on every call, so a change written while the sync runs is seen
     * at the next check.
     */
    @Override
    public boolean isCanceled() {
        return super.isCanceled() ||
                PwskUtils.getPreference(context).getBoolean("sync.cancelled", false);
    }

    /**
     * Resolves a resource id through the stored context, so messages follow the device locale.
     */
    private String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Repoints every document item that references oldRef to newRef; it is called whenever an
     * article detail's pwsk ref changes, so items keep pointing at the same detail, e.g. items
     * with doi_article -42 become 1001 after the detail is renumbered to 1001.
     */
    private static void updateArticleRef(@NonNull SQLiteDatabase db, long oldRef, long newRef) {
        try (SQLiteStatement statement = db.compileStatement("update document_items set doi_article=? where doi_article=?")) {
            statement.bindLong(1, newRef);
            statement.bindLong(2, oldRef);
            statement.executeUpdateDelete();
        }
    }

    /**
     * Entry point: it reports the start, wipes tables on a first import, builds the four export
     * arrays, and then either posts them or goes straight to importAction, all inside one
     * transaction.
     */
    @Override
    public void run() {
        super.run();
        sendMessage(1102, getString(R.string.pwsk_sync_starting));
        int _index;
        int _count;
        // All writes of a run, including the first-import wipe, share this transaction;
        // endTransaction in the finally block commits only if importAction reached
        // setTransactionSuccessful, so an exception or a cancellation rolls everything back.
        final SQLiteDatabase db = Database.getWritable();
        db.beginTransaction();
        try {
            // An import version of 0 means no import has completed yet, so every table is cleared
            // and importAction later uses init instead of sync on empty tables.
            long syncImportVersion = SharedFunctions.getSyncImportVersion(context);
            if (syncImportVersion == 0) {
                // document_items precedes documents and article_details precedes article_headers,
                // so child rows are removed before the rows they reference.
                String[] tables = {
                        "contractors",
                        "cost_centers",
                        "orders",
                        "document_items",
                        "documents",
                        "locations",
                        "places",
                        "status",
                        "article_details",
                        "article_headers",
                        "article_kits",
                        "branches",
                        "groups",
                        "manufactures",
                        "types",
                        "units_measure",
                        "users"
                    };
                _count = 16;
                _index = 1;
                for (String table : tables) {
                    // The table name comes only from the fixed array above, and each delete is
                    // reported with the table name and a running index before it executes.
                    try (SQLiteStatement statement = db.compileStatement("delete from " + table)) {
                        sendMessage(1101, new Object[]{table, _count, _index++});
                        statement.executeUpdateDelete();
                    }
                }
            }
            sendMessage(1102, getString(R.string.pwsk_export_started));
            // Each document becomes a JSON record with UUID and NOWY removed; returning null makes
            // collect drop that document, because collect adds only non-null results.
            JSONArray _JINW = collect(db, "select * from documents", null, cur -> {
                DocumentModel document = new DocumentModel(cur);
                sendMessage(1102, document.toString());
                JSONObject jrec = document.toJSON(null);
                if (jrec == null) {
                    return null;
                }
                jrec.remove("UUID");
                jrec.remove("NOWY");
                // Nests the document's found items (doi_found=1) under INWP, selected by the
                // document's pwsk ref bound as a string parameter.
                return jrec.put("INWP", collect(db, "select * from document_items where (doi_document=?) and (doi_found=1)",
                        new String[] { document.getPwskRefString() }, cursor -> {
                            // An item whose toJSON yields null still contributes an empty object
                            // here, unlike a failed document, which is dropped entirely.
                            final JSONObject jSONInwp = new DocumentItemModel(cursor).toJSON(null);
                            if (jSONInwp == null) {
                                return new JSONObject();
                            }
                            jSONInwp.remove("UUID");
                            jSONInwp.remove("INW_PK");
                            jSONInwp.remove("PERMANENT");
                            jSONInwp.remove("FOUND");
                            jSONInwp.remove("NAZWA_KOMPLET");
                            jSONInwp.remove("KOMPLET_ILOSC");
                            // INWP_PK carries the item's doi_pwsk value; the INW part of the
                            // response names items by INWP_PK, and exportAnalyzeResponseTask
                            // builds each DocumentItemModel from that key.
                            return jSONInwp.put("INWP_PK", cursor.getLong(cursor.getColumnIndexOrThrow("doi_pwsk")));
                        }));
            });
            // Selects headers that were inserted or edited, either on the header or on any detail;
            // the left join yields one row per detail, so group by ah_pwsk folds them back, e.g. a
            // header with three edited details gives three joined rows but one exported record.
            JSONArray _JNARZ = collect(db, "select * from article_headers left join article_details on (ah_pwsk=ad_article_header) where"
                            + " (ah_insert_date>0) or (ah_edit_date>0) or (ad_insert_date>0) or (ad_edit_date>0)" +
                    " group by ah_pwsk", null, cur -> {
                ArticleHeaderModel article = new ArticleHeaderModel(cur);
                sendMessage(1102, article.toString());
                JSONObject jHdr = article.toJSON(null);
                if (jHdr == null) {
                    return null;
                }
                // UUID, PROBLEM and KOMUNIKAT are dropped so local problem state is not sent back
                // in the export.
                jHdr.remove("UUID");
                jHdr.remove("PROBLEM");
                jHdr.remove("KOMUNIKAT");
                // The nested NARZPRZ array lists only this header's details that carry an insert
                // or edit date, matched by the header's pwsk ref.
                return jHdr.put("NARZPRZ", collect(db, "select * from article_details where" +
                                " ((ad_insert_date>0) or (ad_edit_date>0)) and (ad_article_header=?)",
                        new String[] { article.getPwskRefString() }, cursor -> {
                            final ArticleDetailsModel details = new ArticleDetailsModel(cursor);
                            sendMessage(1102, article + "." + cursor.getPosition());
                            JSONObject jDetails = details.toJSON(null);
                            if (jDetails == null) {
                                return new JSONObject();
                            }
                            // NARZBASE_PK, CENA and LOKALIZACJE are removed from each detail
                            // before export; a detail that fails toJSON becomes an empty object.
                            jDetails.remove("NARZBASE_PK");
                            jDetails.remove("CENA");
                            jDetails.remove("LOKALIZACJE");
                            return jDetails;
                        }));
            });
            // Only locations with a positive pwsk ref and a non-zero loc_inner are exported; the
            // places query below applies the same two conditions.
            JSONArray _JLOKALIZACJA = collect(db, "select * from locations where" +
                    " (loc_pwsk>0) and (loc_inner<>0)", null, cur -> {
                LocationModel location = new LocationModel(cur);
                sendMessage(1102, location.toString());
                return location.toJSON(null);
                });
            JSONArray _JMIEJSCE = collect(db, "select * from places where" +
                    " (pl_pwsk>0) and (pl_inner<>0)", null, cur -> {
                PlaceModel place = new PlaceModel(cur);
                sendMessage(1102, place.toString());
                return place.toJSON(null);
                });
            // A cancellation during collection stops here, before anything is sent; the
            // transaction then ends without success.
            if (isCanceled()) {
                sendMessage(1155);
            } else if (_JINW.length() > 0 || _JNARZ.length() > 0 || _JLOKALIZACJA.length() > 0 || _JMIEJSCE.length() > 0) {
                // WERSJA is the export counter from preferences; importAction increases it by one
                // only after a successful import.
                JSONObject jExport = new JSONObject()
                        .put("WERSJA", PwskUtils.getPreference(context).getLong("sync.export.version", 0))
                        .put("STANOWISKO_UUID", SharedFunctions.getAppPrivateKey(context))
                        .put("STANOWISKO_OPIS", SharedFunctions.getAppDeviceName(context))
                        .put("LOKALIZACJA", _JLOKALIZACJA)
                        .put("MIEJSCE", _JMIEJSCE)
                        .put("NARZBASE", _JNARZ)
                        .put("INW", _JINW);
                final String content = jExport.toString();
                // Channel "0" posts over HTTP, "1" and "2" use ChannelService's FTP and HD
                // helpers; an unknown channel only reports code 1129 and skips the import
                // entirely.
                switch (SharedFunctions.getSyncChannel(context)) {
                    case "0":
                        exportAnalyzeResponseTask(db, PwskHttpHelper.postHttpContent(3000, ChannelService.buildSyncOutputRequest(context), content));
                        break;
                    case "1":
                        exportAnalyzeResponseTask(db, ChannelService.postFTPTextContent(context, content));
                        break;
                    case "2":
                        exportAnalyzeResponseTask(db, ChannelService.postHDTextContent(context, content));
                        break;
                    default:
                        sendMessage(1129);
                        break;
                }
            } else {
                importAction(db);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(1159, e);
        } finally {
            // Ends the transaction on every path; data is kept only when importAction has called
            // setTransactionSuccessful first.
            db.endTransaction();
        }
    }

    /**
     * Applies the server's per-record verdicts in the order MIEJSCE, LOKALIZACJA, NARZBASE, INW
     * and then runs the import; a non-zero response result is thrown as an exception so run
     * reports it and rolls back.
     */
    private void exportAnalyzeResponseTask(@NonNull SQLiteDatabase db, @NonNull PwskHttpResponse resp) throws Exception {
        int _index;
        int _count;
        if (isCanceled()) {
            sendMessage(1155);
        } else if (resp.getResult() != 0) {
            throw new Exception(resp.getMessage());
        } else {
            JSONObject jModels = resp.getContent();
            JSONArray jModel;
            JSONObject jModelRec;
            // Each record carries the local key and the server-assigned key; both default to 0
            // when absent.
            jModel = jModels.optJSONArray("MIEJSCE");
            if (jModel != null && !isCanceled()) {
                long _PK = 0;
                long _PWSK_PK;
                _count = jModel.length();
                for (_index = 0; _index < _count && !isCanceled(); ++_index) {
                    jModelRec = jModel.getJSONObject(_index);
                    _PK = jModelRec.optLong("LOKALIZACJA_PK", 0);
                    _PWSK_PK = jModelRec.optLong("LOKALIZACJA_PWSK_PK", 0);
                    sendMessage(1101, new Object[]{"MIEJSCE: " + _PK, _count, _index});
                    PlaceModel place = new PlaceModel( _PK);
                    // Records for which the model reports a null pwsk ref are skipped without
                    // touching the database.
                    if (!place.isNullPwskRef()) {
                        int result = jModelRec.optInt("REZULTAT");
                        // REZULTAT 0 stores the server key on the local row; any other value
                        // deletes the local row and sets the replacement key to 0; either database
                        // call affecting no rows aborts the whole run.
                        if (result == 0) {
                            if (place.updatePwskRef( db, _PWSK_PK) < 1) {
                                throw new Exception(getString(R.string.pwsk_database_failure));
                            }
                        } else {
                            if (place.delete(db) < 1) {
                                throw new Exception(getString(R.string.pwsk_database_failure));
                            }
                            _PWSK_PK = 0;
                        }
                        // Documents that pointed at the local key are moved to the server key,
                        // e.g. doc_place 5 becomes 812 when the server returns 812, or 0 when the
                        // place was rejected.
                        try (SQLiteStatement statement = db.compileStatement("update documents set doc_place=? where doc_place=?")) {
                            statement.bindLong(1, _PWSK_PK);
                            statement.bindLong(2, _PK);
                            statement.executeUpdateDelete();
                        }
                    }
                }
            }
            // Same handling as MIEJSCE, with documents retargeted through doc_location instead of
            // doc_place.
            jModel = jModels.optJSONArray("LOKALIZACJA");
            if (jModel != null && !isCanceled()) {
                long _PK = 0;
                long _PWSK_PK;
                _count = jModel.length();
                for (_index = 0; _index < _count && !isCanceled(); ++_index) {
                    jModelRec = jModel.getJSONObject(_index);
                    _PK = jModelRec.optLong("LOKALIZACJA_PK", 0);
                    _PWSK_PK = jModelRec.optLong("LOKALIZACJA_PWSK_PK", 0);
                    sendMessage(1101, new Object[]{"LOKALIZACJA: " + _PK, _count, _index});
                    LocationModel location = new LocationModel( _PK);
                    if (!location.isNullPwskRef()) {
                        int result = jModelRec.optInt("REZULTAT");
                        if (result == 0) {
                            if (location.updatePwskRef( db, _PWSK_PK) < 1) {
                                throw new Exception(getString(R.string.pwsk_database_failure));
                            }
                        } else {
                            if (location.delete(db) < 1) {
                                throw new Exception(getString(R.string.pwsk_database_failure));
                            }
                            _PWSK_PK = 0;
                        }
                        try (SQLiteStatement statement = db.compileStatement("update documents set doc_location=? where doc_location=?")) {
                            statement.bindLong(1, _PWSK_PK);
                            statement.bindLong(2, _PK);
                            statement.executeUpdateDelete();
                        }
                    }
                }
            }
            // Article headers come back with their nested details; the progress payload counts
            // headers, so detail messages reuse the header index.
            jModel = jModels.optJSONArray("NARZBASE");
            if (jModel != null && !isCanceled()) {
                long _PK;
                long _PWSK_PK;
                long _DETAIL_PK;
                int _PARENT_INDEX;
                int _PARENT_COUNT;
                _PARENT_COUNT = jModel.length();
                sendMessage(1101, new Object[]{"NARZBASE", _PARENT_COUNT, 0});
                ArticleHeaderModel article;
                ArticleDetailsModel details;
                long _PWSK_ARTICLE_PK;
                String sMessage;
                for (_PARENT_INDEX = 0; _PARENT_INDEX < _PARENT_COUNT && !isCanceled(); ++_PARENT_INDEX) {
                    jModelRec = jModel.getJSONObject(_PARENT_INDEX);
                    _PK = jModelRec.optLong("NARZBASE_PK", 0);
                    _PWSK_PK = jModelRec.optLong("NARZBASE_PWSK_PK", 0);
                    sMessage = jModelRec.optString("KOMUNIKAT");
                    sendMessage(1101, new Object[]{"NARZBASE: " + _PK, _PARENT_COUNT, _PARENT_INDEX});
                    article = new ArticleHeaderModel( _PK);
                    if (!article.isNullPwskRef()) {
                        // Whether the header carries an inner ref is captured before
                        // clearInnerData can reset it, because it decides below how the result is
                        // applied.
                        boolean bAdded = article.getInnerRef() != 0;
                        // A header counts as a problem only when REZULTAT is above 1, while
                        // details below use above 0; without a problem its inner data is cleared,
                        // and the message is stored only for problems.
                        article.setProblem(jModelRec.optInt("REZULTAT") > 1);
                        if ( !article.isProblem()) {
                            article.clearInnerData();
                        }
                        article.setProblemDescription(article.isProblem() ? sMessage : null);
                        if (article.updateSetInnerData(db) < 1) {
                            throw new Exception(getString(R.string.pwsk_database_failure));
                        }
                        if (bAdded) {
                            // A header with an inner ref gets the server key cascaded, or the
                            // negated local key when it is a problem, e.g. local key 17 becomes
                            // -17; the tidy-up in importAction later turns negative refs into
                            // fresh positive ones.
                            if (article.updateCascadePwskRef( db, article.isProblem() ? -_PK : _PWSK_PK) < 1) {
                                throw new Exception(getString(R.string.pwsk_database_failure));
                            }
                        } else {
                            // A problem on a header without an inner ref is remembered by its pwsk
                            // ref, because the import will overwrite the row and must flag it
                            // again.
                            if (article.isProblem()) {
                                problemHeaders.put(article.getPwskRef(), sMessage);
                            }
                        }
                        JSONArray jDetails = jModelRec.optJSONArray("NARZPRZ");
                        if (jDetails != null && !isCanceled()) {
                            _count = jDetails.length();
                            for (_index = 0; _index < _count && !isCanceled(); ++_index) {
                                // jModelRec is reused for each detail; the header's own fields
                                // were already read above, so overwriting it is harmless.
                                jModelRec = jDetails.getJSONObject(_index);
                                _DETAIL_PK = jModelRec.optLong("NARZPRZ_PK", 0);
                                _PWSK_PK = jModelRec.optLong("NARZPRZ_PWSK_PK", 0);
                                sMessage = jModelRec.optString("KOMUNIKAT");
                                final String sTitle = "NARZBASE: " + _PK + "." + _DETAIL_PK;
                                sendMessage(1101, new Object[]{sTitle, _PARENT_COUNT, _PARENT_INDEX});
                                if (!(details = new ArticleDetailsModel(_DETAIL_PK)).isNullPwskRef()) {
                                    bAdded = details.getInnerRef() != 0;
                                    // Details stay flagged when either the header or the detail
                                    // failed; only when both succeeded is the detail's inner data
                                    // cleared.
                                    details.setProblem(jModelRec.optInt("REZULTAT") > 0);
                                    if ( !article.isProblem() && !details.isProblem()) {
                                        details.clearInnerData();
                                    }
                                    details.setProblemDescription(details.isProblem() ? sMessage : null);
                                    if (details.updateSetInnerData(db) < 1) {
                                        throw new Exception(getString(R.string.pwsk_database_failure));
                                    }
                                    if (bAdded) {
                                        // The new detail ref is the server key on success, or the
                                        // negated local detail key when either level failed, e.g.
                                        // detail 9 of a failed header gets -9.
                                        _PWSK_ARTICLE_PK = (article.isProblem() || details.isProblem()) ? -_DETAIL_PK : _PWSK_PK;
                                        if (details.updateSetPwskRef(db, _PWSK_ARTICLE_PK) < 0) {
                                            throw new Exception(getString(R.string.pwsk_database_failure));
                                        }
                                        // Document items referencing the detail's local key follow
                                        // it to the new ref.
                                        updateArticleRef(db, _DETAIL_PK, _PWSK_ARTICLE_PK);
                                    } else {
                                        // A failed detail without an inner ref is kept in
                                        // problemDetails for the NARZPRZ import to flag again.
                                        if (details.isProblem()) {
                                            problemDetails.put(details.getPwskRef(), sMessage);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Document results: documents are identified by INW_PK and items by INWP_PK; records
            // with INW_PK 0 are ignored.
            jModel = jModels.optJSONArray("INW");
            if (jModel != null) {
                long _PK;
                long _ITEM_PK;
                long documentResult;
                long itemResult;
                JSONArray jDocItems;
                int _PARENT_INDEX;
                int _PARENT_COUNT;
                String sMessage;
                _PARENT_COUNT = jModel.length();
                sendMessage(1101, new Object[]{"INW", _PARENT_COUNT, 0});
                for (_PARENT_INDEX = 0; _PARENT_INDEX < _PARENT_COUNT  && !isCanceled(); ++_PARENT_INDEX) {
                    jModelRec = jModel.getJSONObject(_PARENT_INDEX);
                    _PK = jModelRec.optLong("INW_PK", 0);
                    // The fallback text is used only when the server sends no KOMUNIKAT for the
                    // document.
                    sMessage = jModelRec.optString("KOMUNIKAT", getString(R.string.pwsk_export_failure));
                    if (_PK != 0) {
                        sendMessage(1101, new Object[]{"INW: " + _PK, _PARENT_COUNT, _PARENT_INDEX});
                        DocumentModel document = new DocumentModel(_PK);
                        if (!document.isNullPwskRef()) {
                            int iModelCount;
                            documentResult = jModelRec.optInt("REZULTAT");
                            // An accepted document is removed together with its items; a rejected
                            // one is kept, marked as a problem with the server message, and its
                            // items are examined one by one.
                            if (documentResult == 0) {
                                if (document.deleteCascade(db) < 1) {
                                    throw new Exception(getString(R.string.pwsk_database_failure));
                                }
                            } else {
                                document.setProblem(true);
                                document.setProblemDescription(sMessage);
                                if (document.updateDueToProblem(db) < 1) {
                                    throw new Exception(getString(R.string.pwsk_database_failure));
                                }
                                if ((jDocItems = jModelRec.optJSONArray("INWP")) != null) {
                                    DocumentItemModel item;
                                    iModelCount = jDocItems.length();
                                    //noinspection UnnecessaryContinue
                                    for (_index = 0; _index < iModelCount && !isCanceled(); ++_index) {
                                        jModelRec = jDocItems.getJSONObject(_index);
                                        _ITEM_PK = jModelRec.optLong("INWP_PK", 0);
                                        sMessage = jModelRec.optString("KOMUNIKAT");
                                        sendMessage(1101, new Object[]{"INW: " + _PK + "." + _ITEM_PK, _PARENT_COUNT, _PARENT_INDEX});
                                        item = new DocumentItemModel( _ITEM_PK);
                                        if (item.isNullPwskRef()) {
                                            continue;
                                        }
                                        itemResult = jModelRec.optInt("REZULTAT");
                                        // An accepted item is deleted only when the document's
                                        // REZULTAT is exactly 1; other non-zero document results
                                        // keep accepted items untouched, while rejected items are
                                        // flagged with their own message.
                                        if (itemResult == 0) {
                                            if (documentResult == 1 &&
                                                    item.delete(db) < 1) {
                                                throw new Exception(getString(R.string.pwsk_database_failure));
                                            }
                                        } else {
                                            item.setProblem(true);
                                            item.setProblemDescription(sMessage);
                                            if (item.updateDueToProblem(db) < 1) {
                                                throw new Exception(getString(R.string.pwsk_database_failure));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The import follows the export in the same transaction, so the exported changes and
            // the fresh reference data commit together.
            if (!isCanceled()) {
                importAction(db);
            }
        }
    }

    /**
     * Downloads the input data, clears inventories, applies server deletions, upserts every
     * reference table, pages article details and headers, renumbers negative refs and commits; a
     * null response, meaning an unknown channel, reports code 1139.
     */
    private void importAction(@NonNull SQLiteDatabase db) throws Exception {
        int _index;
        if (isCanceled()) {
            sendMessage(1155);
            return;
        }
        sendMessage(1102, getString(R.string.pwsk_import_start));
        PwskHttpResponse response = null;
        // The same channel codes as the export; channels "1" and "2" read the file named
        // inputdata.0.json, and any other value leaves response null.
        switch (SharedFunctions.getSyncChannel(context)) {
            case "0":
                response = PwskHttpHelper.getHttpContent(3000, ChannelService.buildSyncInputRequest(context));
                break;
            case "1":
                response = ChannelService.getFTPTextContent(context, "inputdata.0.json");
                break;
            case "2":
                response = ChannelService.getHDTextContent(context, "inputdata.0.json");
                break;
        }
        if (isCanceled()) {
            sendMessage(1155);
        } else if (response != null){
            if (response.getResult() != 0) {
                throw new Exception(response.getMessage());
            }
            // Read again here because run may have reached this point without wiping, and the flag
            // chooses init or sync for every table below.
            final boolean isFirstImport = SharedFunctions.getSyncImportVersion(context) == 0;
            JSONObject jModels = response.getContent();
            // WERSJA from the input is stored as sync.version only after the transaction is marked
            // successful.
            final long _PWSK_INPUT_VERSION = jModels.optLong("WERSJA");

            // Inventories are always rebuilt from INWENTARYZACJA, so both the table and the
            // in-memory list held by ContextInventory are emptied first.
            try (SQLiteStatement stmt = db.compileStatement("delete from inventories")) {
                stmt.executeUpdateDelete();
                ContextInventory.getInventory().clear();
            }
            JSONArray jModelArray;
            JSONObject jModelRec;
            JSONObject delete = jModels.optJSONObject("USUNIETE");
            // Deletions are skipped on a first import because run has already emptied the tables;
            // each entry deletes rows by pwsk ref and, where given, zeroes the references to them
            // in documents or document_items.
            if (!isFirstImport && delete != null) {
                BatchDelete[] batchDeletes = {
                        new BatchDelete("contractors", delete.optJSONArray("KONT"),
                                "delete from contractors where ctr_pwsk in LIST",
                                "update document_items set doi_contractor=0 where doi_contractor in LIST"),
                        new BatchDelete("cost_centers", delete.optJSONArray("MPK"),
                                "delete from cost_centers where cc_pwsk in LIST",
                                "update documents set doc_cost_center=0 where doc_cost_center in LIST"),
                        new BatchDelete("orders", delete.optJSONArray("ZLECENIE"),
                                "delete from orders where ord_pwsk in LIST",
                                "update documents set doc_order=0 where doc_order in LIST"),
                        new BatchDelete("locations", delete.optJSONArray("LOKALIZACJA"),
                                "delete from locations where loc_pwsk in LIST",
                                "update documents set doc_location=0 where doc_location in LIST"),
                        new BatchDelete("places", delete.optJSONArray("MIEJSCE"),
                                "delete from places where pl_pwsk in LIST",
                                "update documents set doc_place=0 where doc_place in LIST"),
                        new BatchDelete("status", delete.optJSONArray("STATUS"),
                                "delete from status where st_pwsk in LIST",
                                "update document_items set doi_status=0 where doi_status in LIST"),
                        new BatchDelete("article_details", delete.optJSONArray("NARZPRZ"),
                                "delete from article_details where ad_pwsk in LIST",
                                null),
                        new BatchDelete("article_headers", delete.optJSONArray("NARZBASE"),
                                "delete from article_headers where ah_pwsk in LIST",
                                 null),
                        new BatchDelete("branches", delete.optJSONArray("ODDZIAL"),
                                "delete from branches where br_pwsk in LIST",
                                null),
                        new BatchDelete("groups", delete.optJSONArray("GRUPA"),
                                "delete from groups where gr_pwsk in LIST",
                                null),
                        new BatchDelete("manufactures", delete.optJSONArray("PRODUCENT"),
                                "delete from manufactures where mf_pwsk in LIST",
                                null),
                        new BatchDelete("types", delete.optJSONArray("RODZAJ"),
                                "delete from types where tp_pwsk in LIST",
                                null),
                        new BatchDelete("units_measure", delete.optJSONArray("JEDNOSTKA"),
                                "delete from units_measure where um_pwsk in LIST",
                                null),
                        new BatchDelete("users", delete.optJSONArray("OPER"),
                                "delete from users where usr_pwsk in LIST",
                                null)
                 };
                _index = 1;
                for (BatchDelete batchDelete : batchDeletes) {
                    // Progress shows the table name, the number of batches and a 1-based index; a
                    // batch with no refs does nothing in execute.
                    sendMessage(1101, new Object[]{batchDelete.getTableName(), batchDeletes.length, _index++});
                    batchDelete.execute(db);
                }
            }
            // Each table is upserted record by record: init on a first import and sync otherwise;
            // the long result is narrowed to int for the progress message.
            syncTable(jModels, "KONT", o -> {
                ContractorModel record = new ContractorModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "MPK", o -> {
                CostCenterModel record = new CostCenterModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "ZLECENIE", o -> {
                OrderModel record = new OrderModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "INWENTARYZACJA", o -> {
                InventoryModel record = new InventoryModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "LOKALIZACJA", o -> {
                LocationModel record = new LocationModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "MIEJSCE", o -> {
                PlaceModel record = new PlaceModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "STATUS", o -> {
                StatusModel record = new StatusModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "ODDZIAL", o -> {
                BranchModel record = new BranchModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "GRUPA", o -> {
                GroupModel record = new GroupModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "PRODUCENT", o -> {
                ManufacturerModel record = new ManufacturerModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "RODZAJ", o -> {
                TypeModel record = new TypeModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "JEDNOSTKA", o -> {
                UnitMeasureModel record = new UnitMeasureModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            syncTable(jModels, "OPER", o -> {
                UserModel record = new UserModel(o);
                return (int) (isFirstImport ? record.init(db) : record.sync(db));
            });
            // Only the first USTAWIENIA record is read; UNIKALNY_INDEKS counts as true for "t" in
            // either case, LEN_TID defaults to 6, and the other integers default to 0 when absent.
            jModelArray = jModels.optJSONArray("USTAWIENIA");
            if (jModelArray != null) {
                if (jModelArray.length() > 0) {
                    jModelRec = jModelArray.getJSONObject(0);
                    if (jModelRec != null) {
                        PwskUtils.getPreference(context).edit()
                                .putBoolean("param.index.uniqueness", jModelRec.optString("UNIKALNY_INDEKS").equalsIgnoreCase("t"))
                                .putInt("param.max.days.without_sync", jModelRec.optInt("MAX_DNI_BEZ_SYNCHRO"))
                                .putInt("param.tid.or.epc", jModelRec.optInt("TRYB_PRACY"))
                                .putInt("param.tid.address", jModelRec.optInt("ADR_TID"))
                                .putInt("param.tid.length", jModelRec.optInt("LEN_TID", 6))
                                .putString("param.collector.key.codes", Collector.keyCodesRfidJson.toString())
                        .apply();
                    }
                }
            }
            // Details are fetched page by page over HTTP whatever the configured channel; each
            // request passes the largest detail ref seen so far, and the loop ends on cancellation
            // or a missing or empty NARZPRZ array.
            maxID = 0;
            do {
                if (isCanceled()) {
                    break;
                }
                response = PwskHttpHelper.getHttpContent(3000, ChannelService.buildSyncInputArticleDetailsRequest(context, maxID));
                if (response.getResult() != 0) {
                    throw new Exception(response.getMessage());
                }
                jModels = response.getContent();
                jModelArray = jModels.optJSONArray("NARZPRZ");
                if (jModelArray == null || jModelArray.length() == 0) {
                    break;
                }
                syncTable(jModels, "NARZPRZ", o -> {
                    final ArticleDetailsModel record = new ArticleDetailsModel(o);
                    // Problems remembered during the export are applied again only when this is
                    // not a first import.
                    final String desc = problemDetails.get(record.getPwskRef());
                    if (!isFirstImport && desc != null) {
                        record.setProblem(true);
                        record.setProblemDescription(desc);
                    }
                    // maxID rises to the largest ref in the page, e.g. a page with refs 3, 120 and
                    // 57 leaves maxID at 120 for the next request.
                    maxID = Math.max(maxID, record.getPwskRef());
                    // The kit rows of this detail are replaced: all existing rows are deleted,
                    // then each KOMPLET entry is inserted with NAZWA_KOMPLET as its description,
                    // so a missing KOMPLET array leaves the detail with no kits.
                    try (SQLiteStatement stmt = db.compileStatement("delete from article_kits where ak_article_ref=?")) {
                        stmt.bindLong(1, record.getPwskRef());
                        stmt.executeUpdateDelete();
                    }
                    String kitName = o.optString("NAZWA_KOMPLET");
                    JSONArray kits = o.optJSONArray("KOMPLET");
                    if (kits != null) {
                        int kitCount = kits.length();
                        for (int _i = 0; _i < kitCount; ++_i) {
                            ArticleKitModel kit = new ArticleKitModel((JSONObject) kits.get(_i));
                            kit.setArticlePwskRef(record.getPwskRef());
                            kit.setDescription(kitName);
                            kit.insert(db, false);
                        }
                    }
                    return (int) (isFirstImport ? record.init(db) : record.sync(db));
                });
            } while (true);
            // Headers are paged the same way, starting again from maxID 0 and flagging again the
            // headers kept in problemHeaders.
            maxID = 0;
            do {
                if (isCanceled()) {
                    break;
                }
                response = PwskHttpHelper.getHttpContent(3000, ChannelService.buildSyncInputArticleMasterRequest(context, maxID));
                if (response.getResult() != 0) {
                    throw new Exception(response.getMessage());
                }
                jModels = response.getContent();
                jModelArray = jModels.optJSONArray("NARZBASE");
                if (jModelArray == null || jModelArray.length() == 0) {
                    break;
                }
                syncTable(jModels, "NARZBASE", o -> {
                    ArticleHeaderModel record = new ArticleHeaderModel(o);
                    String desc = problemHeaders.get(record.getPwskRef());
                    if (!isFirstImport && desc != null) {
                        record.setProblem(true);
                        record.setProblemDescription(desc);
                    }
                    maxID = Math.max(maxID, record.getPwskRef());
                    return (int) (isFirstImport ? record.init(db) : record.sync(db));
                });
            } while (true);
            // Negative refs created during the export result handling are replaced by new refs
            // above the current maximum, e.g. with max ah_pwsk 250, two negative headers become
            // 251 and 252.
            sendMessage(1102, getString(R.string.pwsk_data_tidy_up));
            try (Cursor cursor = db.rawQuery("select * from article_headers where ah_pwsk<0", null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        long maxPwskRef;
                        // coalesce turns an empty table's null maximum into 0, and the value is
                        // read once before the loop so the numbers increase by one per row.
                        try (Cursor aggregateCursor = db.rawQuery("select coalesce(max(ah_pwsk),0) from article_headers", null)) {
                            maxPwskRef = aggregateCursor != null && aggregateCursor.moveToFirst() ? aggregateCursor.getLong(0) : 0L;
                        }
                        do {
                            ArticleHeaderModel article = new ArticleHeaderModel(cursor);
                            if (!article.isNullPwskRef()) {
                                maxPwskRef += 1;
                                if (article.updateCascadePwskRef(db, maxPwskRef) < 1) {
                                    throw new Exception(getString(R.string.pwsk_database_failure));
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
            // Details are renumbered the same way, and updateArticleRef moves document items from
            // the old negative ref to the new one.
            try (Cursor cursor = db.rawQuery("select * from article_details where ad_pwsk<0", null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        long maxPwskRef;
                        try (Cursor aggregateCursor = db.rawQuery("select coalesce(max(ad_pwsk),0) from article_details", null)) {
                            maxPwskRef = aggregateCursor != null && aggregateCursor.moveToFirst() ? aggregateCursor.getLong(0) : 0L;
                        }
                        do {
                            ArticleDetailsModel details = new ArticleDetailsModel(cursor);
                            if (!details.isNullPwskRef()) {
                                long  oldRef = details.getPwskRef();
                                maxPwskRef += 1;
                                if (details.updateSetPwskRef(db, maxPwskRef) < 1) {
                                    throw new Exception(getString(R.string.pwsk_database_failure));
                                }
                                updateArticleRef(db, oldRef, maxPwskRef);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
            // This is the only place that marks the transaction successful, so every earlier throw
            // or cancellation return leaves the run uncommitted.
            db.setTransactionSuccessful();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Increments the export counter sent as WERSJA, stores the input version and the stamp
            // built from the sync.file.name preference, and records the current time in
            // milliseconds.
            pref.edit()
                    .putLong("sync.export.version", PreferenceManager.getDefaultSharedPreferences(context).getLong("sync.export.version", 0) + 1)
                    .putLong("sync.version", _PWSK_INPUT_VERSION)
                    .putString("sync stamp data", ChannelService.setDataVersion(pref.getString("sync.file.name", "inputdata.0.json"), _PWSK_INPUT_VERSION))
                    .putLong("sync last date", Calendar.getInstance().getTimeInMillis())
            .apply();
            sendMessage(1150);
        } else {
            sendMessage(1139);
        }
    }

    /**
     * Reports the key with zero counts even when it is absent, then feeds each record of that
     * array to the callback, stopping early on cancellation; the progress line shows the value the
     * callback returns.
     */
    private void syncTable(@NonNull JSONObject jModels, @NonNull String tableName, OnTableInterface onTableInterface) throws Exception {
        int rowCount;
        sendMessage(1101, new Object[]{tableName, 0, 0});
        final JSONArray jModelArray = jModels.optJSONArray(tableName);
        if (jModelArray != null && !isCanceled()) {
            rowCount = jModelArray.length();
            sendMessage(1101, new Object[]{tableName, rowCount, 0});
            for (int _index = 0; _index < rowCount && !isCanceled(); ++_index) {
                final long _PK = onTableInterface.insert(jModelArray.getJSONObject(_index));
                sendMessage(1101, new Object[]{tableName + ": " + _PK, rowCount, _index});
            }
        }
    }

    /**
     * Runs the query, passes each row to the callback and keeps only non-null results; an empty
     * result set gives an empty array, and cancellation is checked after each row, so a partial
     * array may be returned; the cursor is closed by try-with-resources.
     */
    private JSONArray collect(@NonNull SQLiteDatabase db, String sql, String[] params, OnCollectInterface onCollectInterface) throws JSONException {
        final JSONArray result = new JSONArray();
        try (Cursor cursor = db.rawQuery(sql, params)) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                JSONObject json;
                do {
                    if (Objects.nonNull((json = onCollectInterface.addToList(cursor)))) {
                        result.put(json);
                    }
                } while (cursor.moveToNext() && !isCanceled());
            }
        }
        }
        return result;
    }

    /**
     * Turns the current cursor row into JSON, or null to leave that row out.
     */
    private interface OnCollectInterface {
        JSONObject addToList(@NonNull Cursor cursor) throws JSONException;
    }

    /**
     * Writes one received record and returns a number used only in the progress message.
     */
    private interface OnTableInterface {
        int insert(@NonNull JSONObject jModel) throws JSONException;
    }

    /**
     * Holds one table's deletion, with the SQL built once in the constructor from the received ref
     * list, plus an optional follow-up that clears references to the deleted rows.
     */
    private static class BatchDelete {
        private final String tableName;
        private final String deleteSQL;
        private final String afterDeleteSQL;

        @Nullable
        private String insetRefsList(@NonNull String sql, @Nullable JSONArray refs) {
            if (refs == null || refs.length() < 1) {
                return null;
            }
            // The list is rebuilt from numeric values so that no received text ends up in the SQL.
            StringBuilder list = new StringBuilder("(");
            for (int i = 0; i < refs.length(); i++) {
                if (i > 0) {
                    list.append(',');
                }
                list.append(refs.optLong(i));
            }
            list.append(')');
            return sql.replace("LIST", list.toString());
        }

        public BatchDelete(@NonNull String tableName, JSONArray refs, @NonNull String deleteSQL, @Nullable String afterDeleteSQL) {
            this.tableName = tableName;
            this.deleteSQL = insetRefsList(deleteSQL, refs);
            // The follow-up is null when no follow-up SQL was given, and also null when there are
            // no refs.
            this.afterDeleteSQL = (afterDeleteSQL != null) ? insetRefsList(afterDeleteSQL, refs) : null;
        }

        /**
         * Deletes first, then runs the follow-up update that zeroes references to the removed
         * refs; nothing runs when there were no refs.
         */
        public void execute(@NonNull SQLiteDatabase db) {
            if (getDeleteSQL() == null) {
                return;
            }
            try (SQLiteStatement statement = db.compileStatement(getDeleteSQL())){
                statement.executeUpdateDelete();
            }
            if (getAfterDeleteSQL() != null) {
                try (SQLiteStatement statement = db.compileStatement(getAfterDeleteSQL())){
                    statement.executeUpdateDelete();
                }
            }
        }

        public String getTableName() {
            return tableName;
        }

        public String getDeleteSQL() {
            return deleteSQL;
        }

        public String getAfterDeleteSQL() {
            return afterDeleteSQL;
        }
    }
}
