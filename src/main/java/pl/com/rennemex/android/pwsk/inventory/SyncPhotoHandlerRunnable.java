/*
 * Uploads locally stored article photos to the server after a successful synchronization and
 * removes the ones the server accepts. run first deletes photo rows whose file is missing or whose
 * article has a null reference. It then reads the remaining rows and sends them in packets of ten
 * through sendPhotosPacket, reporting progress with code 1052. It ends with 1060, with 1061 and
 * the error text, or with 1062. isCanceled, checked between steps, watches both the base class and
 * the shared "sync.cancelled" preference set by SyncActivity.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskHttpHelper;
import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.channel.ChannelService;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.inventory.model.ArticlePhotoModel;

public final class SyncPhotoHandlerRunnable extends PwskHandlerRunnable {
    private final String TAG = "SyncPhotoHandlerRunnable";

    private final Context context;

    public SyncPhotoHandlerRunnable(Context context, Handler handler) {
        super(handler);

        this.context = context;
    }

    @Override
    public boolean isCanceled() {
        boolean cancelled = super.isCanceled();

        if (cancelled || PwskUtils.getPreference(context).getBoolean("sync.cancelled", false)) {
            sendMessage(1062);

            setHandler(null);

            return true;
        }

        return false;
    }

    private void sendPhotosPacket(JSONArray packetArray) throws Exception {
        // The body carries the export version preference (0 if unset), the device key and name,
        // and the packet under NARZPRZFOTO.
        PwskHttpResponse response = PwskHttpHelper.postHttpContent(3000,
                ChannelService.buildSyncPhotoUpload(context), new JSONObject()
                        .put("WERSJA", PwskUtils.getPreference(context).getLong("sync.export.version", 0L))
                        .put("STANOWISKO_UUID", InventoryUtils.getAppPrivateKey(context))
                        .put("STANOWISKO_OPIS", InventoryUtils.getAppDeviceName(context))
                        .put("NARZPRZFOTO", packetArray).toString());

        // Any non-zero result throws with the server message, which run turns into code 1061.
        if (response.getResult() == 0) {
            JSONArray packetResults = response.getContent().optJSONArray("NARZPRZFOTO");

            if (packetResults != null) {
                final SQLiteDatabase db = Database.getWritable();

                // All deletions of one packet are committed together; on cancel the loop breaks,
                // but the rows already deleted are still committed.
                db.beginTransaction();

                try {
                    int size = packetResults.length();
                    for (int index = 0; index < size; index++) {
                        if (isCanceled()) {
                            break;
                        }

                        JSONObject packetResult = packetResults.getJSONObject(index);

                        // A missing REZULTAT reads as -1, so that photo row stays and is sent
                        // again on a later run.
                        int result = packetResult.optInt("REZULTAT", -1);

                        // photo accepted by the server, drop the local copy
                        if (result == 0) {
                            ArticlePhotoModel articlePhoto = new ArticlePhotoModel(packetResult.optLong("NARZPRZFOTO_PK"));

                            // The file is removed only if a row was actually deleted, so an
                            // unknown NARZPRZFOTO_PK leaves the files alone.
                            if (0 < articlePhoto.delete(db)) {
                                File photoFile = articlePhoto.getPhotoFile();

                                if (photoFile != null) {
                                    PwskUtils.ignore(photoFile.delete());
                                }
                            }
                        }
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } else {
            throw new Exception(response.getMessage());
        }
    }

    @Override
    public void run() {
        super.run();

        sendMessage(1052, context.getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_photo_starting));

        // remove photos without a file or without a synchronized article
        try (Cursor cursor = new SQLAccess(Database.getWritable()).rawQuery(TAG, "select * from article_photos", null)) {
            if (cursor.moveToFirst()) {
                final SQLiteDatabase db = Database.getWritable();
                do {
                    // Cursor positions start at zero, so the first row reports NARZPRZFOTO_PK.1.
                    int index = cursor.getPosition() + 1;

                    sendMessage(1052, "NARZPRZFOTO_PK." + index);

                    ArticlePhotoModel articlePhoto = new ArticlePhotoModel(cursor);
                    ArticleDetailsModel articleDetails = new ArticleDetailsModel(articlePhoto.getArticleRef());
                    File photoFile = articlePhoto.getPhotoFile();

                    if (photoFile == null || !photoFile.exists() || articleDetails.isNullPwskRef()) {
                        if (0 < articlePhoto.delete(db)) {
                            if (photoFile != null) {
                                PwskUtils.ignore(photoFile.delete());
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Clean-up errors are only logged, so the upload pass still runs.
            PwskTracer.logDebug(TAG, e.toString());
        }

        JSONArray packetArray = new JSONArray();

        // upload the remaining photos in packets of 10
        try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, "select * from article_photos", null)) {
            if (cursor.moveToFirst()) {
                do {
                    ArticlePhotoModel articlePhoto = new ArticlePhotoModel(cursor);

                    sendMessage(1052, "NARZPRZ_PK." + articlePhoto.getArticleRef());

                    // A photo whose JSON form is null is skipped and does not count toward the
                    // packet of ten.
                    JSONObject photo = articlePhoto.toJSON(null);
                    if (photo != null) {
                        packetArray.put(photo);
                    }

                    // When cancelled here, the photo just added stays unsent.
                    if (isCanceled()) {
                        break;
                    }

                    // With 23 photos, packets go out after the 10th and the 20th, and the last 3
                    // are sent after the loop.
                    if (packetArray.length() == 10) {
                        sendPhotosPacket(packetArray);

                        packetArray = new JSONArray();
                    }
                } while (!isCanceled() && cursor.moveToNext());

                if (!isCanceled() && 0 < packetArray.length()) {
                    sendPhotosPacket(packetArray);
                }
            }

            // A cancel seen only at this point still reports 1062 instead of 1060.
            if (isCanceled()) {
                sendMessage(1062);
            } else {
                sendMessage(1060);
            }
        } catch (Exception e) {
            PwskTracer.logDebug(TAG, e.toString());

            // HTTP errors and server rejections end here; SyncActivity toasts the text and still
            // closes with RESULT_OK.
            sendMessage(1061, PwskUtils.getExceptionMessage(e));
        }
    }
}
