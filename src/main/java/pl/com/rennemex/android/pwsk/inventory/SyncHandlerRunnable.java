/*
 * Sends locally changed inventory data to a remote side and then imports fresh base data into the
 * local SQLite database, all inside one transaction opened in run. run collects documents with
 * their found items, changed article headers with their changed details, and inner locations and
 * places as JSON. If any of these is non-empty it sends them through the configured channel, and
 * exportAnalyzeResponse applies each record's result before calling importAction; otherwise
 * importAction runs directly. importAction applies server deletions, syncs every table, pages in
 * article details and headers, renumbers records left with negative references, and stores the new
 * versions. The problemHeaders and problemDetails maps carry rejection messages from the export
 * step into the paged import. isCanceled is checked between records, and a cancel ends the work
 * without an exception, so the work done before it is still committed.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskHttpHelper;
import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.device.PwskDeviceConstant;
import pl.com.rennemex.android.pwsk.inventory.channel.ChannelService;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleKitModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleLocationModel;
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
import pl.com.rennemex.android.pwsk.inventory.model.UserRightsModel;

public final class SyncHandlerRunnable extends PwskHandlerRunnable {
    /**
     * Used as the log tag and passed to every SQLAccess.rawQuery call.
     */
    private final String TAG = "SyncHandlerRunnable";
    /**
     * Highest reference seen in the current paging loop. It is a field because the lambdas passed
     * to syncTable assign to it, and a captured local would have to be effectively final. It is
     * reset to 0 before each of the two loops.
     */
    private long maxID;

    /**
     * Maps the row under the cursor to a JSON object. A null return makes collect skip that row.
     */
    private interface OnCollectInterface {
        JSONObject addToList(Cursor cursor) throws JSONException;
    }

    /**
     * Applies one incoming JSON record to the database. syncTable uses the returned number only in
     * its progress message.
     */
    private interface OnTableInterface {
        int insert(JSONObject object) throws Exception;
    }

    /**
     * Removes the rows whose references the server reports as deleted, and can then run a
     * follow-up statement that clears references to those rows in other tables. Both statements
     * are prepared in the constructor.
     */
    private static class BatchDelete {
        private final String tableName;
        private final String deleteSQL;
        private final String afterDeleteSQL;

        public BatchDelete(String tableName, JSONArray array, String deleteSQL, String afterDeleteSQL) {
            this.tableName = tableName;
            String list = PwskUtils.convertToRoundedBracket(array);
            // An empty id list leaves deleteSQL empty, and execute then does nothing, including
            // skipping the follow-up statement.
            this.deleteSQL = list.isEmpty() ? "" : PwskUtils.stamper(deleteSQL, "LIST", list);
            this.afterDeleteSQL = (afterDeleteSQL == null || afterDeleteSQL.isEmpty()) ? "" : PwskUtils.stamper(afterDeleteSQL, "LIST", list);
        }

        /**
         * The follow-up statement runs only after a delete statement, so it never runs on its own.
         * Row counts from both statements are ignored.
         */
        public void execute(SQLiteDatabase db) {
            if (!deleteSQL.isEmpty()) {
                try (SQLiteStatement ss = db.compileStatement(deleteSQL)) {
                    ss.executeUpdateDelete();
                }
                if (!afterDeleteSQL.isEmpty()) {
                    try (SQLiteStatement ss = db.compileStatement(afterDeleteSQL)) {
                        ss.executeUpdateDelete();
                    }
                }
            }
        }

        public String getTableName() {
            return tableName;
        }
    }


    /**
     * Source of string resources and of the preferences read for cancel state, channel and
     * versions.
     */
    private final Context context;
    /**
     * Maps a header reference to the server message for rejected headers that had no inner
     * reference. exportAnalyzeResponse fills it; the header paging loop in importAction reads it
     * to flag the same header when it arrives again, on an update import only.
     */
    private final Map<Long, String> problemHeaders = new HashMap<>();
    /**
     * Same as problemHeaders, but for article details. The detail paging loop reads it.
     */
    private final Map<Long, String> problemDetails = new HashMap<>();


    public SyncHandlerRunnable(Context context, Handler handler) {
        super(handler);
        this.context = context;
        problemHeaders.clear();
        problemDetails.clear();
    }


    @Override
    public boolean isCanceled() {
        // A run can also be stopped by setting the preference "sync.cancelled" to true. The check
        // happens between records, so it does not interrupt a request already in progress.
        return super.isCanceled() || PwskUtils.getPreference(context).getBoolean("sync.cancelled", false);
    }


    private String getString(@StringRes int id) {
        return context.getString(id);
    }


    /**
     * Repoints document items from an article detail's old reference to its new one. Example: with
     * 55 and 910, every item with doi_article=55 gets 910. It is used when export results renumber
     * a detail and in the tidy-up after import.
     */
    private static void updateDocumentItemsArticleRef(SQLiteDatabase db, long currentPwskRef, long newPwskRef) {
        try (SQLiteStatement ss = db.compileStatement("update document_items set doi_article=? where doi_article=?")) {
            ss.bindLong(1, newPwskRef);
            ss.bindLong(2, currentPwskRef);
            ss.executeUpdateDelete();
        }
    }

    /**
     * Repoints article photos from an old detail reference to a new one, in the same way as the
     * document items.
     */
    private static void updatePhotosArticleRef(SQLiteDatabase db, long currentPwskRef, long newPwskRef) {
        try (SQLiteStatement ss = db.compileStatement("update article_photos set aph_article_ref=? where aph_article_ref=?")) {
            ss.bindLong(1, newPwskRef);
            ss.bindLong(2, currentPwskRef);
            ss.executeUpdateDelete();
        }
    }


    /**
     * Any exception is logged, reported with 1055 and rolls back the whole transaction, because
     * setTransactionSuccessful is then never reached.
     */
    @Override
    public void run() {
        super.run();

        sendMessage(1052, getString(R.string.pwsk_sync_starting));

        // Every change in export handling and import shares this one transaction. endTransaction
        // in the finally block commits only if setTransactionSuccessful was called.
        SQLiteDatabase db = Database.getWritable();
        db.beginTransaction();
        try {
            // First import: start from empty tables
            if (InventoryUtils.getSyncImportVersion(context) == 0L) {
                // The tables to wipe before a first import. Each delete is preceded by a 1051
                // message that carries the table name, the fixed number 17 and a running counter.
                String[] tableNameList = {
                        "contractors", "cost_centers", "orders", "document_items",
                        "documents", "locations", "places", "status",
                        "article_details", "article_headers", "article_kits", "articles_locations",
                        "branches", "groups", "manufactures", "types",
                        "units_measure", "users"};

                int counter = 1;
                for (String tableName : tableNameList) {
                    try (SQLiteStatement ss = db.compileStatement("delete from " + tableName)) {
                        sendMessage(1051, new Object[]{tableName, 17, counter++});
                        ss.executeUpdateDelete();
                    }
                }
            }


            sendMessage(1052, getString(R.string.pwsk_export_started));

            // Each local document becomes one record with its found items nested under INWP. A
            // document whose toJSON returns null is left out, because collect drops null results.
            JSONArray INW = collect(db, "select * from documents", null, cursor -> {
                DocumentModel model = new DocumentModel(cursor);

                sendMessage(1052, model.toString());

                JSONObject result = model.toJSON(null);
                if (result == null)
                    return null;

                result.remove("UUID");
                result.remove("NOWY");

                // Only items of this document with doi_found=1 are sent. An item whose toJSON
                // returns null yields an empty object, which is kept in the array rather than
                // dropped.
                JSONArray INWP = collect(db, "select * from document_items where (doi_document=?) and (doi_found=1)",
                        new String[]{model.getPwskRefString()}, cursor1 -> {
                            DocumentItemModel model1 = new DocumentItemModel(cursor1);
                            JSONObject result1 = model1.toJSON(null);
                            if (result1 == null)
                                return new JSONObject();

                            result1.remove("UUID");
                            result1.remove("INW_PK");
                            result1.remove("PERMANENT");
                            result1.remove("FOUND");
                            result1.remove("NAZWA_KOMPLET");
                            result1.remove("KOMPLET_ILOSC");

                            // INWP_PK is taken directly from the doi_pwsk column of the row.
                            result1.put("INWP_PK", cursor1.getLong(cursor1.getColumnIndexOrThrow("doi_pwsk")));
                            return result1;
                        });

                return result.put("INWP", INWP);
            });


            // A header qualifies if it or any of its details has an insert or edit date above 0.
            // The left join with group by ah_pwsk yields one row per header even when several
            // details changed.
            JSONArray NARZBASE = collect(db, "select * from article_headers left join article_details on (ah_pwsk=ad_article_header) where " +
                    "(ah_insert_date>0) or (ah_edit_date>0) or " +
                    "(ad_insert_date>0) or (ad_edit_date>0) " +
                    "group by ah_pwsk", null, cursor -> {
                ArticleHeaderModel model = new ArticleHeaderModel(cursor);

                sendMessage(1052, model.toString());

                JSONObject result = model.toJSON(null);
                if (result == null)
                    return null;

                result.remove("UUID");
                result.remove("PROBLEM");
                result.remove("KOMUNIKAT");

                // The nested query sends only the details of this header that themselves carry an
                // insert or edit date. An unchanged detail of a changed header is not sent.
                JSONArray NARZPRZ = collect(db, "select * from article_details where ((ad_insert_date>0) or (ad_edit_date>0)) and (ad_article_header=?)",
                        new String[]{model.getPwskRefString()}, cursor1 -> {
                            ArticleDetailsModel model1 = new ArticleDetailsModel(cursor1);

                            sendMessage(1052, model + "." + cursor1.getPosition());

                            JSONObject result1 = model1.toJSON(null);
                            if (result1 == null)
                                return new JSONObject();

                            result1.remove("NARZBASE_PK");
                            result1.remove("CENA");
                            result1.remove("LOKALIZACJE");
                            return result1;
                        });

                return result.put("NARZPRZ", NARZPRZ);
            });


            // Only locations with a positive reference and a non-zero inner flag are sent. The
            // places query below uses the same rule.
            JSONArray LOKALIZACJA = collect(db, "select * from locations where (loc_pwsk>0) and (loc_inner<>0)", null, cursor -> {
                LocationModel model = new LocationModel(cursor);
                sendMessage(1052, model.toString());
                return model.toJSON(null);
            });


            JSONArray MIEJSCE = collect(db, "select * from places where (pl_pwsk>0) and (pl_inner<>0)", null, cursor -> {
                PlaceModel model = new PlaceModel(cursor);
                sendMessage(1052, model.toString());
                return model.toJSON(null);
            });


            // A cancel during collection sends 1057 and skips both export and import. No exception
            // is thrown, so the transaction still commits.
            if (isCanceled()) {
                sendMessage(1057);

            } else if (INW.length() > 0 || NARZBASE.length() > 0 || LOKALIZACJA.length() > 0 || MIEJSCE.length() > 0) {
                // WERSJA is the export version from preferences, which importAction raises by one
                // after each completed import.
                String requestContent = new JSONObject()
                        .put("WERSJA", PwskUtils.getPreference(context).getLong("sync.export.version", 0L))
                        .put("STANOWISKO_UUID", InventoryUtils.getAppPrivateKey(context))
                        .put("STANOWISKO_OPIS", InventoryUtils.getAppDeviceName(context))
                        .put("LOKALIZACJA", LOKALIZACJA)
                        .put("MIEJSCE", MIEJSCE)
                        .put("NARZBASE", NARZBASE)
                        .put("INW", INW)
                        .toString();

                // Channel 0 posts over HTTP, passing 3000 and the request built by ChannelService.
                // Channels 1 and 2 hand the same text to ChannelService. Any other value sends
                // 1053, and neither export handling nor import happens.
                switch (InventoryUtils.getSyncChannel(context)) {
                    case "0": {
                        PwskHttpResponse response = PwskHttpHelper.postHttpContent(
                                3000,
                                ChannelService.buildSyncOutputRequest(context),
                                requestContent);
                        exportAnalyzeResponse(db, response);
                        break;
                    }

                    case "1": {
                        PwskHttpResponse response = ChannelService.postFTPTextContent(context, requestContent);
                        exportAnalyzeResponse(db, response);
                        break;
                    }

                    case "2": {
                        PwskHttpResponse response = ChannelService.postHDTextContent(context, requestContent);
                        exportAnalyzeResponse(db, response);
                        break;
                    }

                    default:
                        sendMessage(1053);
                        break;
                }
            } else {
                importAction(db);
            }

            db.setTransactionSuccessful();
            LocationModel.resetAllBranchesAreZero();

        } catch (Exception e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
            PwskTracer.logDebug(TAG, Log.getStackTraceString(e));
            sendMessage(1055, e);

        } finally {
            db.endTransaction();
        }
    }


    /**
     * Applies the server's per-record results in this order: places, locations, article headers
     * with their details, then documents with their items. After that it imports. A non-zero
     * response result throws, and a failed row update or delete throws the database failure
     * string; either one rolls back everything.
     */
    private void exportAnalyzeResponse(SQLiteDatabase db, PwskHttpResponse response) throws Exception {
        if (isCanceled()) {
            sendMessage(1057);
            return;
        }

        if (response.getResult() != 0)
            throw new Exception(response.getMessage());

        JSONObject content = response.getContent();

        // REZULTAT 0 gives the local place the server reference; any other value deletes it.
        // Documents are then repointed. Example: place 7 with LOKALIZACJA_PWSK_PK 120 turns
        // doc_place 7 into 120, and a rejected place 7 turns doc_place 7 into 0. Place records use
        // the LOKALIZACJA_ keys as well.
        JSONArray MIEJSCE = content.optJSONArray("MIEJSCE");
        if (MIEJSCE != null && !isCanceled()) {
            int len = MIEJSCE.length();
            int progress = 0;
            while (progress < len && !isCanceled()) {
                JSONObject MIEJSCE_rec = MIEJSCE.getJSONObject(progress);
                long pwskRef = MIEJSCE_rec.optLong("LOKALIZACJA_PK", 0L);
                long newRef = MIEJSCE_rec.optLong("LOKALIZACJA_PWSK_PK", 0L);
                sendMessage(1051, new Object[]{"MIEJSCE: " + pwskRef, len, progress});

                PlaceModel model = new PlaceModel(pwskRef);
                // Records for which the model reports a null reference are skipped without an
                // error.
                if (!model.isNullPwskRef()) {
                    if (MIEJSCE_rec.optInt("REZULTAT") == 0) {
                        if (model.updatePwskRef(db, newRef) < 1)
                            throw new Exception(getString(R.string.pwsk_database_failure));

                    } else {
                        if (model.delete(db) < 1)
                            throw new Exception(getString(R.string.pwsk_database_failure));
                        newRef = 0;
                    }

                    try (SQLiteStatement ss = db.compileStatement("update documents set doc_place=? where doc_place=?")) {
                        ss.bindLong(1, newRef);
                        ss.bindLong(2, pwskRef);
                        ss.executeUpdateDelete();
                    }
                }
                progress++;
            }
        }


        // Same handling as for places, but repointing doc_location in documents.
        JSONArray LOKALIZACJA = content.optJSONArray("LOKALIZACJA");
        if (LOKALIZACJA != null && !isCanceled()) {
            int len = LOKALIZACJA.length();
            int progress = 0;
            while (progress < len && !isCanceled()) {
                JSONObject LOKALIZACJA_rec = LOKALIZACJA.getJSONObject(progress);
                long pwskRef = LOKALIZACJA_rec.optLong("LOKALIZACJA_PK", 0L);
                long newRef = LOKALIZACJA_rec.optLong("LOKALIZACJA_PWSK_PK", 0L);
                sendMessage(1051, new Object[]{"LOKALIZACJA: " + pwskRef, len, progress});

                LocationModel model = new LocationModel(pwskRef);
                if (!model.isNullPwskRef()) {
                    if (LOKALIZACJA_rec.optInt("REZULTAT") == 0) {
                        if (model.updatePwskRef(db, newRef) < 1)
                            throw new Exception(getString(R.string.pwsk_database_failure));

                    } else {
                        if (model.delete(db) < 1)
                            throw new Exception(getString(R.string.pwsk_database_failure));
                        newRef = 0;
                    }

                    try (SQLiteStatement ss = db.compileStatement("update documents set doc_location=? where doc_location=?")) {
                        ss.bindLong(1, newRef);
                        ss.bindLong(2, pwskRef);
                        ss.executeUpdateDelete();
                    }
                }
                progress++;
            }
        }


        JSONArray NARZBASE = content.optJSONArray("NARZBASE");
        if (NARZBASE != null && !isCanceled()) {
            int len = NARZBASE.length();
            sendMessage(1051, new Object[]{"NARZBASE", len, 0});

            int progress = 0;
            while (progress < len && !isCanceled()) {
                JSONObject NARZBASE_rec = NARZBASE.getJSONObject(progress);
                long pwskRef = NARZBASE_rec.optLong("NARZBASE_PK", 0L);
                long newRef = NARZBASE_rec.optLong("NARZBASE_PWSK_PK", 0L);
                String message = NARZBASE_rec.optString("KOMUNIKAT");
                sendMessage(1051, new Object[]{"NARZBASE: " + pwskRef, len, progress});

                ArticleHeaderModel model = new ArticleHeaderModel(pwskRef);
                if (!model.isNullPwskRef()) {
                    // Taken before clearInnerData, which may change the inner reference the later
                    // branch depends on.
                    boolean hasInner = model.getInnerRef() != 0;

                    // For headers only REZULTAT above 1 counts as rejected, so 0 and 1 are both
                    // accepted. Details below use above 0 instead. An accepted header has its
                    // inner data cleared; a rejected one keeps it together with the message.
                    model.setProblem(NARZBASE_rec.optInt("REZULTAT") > 1);
                    if (!model.isProblem())
                        model.clearInnerData();
                    model.setProblemDescription(model.isProblem() ? message : null);

                    if (model.updateSetInnerData(db) < 1)
                        throw new Exception(getString(R.string.pwsk_database_failure));

                    // With an inner reference, the header and what cascades from it move to the
                    // server reference. Example: header 40 accepted with NARZBASE_PWSK_PK 900
                    // becomes 900, while a rejected header 40 becomes -40.
                    if (hasInner) {
                        // A rejected record keeps a negative reference until the tidy-up after import
                        if (model.updateCascadePwskRef(db, model.isProblem() ? -pwskRef : newRef) < 1)
                            throw new Exception(getString(R.string.pwsk_database_failure));

                    } else {
                        // Without an inner reference nothing is renumbered, and the rejection
                        // message is kept so that the re-downloaded header can be flagged during
                        // import.
                        if (model.isProblem())
                            problemHeaders.put(model.getPwskRef(), message);
                    }


                    JSONArray NARZPRZ = NARZBASE_rec.optJSONArray("NARZPRZ");
                    if (NARZPRZ != null && !isCanceled()) {
                        int len1 = NARZPRZ.length();
                        int progress1 = 0;
                        while (progress1 < len1 && !isCanceled()) {
                            JSONObject NARZPRZ_rec = NARZPRZ.getJSONObject(progress1);
                            long pwskRef1 = NARZPRZ_rec.optLong("NARZPRZ_PK", 0L);
                            long newRef1 = NARZPRZ_rec.optLong("NARZPRZ_PWSK_PK", 0L);
                            String message1 = NARZPRZ_rec.optString("KOMUNIKAT");
                            sendMessage(1051, new Object[]{"NARZBASE: " + pwskRef + "." + pwskRef1, len, progress});

                            ArticleDetailsModel model1 = new ArticleDetailsModel(pwskRef1);
                            if (!model1.isNullPwskRef()) {
                                boolean hasInner1 = model1.getInnerRef() != 0;

                                // A detail keeps its inner data if either it or its header was
                                // rejected.
                                model1.setProblem(NARZPRZ_rec.optInt("REZULTAT") > 0);
                                if (!model.isProblem() && !model1.isProblem())
                                    model1.clearInnerData();
                                model1.setProblemDescription(model1.isProblem() ? message1 : null);

                                if (model1.updateSetInnerData(db) < 1)
                                    throw new Exception(getString(R.string.pwsk_database_failure));

                                // A detail with an inner reference gets the negated reference if
                                // it or its header was rejected. Example: detail 55 under rejected
                                // header 40 becomes -55, and items and photos that point at 55
                                // follow it to -55.
                                if (hasInner1) {
                                    if (model.isProblem() || model1.isProblem())
                                        newRef1 = -pwskRef1;
                                    if (model1.updateSetPwskRef(db, newRef1) < 0)
                                        throw new Exception(getString(R.string.pwsk_database_failure));

                                    updateDocumentItemsArticleRef(db, pwskRef1, newRef1);
                                    updatePhotosArticleRef(db, pwskRef1, newRef1);

                                } else {
                                    if (model1.isProblem())
                                        problemDetails.put(model1.getPwskRef(), message1);
                                }
                            }
                            progress1++;
                        }
                    }
                }
                progress++;
            }
        }


        // Document results: INW_PK 0 is skipped. REZULTAT 0 deletes the document with its
        // dependents. Any other value marks it as a problem, using KOMUNIKAT or, when that is
        // absent, the export failure string.
        JSONArray INW = content.optJSONArray("INW");
        if (INW != null) {
            int len = INW.length();
            sendMessage(1051, new Object[]{"INW", len, 0});

            int progress = 0;
            while (progress < len && !isCanceled()) {
                JSONObject INW_rec = INW.getJSONObject(progress);
                long pwskRef = INW_rec.optLong("INW_PK", 0L);
                String message = INW_rec.optString("KOMUNIKAT", getString(R.string.pwsk_export_failure));

                if (pwskRef != 0L) {
                    sendMessage(1051, new Object[]{"INW: " + pwskRef, len, progress});

                    DocumentModel model = new DocumentModel(pwskRef);
                    if (!model.isNullPwskRef()) {
                        int rezult = INW_rec.optInt("REZULTAT");
                        if (rezult == 0) {
                            if (model.deleteCascade(db) < 1)
                                throw new Exception(getString(R.string.pwsk_database_failure));

                        } else {
                            model.setProblem(true);
                            model.setProblemDescription(message);

                            if (model.updateDueToProblem(db) < 1)
                                throw new Exception(getString(R.string.pwsk_database_failure));


                            JSONArray INWP = INW_rec.optJSONArray("INWP");
                            if (INWP != null) {
                                int len1 = INWP.length();
                                int progress1 = 0;
                                while (progress1 < len1 && !isCanceled()) {
                                    JSONObject INWP_rec = INWP.getJSONObject(progress1);
                                    long pwskRef1 = INWP_rec.optLong("INWP_PK", 0L);
                                    String message1 = INWP_rec.optString("KOMUNIKAT");
                                    sendMessage(1051, new Object[]{"INW: " + pwskRef + "." + pwskRef1, len, progress});

                                    DocumentItemModel model1 = new DocumentItemModel(pwskRef1);
                                    if (!model1.isNullPwskRef()) {
                                        // An item with REZULTAT 0 is deleted only when its
                                        // document's REZULTAT is exactly 1. An item with a
                                        // non-zero result is marked as a problem with its own
                                        // message.
                                        if (INWP_rec.optInt("REZULTAT") == 0) {
                                            if (rezult == 1) {
                                                if (model1.delete(db) < 1)
                                                    throw new Exception(getString(R.string.pwsk_database_failure));
                                            }

                                        } else {
                                            model1.setProblem(true);
                                            model1.setProblemDescription(message1);

                                            if (model1.updateDueToProblem(db) < 1)
                                                throw new Exception(getString(R.string.pwsk_database_failure));
                                        }
                                    }
                                    progress1++;
                                }
                            }
                        }
                    }
                }
                progress++;
            }
        }

        // After a cancel part-way through the loops, no import follows and no message is sent
        // here.
        if (!isCanceled()) {
            importAction(db);
        }
    }


    /**
     * Downloads the base data and applies it either as a first load (init) or as an update (sync),
     * then pages in article details and headers, renumbers rejected records and stores the new
     * versions. A null response, from an unknown channel, reports 1054, a cancel 1057 and a
     * completed import 1056.
     */
    private void importAction(@NonNull SQLiteDatabase db) throws Exception {
        if (isCanceled()) {
            sendMessage(1057);
            return;
        }

        sendMessage(1052, getString(R.string.pwsk_import_start));

        PwskHttpResponse response = null;

        // Channels 1 and 2 always read the file "inputdata.0.json". An unknown channel leaves
        // response null, which leads to 1054 below.
        switch (InventoryUtils.getSyncChannel(context)) {
            case "0":
                response = PwskHttpHelper.getHttpContent(
                        3000,
                        ChannelService.buildSyncInputRequest(context));
                break;

            case "1":
                response = ChannelService.getFTPTextContent(context, "inputdata.0.json");
                break;

            case "2":
                response = ChannelService.getHDTextContent(context, "inputdata.0.json");
                break;
        }

        if (isCanceled()) {
            sendMessage(1057);

        } else if (response != null) {
            if (response.getResult() != 0)
                throw new Exception(response.getMessage());

            // This is the same check run uses to wipe tables. It is read before any preference
            // changes, and it decides init or sync for every model in this import.
            boolean init = InventoryUtils.getSyncImportVersion(context) == 0L;
            JSONObject content = response.getContent();

            // The downloaded version is stored as sync.version only once the whole import
            // completes.
            long version = content.optLong("WERSJA");


            // Both the inventories table and the in-memory list are emptied before INWENTARYZACJA
            // refills the table.
            try (SQLiteStatement ss = db.compileStatement("delete from inventories")) {
                ss.executeUpdateDelete();
                ContextInventory.getInventory().clear();
            }

            JSONObject USUNIETE = content.optJSONObject("USUNIETE");
            // Deletions apply only to an update import, because a first import starts from wiped
            // tables. For each table, the list text from convertToRoundedBracket replaces LIST in
            // both statements.
            if (!init && USUNIETE != null) {
                BatchDelete batchDelete[] = {
                        new BatchDelete("contractors", USUNIETE.optJSONArray("KONT"),
                                "delete from contractors where ctr_pwsk in LIST",
                                "update document_items set doi_contractor=0 where doi_contractor in LIST"
                        ),
                        new BatchDelete("cost_centers", USUNIETE.optJSONArray("MPK"),
                                "delete from cost_centers where cc_pwsk in LIST",
                                "update documents set doc_cost_center=0 where doc_cost_center in LIST"
                        ),
                        new BatchDelete("orders", USUNIETE.optJSONArray("ZLECENIE"),
                                "delete from orders where ord_pwsk in LIST",
                                "update documents set doc_order=0 where doc_order in LIST"
                        ),
                        new BatchDelete("locations", USUNIETE.optJSONArray("LOKALIZACJA"),
                                "delete from locations where loc_pwsk in LIST",
                                "update documents set doc_location=0 where doc_location in LIST"
                        ),
                        new BatchDelete("places", USUNIETE.optJSONArray("MIEJSCE"),
                                "delete from places where pl_pwsk in LIST",
                                "update documents set doc_place=0 where doc_place in LIST"
                        ),
                        new BatchDelete("status", USUNIETE.optJSONArray("STATUS"),
                                "delete from status where st_pwsk in LIST",
                                "update document_items set doi_status=0 where doi_status in LIST"
                        ),
                        new BatchDelete("article_details", USUNIETE.optJSONArray("NARZPRZ"),
                                "delete from article_details where ad_pwsk in LIST",
                                null
                        ),
                        new BatchDelete("article_headers", USUNIETE.optJSONArray("NARZBASE"),
                                "delete from article_headers where ah_pwsk in LIST",
                                null
                        ),
                        new BatchDelete("branches", USUNIETE.optJSONArray("ODDZIAL"),
                                "delete from branches where br_pwsk in LIST",
                                null
                        ),
                        new BatchDelete("groups", USUNIETE.optJSONArray("GRUPA"),
                                "delete from groups where gr_pwsk in LIST",
                                null
                        ),
                        new BatchDelete("manufactures", USUNIETE.optJSONArray("PRODUCENT"),
                                "delete from manufactures where mf_pwsk in LIST",
                                null
                        ),
                        new BatchDelete("types", USUNIETE.optJSONArray("RODZAJ"),
                                "delete from types where tp_pwsk in LIST",
                                null
                        ),
                        new BatchDelete("units_measure", USUNIETE.optJSONArray("JEDNOSTKA"),
                                "delete from units_measure where um_pwsk in LIST",
                                null
                        ),
                        new BatchDelete("users", USUNIETE.optJSONArray("OPER"),
                                "delete from users where usr_pwsk in LIST",
                                null
                        ),
                };

                // Sends 1051 with the table name, the total of 14 and a counter from 1 before each
                // batch.
                int i = 1;
                for (BatchDelete b : batchDelete) {
                    sendMessage(1051, new Object[]{b.getTableName(), batchDelete.length, i++});
                    b.execute(db);
                }
            }

            // Each syncTable call inserts records on a first import and updates them otherwise.
            // The long result is cast to int only for the progress text.
            syncTable(content, "KONT", it -> {
                ContractorModel model = new ContractorModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "MPK", it -> {
                CostCenterModel model = new CostCenterModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "ZLECENIE", it -> {
                OrderModel model = new OrderModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "INWENTARYZACJA", it -> {
                InventoryModel model = new InventoryModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "LOKALIZACJA", it -> {
                LocationModel model = new LocationModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "MIEJSCE", it -> {
                PlaceModel model = new PlaceModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "STATUS", it -> {
                StatusModel model = new StatusModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "ODDZIAL", it -> {
                BranchModel model = new BranchModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "GRUPA", it -> {
                GroupModel model = new GroupModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "PRODUCENT", it -> {
                ManufacturerModel model = new ManufacturerModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "RODZAJ", it -> {
                TypeModel model = new TypeModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            syncTable(content, "JEDNOSTKA", it -> {
                UnitMeasureModel model = new UnitMeasureModel(it);
                return (int) (init ? model.init(db) : model.sync(db));
            });

            // For each user, the stored rights are deleted and then re-inserted from
            // LISTA_UPRAWNIEN, each tagged with the user's reference in OPER_PK. This happens
            // before the user row itself is written.
            syncTable(content, "OPER", it -> {
                UserModel model = new UserModel(it);

                try (SQLiteStatement ss = db.compileStatement("delete from user_rights where ur_user_ref=?")) {
                    ss.bindLong(1, model.getPwskRef());
                    ss.executeUpdateDelete();
                }

                syncTable(it, "LISTA_UPRAWNIEN", rightsJson -> {
                    rightsJson.put("OPER_PK", model.getPwskRef());
                    UserRightsModel model1 = new UserRightsModel(rightsJson);
                    return (int) model1.insert(db, false);
                });

                return (int) (init ? model.init(db) : model.sync(db));
            });


            // Only the first settings element is read. UNIKALNY_INDEKS enables uniqueness when it
            // equals "t" in any case, LEN_TID defaults to 6, and the key codes are always
            // overwritten with the device constant.
            JSONArray USTAWIENIA = content.optJSONArray("USTAWIENIA");
            if (USTAWIENIA != null && USTAWIENIA.length() > 0) {
                JSONObject jsonData = USTAWIENIA.getJSONObject(0);
                if (jsonData != null) {
                    PwskUtils.getPreference(context).edit()
                            .putBoolean("param.index.uniqueness", jsonData.optString("UNIKALNY_INDEKS").equalsIgnoreCase("t"))
                            .putInt("param.max.days.without_sync", jsonData.optInt("MAX_DNI_BEZ_SYNCHRO"))
                            .putInt("param.tid.or.epc", jsonData.optInt("TRYB_PRACY"))
                            .putInt("param.tid.address", jsonData.optInt("ADR_TID"))
                            .putInt("param.tid.length", jsonData.optInt("LEN_TID", 6))
                            .putString("param.collector.key.codes", PwskDeviceConstant.keyCodesRfidJson.toString())
                            .apply();
                }
            }


            // Article details are fetched in pages, each request continues after the highest reference seen so far
            maxID = 0L;
            // Paging always uses HTTP, whatever channel is configured. The loop ends on a cancel,
            // or when a page has no NARZPRZ array or an empty one; a failed page throws.
            while (!isCanceled()) {
                response = PwskHttpHelper.getHttpContent(
                        3000,
                        ChannelService.buildSyncInputArticleDetailsRequest(context, maxID));

                if (response.getResult() != 0)
                    throw new Exception(response.getMessage());

                content = response.getContent();

                JSONArray NARZPRZ = content.optJSONArray("NARZPRZ");
                if (NARZPRZ != null && NARZPRZ.length() > 0) {
                    syncTable(content, "NARZPRZ", it -> {
                        ArticleDetailsModel model = new ArticleDetailsModel(it);

                        // Rejection messages from the export step are applied only on an update
                        // import.
                        String problemMessage = problemDetails.get(model.getPwskRef());

                        if (!init && problemMessage != null) {
                            model.setProblem(true);
                            model.setProblemDescription(problemMessage);
                        }

                        // The next request continues after the largest reference in this page.
                        // Example: a page with 10, 25 and 17 leaves maxID at 25.
                        maxID = Math.max(maxID, model.getPwskRef());

                        // Kits are replaced as a whole. The old rows are deleted, then each
                        // KOMPLET entry is inserted with this detail's reference and NAZWA_KOMPLET
                        // as its description.
                        try (SQLiteStatement ss = db.compileStatement("delete from article_kits where ak_article_ref=?")) {
                            ss.bindLong(1, model.getPwskRef());
                            ss.executeUpdateDelete();
                        }

                        String name = it.optString("NAZWA_KOMPLET");
                        JSONArray KOMPLET = it.optJSONArray("KOMPLET");
                        if (KOMPLET != null) {

                            int len = KOMPLET.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject kitJson = (JSONObject) KOMPLET.get(i);
                                ArticleKitModel kitModel = new ArticleKitModel(kitJson);
                                kitModel.setArticlePwskRef(model.getPwskRef());
                                kitModel.setDescription(name);
                                kitModel.insert(db, false);
                            }
                        }

                        // Article locations are replaced in the same way. Each entry gets
                        // NARZPRZ_PK set to this detail before it is inserted.
                        try (SQLiteStatement ss = db.compileStatement("delete from articles_locations where al_article=?")) {
                            ss.bindLong(1, model.getPwskRef());
                            ss.executeUpdateDelete();
                        }

                        JSONArray LOKALIZACJE = it.optJSONArray("LOKALIZACJE");
                        if (LOKALIZACJE != null) {
                            int len = LOKALIZACJE.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject locationJson = ((JSONObject) LOKALIZACJE.get(i))
                                        .put("NARZPRZ_PK", model.getPwskRef());
                                new ArticleLocationModel(locationJson).insert(db, false);
                            }
                        }

                        return (int) (init ? model.init(db) : model.sync(db));
                    });
                } else
                    break;
            }


            // Headers are paged the same way as details, applying the messages remembered in
            // problemHeaders.
            maxID = 0L;
            while (!isCanceled()) {
                response = PwskHttpHelper.getHttpContent(
                        3000,
                        ChannelService.buildSyncInputArticleMasterRequest(context, maxID));

                if (response.getResult() != 0)
                    throw new Exception(response.getMessage());

                content = response.getContent();

                JSONArray NARZBASE = content.optJSONArray("NARZBASE");
                if (NARZBASE != null && NARZBASE.length() > 0) {
                    syncTable(content, "NARZBASE", it -> {
                        ArticleHeaderModel model = new ArticleHeaderModel(it);

                        String problemMessage = problemHeaders.get(model.getPwskRef());

                        if (!init && problemMessage != null) {
                            model.setProblem(true);
                            model.setProblemDescription(problemMessage);
                        }

                        maxID = Math.max(maxID, model.getPwskRef());

                        return (int) (init ? model.init(db) : model.sync(db));
                    });
                } else
                    break;
            }

            // A cancel during the paged import ends cancelled and stores no new version.
            if (isCanceled()) {
                sendMessage(1057);
                return;
            }

            sendMessage(1052, getString(R.string.pwsk_data_tidy_up));


            // Records still holding negative references get new ones above the current maximum
            try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from article_headers where ah_pwsk<0", null)) {
                // The new references continue from the current maximum, or 0 for an empty table.
                // Example: with a maximum of 900 and rows -40 and -41, they become 901 and 902,
                // and updateCascadePwskRef carries each change along.
                if (cursor.moveToFirst()) {

                    long sharedRef = 0L;
                    try (Cursor maxCursor = new SQLAccess(db).rawQuery(TAG, "select coalesce(max(ah_pwsk),0) from article_headers", null)) {
                        if (maxCursor.moveToFirst())
                            sharedRef = maxCursor.getLong(0);
                    }

                    do {
                        ArticleHeaderModel model = new ArticleHeaderModel(cursor);
                        if (!model.isNullPwskRef()) {
                            sharedRef += 1L;
                            if (model.updateCascadePwskRef(db, sharedRef) < 1)
                                throw new Exception(getString(R.string.pwsk_database_failure));
                        }
                    } while (cursor.moveToNext());
                }
            }

            // Details get the same renumbering. Document items and photos are repointed explicitly
            // from each old negative reference to the new one.
            try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from article_details where ad_pwsk<0", null)) {
                if (cursor.moveToFirst()) {

                    long sharedRef = 0L;
                    try (Cursor maxCursor = new SQLAccess(db).rawQuery(TAG, "select coalesce(max(ad_pwsk),0) from article_details", null)) {
                        if (maxCursor.moveToFirst())
                            sharedRef = maxCursor.getLong(0);
                    }

                    do {
                        ArticleDetailsModel model = new ArticleDetailsModel(cursor);
                        if (!model.isNullPwskRef()) {
                            long oldPwskRef = model.getPwskRef();
                            sharedRef += 1L;
                            if (model.updateSetPwskRef(db, sharedRef) < 1)
                                throw new Exception(getString(R.string.pwsk_database_failure));

                            updateDocumentItemsArticleRef(db, oldPwskRef, sharedRef);
                            updatePhotosArticleRef(db, oldPwskRef, sharedRef);
                        }
                    } while (cursor.moveToNext());
                }
            }

            // The export version rises by one and the downloaded version is stored. The stamp
            // comes from ChannelService using the configured file name, and the last sync time is
            // set to now.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit()
                    .putLong("sync.export.version", sp.getLong("sync.export.version", 0L) + 1L)
                    .putLong("sync.version", version)
                    .putString("sync stamp data", ChannelService.setDataVersion(sp.getString("sync.file.name", "inputdata.0.json"), version))
                    .putLong("sync last date", Calendar.getInstance().getTimeInMillis())
                    .apply();

            sendMessage(1056);
        } else
            sendMessage(1054);
    }


    /**
     * Sends 1051 with the table name and zeros even when the key is absent. For an array it sends
     * the total, then a message on every 20th record (positions 0, 20, 40 and so on). A missing
     * key or null content applies nothing, and an exception from insert propagates to the caller.
     */
    private void syncTable(JSONObject content, String tableName, OnTableInterface insertInterface) throws Exception {
        sendMessage(1051, new Object[]{tableName, 0, 0});
        if (content != null) {
            JSONArray array = content.optJSONArray(tableName);
            if (array != null && !isCanceled()) {
                int len = array.length();
                sendMessage(1051, new Object[]{tableName, len, 0});
                int progress = 0;
                while (progress < len && !isCanceled()) {
                    JSONObject it = array.getJSONObject(progress);
                    int recno = insertInterface.insert(it);
                    if (0 == progress % 20)
                        sendMessage(1051, new Object[]{tableName + ": " + recno, len, progress});
                    progress += 1;
                }
            }
        }
    }


    /**
     * Runs the query and keeps each non-null result of collectInterface in order. The cancel check
     * comes after each row, so the first row is always processed. Nested calls use their own
     * cursors.
     */
    private JSONArray collect(SQLiteDatabase db, String query, String[] parameters, OnCollectInterface collectInterface) throws JSONException {
        JSONArray result = new JSONArray();
        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, query, parameters)) {
            if (cursor.moveToFirst()) {
                do {
                    JSONObject r = collectInterface.addToList(cursor);
                    if (r != null)
                        result.put(r);
                } while (cursor.moveToNext() && !isCanceled());
            }
        }
        return result;
    }
}
