/*
 * Builds the web-service request URLs for the sync endpoints and moves sync data files through two
 * other channels: a folder on external storage and an FTP server. Each URL builder joins the host
 * from InventoryUtils, an endpoint path and a query string that PwskUtils.buildHttpParams makes
 * from a JSONObject of device and user credentials. The read methods fetch an import file by name
 * and wrap its text in a PwskHttpResponse, or return PwskHttpResponse.empty when there is nothing
 * to read. The post methods write export content under a file name stamped with the current time.
 * getDataVersion and setDataVersion read and replace the number in the middle part of names such
 * as inputdata.0.json.
 */
package pl.com.rennemex.android.pwsk.inventory.channel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskHttpResponse;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.inventory.InventoryUtils;

public final class ChannelService {

    private static final String TAG = "ChannelService";

    public static final String HOST = "http://mobile.inventory.example:8080";
    public  static final String WEB_SERVICE = "/PwskRestMobNarz.dll";
    public  static final String EXPORT_FOLDER = "/export";
    public  static final String IMPORT_FOLDER = "/import";
    /**
     * File names have three dot-separated parts, and the middle part is the version that
     * getDataVersion reads and setDataVersion replaces, so 0 is the starting version.
     */
    public  static final String FILE_login = "login.0.json";
    public  static final String FILE_inputData = "inputdata.0.json";
    public  static final String FILE_outputData = "outputdata.0.json";
    public  static final String FILE_inputDataStampKey = "sync stamp data";

    private static final String WEB_SERVICE_LOGIN = "/login";
    private static final String WEB_SERVICE_INPUT  = "/inputdata";
    private static final String WEB_SERVICE_INPUT_CARD_MASTER = "/inputdataBase";
    private static final String WEB_SERVICE_INPUT_CARD_DETAILS= "/inputdataPos";
    private static final String WEB_SERVICE_OUTPUT = "/outputdata";
    private static final String WEB_SERVICE_PHOTO_UPLOAD = "/uploadphoto";

    public final static String SYNC_importVersionKey = "sync.version";
    public final static String SYNC_exportVersionKey = "sync.export.version";
    public final static String SYNC_cancelledKey = "sync.cancelled";
    public final static String SYNC_problemKey = "sync.problem";
    public final static String SYNC_fileNameKey = "sync.file.name";
    /**
     * String codes for the three channels: web service, FTP, and files on external storage, which
     * the HD methods handle.
     */
    public final static String SYNC_channel_webservice = "0";
    public final static String SYNC_channel_ftp = "1";
    public final static String SYNC_channel_hd = "2";

    private static final String WS_PARAM_version = "version";
    private static final String WS_PARAM_app = "app";
    private static final String WS_PARAM_api = "api";
    private static final String WS_PARAM_uuid = "uuid";
    private static final String WS_PARAM_name = "name";
    private static final String WS_PARAM_user = "user";
    private static final String WS_PARAM_password = "password";
    /**
     * The subversion argument of the article builders is sent under the query name maxID, not
     * under the constant's own name.
     */
    private static final String WS_PARAM_subversion = "maxID";

    /**
     * Sent as the api parameter in every request built here.
     */
    public static final String API_VER = "6";

    /**
     * Sets the base parameter set that every builder repeats: app, api, the app private key as
     * uuid, the device name, the user identity and the MD5 of the password. The JSONException
     * comes from JSONObject.put.
     */
    public static String buildLoginRequest(Context context) throws JSONException {

        return InventoryUtils.getWebServiceHost(context) +
               WEB_SERVICE_LOGIN +
               "?" + PwskUtils.buildHttpParams(
                       new JSONObject()
                               .put(WS_PARAM_app, "12")
                               .put(WS_PARAM_api, API_VER)
                               .put(WS_PARAM_uuid, InventoryUtils.getAppPrivateKey(context))
                               .put(WS_PARAM_name, InventoryUtils.getAppDeviceName(context))
                               .put(WS_PARAM_user, InventoryUtils.getUserIdentity(context))
                               .put(WS_PARAM_password, InventoryUtils.getUserPasswordMd5(context))
               );
    }

    /**
     * Uses the same parameters as the login request; only the endpoint path differs.
     */
    public static String buildSyncOutputRequest(Context context) throws JSONException {

        return InventoryUtils.getWebServiceHost(context) +
               WEB_SERVICE_OUTPUT +
               "?" + PwskUtils.buildHttpParams(
                       new JSONObject()
                                .put(WS_PARAM_app, "12")
                                .put(WS_PARAM_api, API_VER)
                                .put(WS_PARAM_uuid, InventoryUtils.getAppPrivateKey(context))
                                .put(WS_PARAM_name, InventoryUtils.getAppDeviceName(context))
                                .put(WS_PARAM_user, InventoryUtils.getUserIdentity(context))
                                .put(WS_PARAM_password, InventoryUtils.getUserPasswordMd5(context))
               );
    }

    /**
     * Adds the stored import version under version on top of the base parameters.
     */
    public static String buildSyncInputRequest(Context context) throws JSONException {

        return InventoryUtils.getWebServiceHost(context) +
               WEB_SERVICE_INPUT +
                "?" + PwskUtils.buildHttpParams(
                        new JSONObject()
                                .put(WS_PARAM_app, "12")
                                .put(WS_PARAM_api, API_VER)
                                .put(WS_PARAM_uuid, InventoryUtils.getAppPrivateKey(context))
                                .put(WS_PARAM_name, InventoryUtils.getAppDeviceName(context))
                                .put(WS_PARAM_user, InventoryUtils.getUserIdentity(context))
                                .put(WS_PARAM_password, InventoryUtils.getUserPasswordMd5(context))
                                .put(WS_PARAM_version, InventoryUtils.getSyncImportVersion(context))
                );
    }

    /**
     * Sends the base parameters and the import version, plus the caller's subversion as maxID.
     */
    public static String buildSyncInputArticleMasterRequest(Context context, long subversion) throws JSONException {

        return InventoryUtils.getWebServiceHost(context) +
               WEB_SERVICE_INPUT_CARD_MASTER +
               "?" + PwskUtils.buildHttpParams(
                    new JSONObject()
                            .put(WS_PARAM_app, "12")
                            .put(WS_PARAM_api, API_VER)
                            .put(WS_PARAM_uuid, InventoryUtils.getAppPrivateKey(context))
                            .put(WS_PARAM_name, InventoryUtils.getAppDeviceName(context))
                            .put(WS_PARAM_user, InventoryUtils.getUserIdentity(context))
                            .put(WS_PARAM_password, InventoryUtils.getUserPasswordMd5(context))
                            .put(WS_PARAM_version, InventoryUtils.getSyncImportVersion(context))
                            .put(WS_PARAM_subversion, subversion)
               );
    }

    /**
     * Uses the same parameters as the master request, aimed at the details endpoint.
     */
    public static String buildSyncInputArticleDetailsRequest(Context context, long subversion) throws JSONException {

        return InventoryUtils.getWebServiceHost(context) +
               WEB_SERVICE_INPUT_CARD_DETAILS +
               "?" + PwskUtils.buildHttpParams(
                    new JSONObject()
                            .put(WS_PARAM_app, "12")
                            .put(WS_PARAM_api, API_VER)
                            .put(WS_PARAM_uuid, InventoryUtils.getAppPrivateKey(context))
                            .put(WS_PARAM_name, InventoryUtils.getAppDeviceName(context))
                            .put(WS_PARAM_user, InventoryUtils.getUserIdentity(context))
                            .put(WS_PARAM_password, InventoryUtils.getUserPasswordMd5(context))
                            .put(WS_PARAM_version, InventoryUtils.getSyncImportVersion(context))
                            .put(WS_PARAM_subversion, subversion)
               );
    }

    /**
     * Uses only the base parameters, with no version, aimed at the photo upload endpoint.
     */
    public static String buildSyncPhotoUpload(Context context) throws JSONException {

        return InventoryUtils.getWebServiceHost(context) +
               WEB_SERVICE_PHOTO_UPLOAD +
               "?" + PwskUtils.buildHttpParams(
                       new JSONObject()
                               .put(WS_PARAM_app, "12")
                               .put(WS_PARAM_api, API_VER)
                               .put(WS_PARAM_uuid, InventoryUtils.getAppPrivateKey(context))
                               .put(WS_PARAM_name, InventoryUtils.getAppDeviceName(context))
                               .put(WS_PARAM_user, InventoryUtils.getUserIdentity(context))
                               .put(WS_PARAM_password, InventoryUtils.getUserPasswordMd5(context))
               );
    }

    public static PwskHttpResponse getHDTextContent(Context context, final String fileName) throws Exception {

        // Below KITKAT the read permission is required, and when it is missing the method returns
        // empty instead of throwing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
          return PwskHttpResponse.empty;

        // An unmounted card is an error, which differs from a missing file, which is not.
        String state = Environment.getExternalStorageState();
        if ( ! state.equals(Environment.MEDIA_MOUNTED) )
            throw new Exception(context.getString(R.string.pwsk_sdcard_failure));

        // The import folder is created when missing; mkdir makes only this last level, so the app
        // files directory must already exist.
        final File targetDir = new File(context.getExternalFilesDir(null), ChannelService.IMPORT_FOLDER);
        if ( ! targetDir.exists() && ! targetDir.mkdir() )
            throw new Exception(targetDir.getPath() + System.lineSeparator() + context.getString(R.string.pwsk_sdcard_path_failure));

        // A missing file returns empty so the caller can tell that there is nothing to import
        // apart from a failure.
        final File file = new File(targetDir, fileName);
        if ( ! file.exists() )
            return PwskHttpResponse.empty;

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line terminators and they are not added back, so multi-line
            // content arrives joined: "{\n\"a\":1\n}" becomes "{\"a\":1}".
            while ( (line = reader.readLine() ) != null)
                sb.append(line);
            return new PwskHttpResponse(sb.toString());
        }
    }

    /**
     * Needs this order: connect, check the reply, log in, set the type and mode, then change to
     * the folder. Each step that fails throws before any file is read.
     */
    public static PwskHttpResponse getFTPTextContent(Context context, final String fileName) throws Exception {

        FTPClient ftpClient = new FTPClient();

        ftpClient.connect(InventoryUtils.getFtpHost(context));
        // The connect reply code is checked explicitly, and a non-positive code throws with the
        // server's reply text.
        if ( ! FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) )
            throw new Exception(ftpClient.getReplyString());

        if ( ! ftpClient.login(InventoryUtils.getFtpUser(context), InventoryUtils.getFtpPassword(context)) )
            throw new Exception(context.getString(R.string.pwsk_ftp_login_error));

        // ASCII type lets the server convert line endings during transfer, and passive mode has
        // the client open the data connection.
        ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
        ftpClient.enterLocalPassiveMode();

        // A relative path, resolved from the FTP user's login directory into the import subfolder.
        if ( ! ftpClient.changeWorkingDirectory("pwsk/data" + IMPORT_FOLDER) )
            throw new Exception(context.getString(pl.com.rennemex.android.pwsk.inventory.R.string.ftp_folder_error));

        try(OutputStream os = new ByteArrayOutputStream()) {
            // The listing is checked first, so an absent file gives empty without a retrieve
            // attempt. Names must match exactly, case included.
            final List<String> names = Arrays.asList(ftpClient.listNames());
            if (names.contains(fileName)) {
                if (!ftpClient.retrieveFile(fileName, os))
                    throw new Exception(ftpClient.getReplyString());
                // The stream is a ByteArrayOutputStream, so toString decodes the received bytes
                // with the platform default charset.
                return new PwskHttpResponse(os.toString());
            }
        }
        finally {
            // Runs on the return path, the not-found path and on exceptions. Errors from logout or
            // disconnect are swallowed so they do not replace the real result or exception.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.logout();
                    ftpClient.disconnect();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
        // Reached only when the file is not in the listing.
        return PwskHttpResponse.empty;
    }

    public static PwskHttpResponse postHDTextContent(Context context, final String content) throws Exception {

        // The name is stamped with the current milliseconds: setDataVersion("outputdata.0.json",
        // 1234) gives "outputdata.1234.json". Each export therefore lands in a new file unless two
        // come in the same millisecond.
        final String fileName = setDataVersion(FILE_outputData, Calendar.getInstance().getTimeInMillis());

        String state = Environment.getExternalStorageState();
        if ( ! state.equals(Environment.MEDIA_MOUNTED) )
            throw new Exception(context.getString(R.string.pwsk_sdcard_failure));

        final File targetDir = new File(context.getExternalFilesDir(null), EXPORT_FOLDER);
        if ( ! targetDir.exists() && ! targetDir.mkdir() )
            throw new Exception(targetDir.getPath() + System.lineSeparator() + context.getString(R.string.pwsk_sdcard_path_failure));

        // With empty content the folder is still ensured, no file is written, and the result is
        // still empty.
        if ( ! content.isEmpty() ) {
            final File file = new File(targetDir, fileName);
            try (FileOutputStream fs = new FileOutputStream(file)) {
                // Written as UTF-8 explicitly, unlike the FTP read path, which decodes with the
                // default charset.
                fs.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
        return PwskHttpResponse.empty;
    }

    public static PwskHttpResponse postFTPTextContent(Context context, final String content) throws Exception {

        // Takes the same time-stamped name as the storage export, and follows the same connection
        // sequence into the export folder. It returns empty on success, and every failure is
        // thrown.
        final String fileName = setDataVersion(FILE_outputData, Calendar.getInstance().getTimeInMillis());
        FTPClient ftpClient = new FTPClient();

        ftpClient.connect(InventoryUtils.getFtpHost(context));
        if ( ! FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) )
            throw new Exception(ftpClient.getReplyString());

        if ( ! ftpClient.login(InventoryUtils.getFtpUser(context), InventoryUtils.getFtpPassword(context)) )
            throw new Exception(context.getString(R.string.pwsk_ftp_login_error));

        ftpClient.setFileType(FTP.ASCII_FILE_TYPE);
        ftpClient.enterLocalPassiveMode();

        if ( ! ftpClient.changeWorkingDirectory("pwsk/data" + EXPORT_FOLDER) )
            throw new Exception(context.getString(pl.com.rennemex.android.pwsk.inventory.R.string.ftp_folder_error));

        // upload under a temporary name first, then rename to the final one
        try (ByteArrayInputStream byteIs = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8))) {
            final String tempName = fileName + ".tmp";
            // The final name appears only after storeFile succeeded. A failed store throws the
            // transfer message, and a failed rename throws the server reply.
            if ( ftpClient.storeFile(tempName, byteIs) ) {
                if ( ! ftpClient.rename(tempName, fileName) )
                    throw new Exception(ftpClient.getReplyString());
            }
            else
                throw new Exception(context.getString(R.string.pwsk_ftp_transfer_error));
        }
        finally {
            // Same cleanup as the read path, run whether the upload succeeded or threw.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.logout();
                    ftpClient.disconnect();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
        return PwskHttpResponse.empty;
    }

    public static long getDataVersion(final String fileName) {
        // Appending ".0." guarantees index 1 exists: "inputdata.5.json" gives
        // ["inputdata","5","json","0"] and returns 5, and "login" gives ["login","0"] and returns
        // 0. A null name becomes ".0." and reads "0".
        String[] split = (fileName == null ? "" : fileName).concat(".0.").split("[.]");
        return PwskUtils.toLong(split[1]);
    }

    public static String setDataVersion(final String fileName, final long version) {
        // Expects names shaped prefix.version.suffix and rebuilds them from parts 0 and 2:
        // "outputdata.0.json" splits into ["outputdata","0","json","-1"] and, with version 77,
        // returns "outputdata.77.json".
        String[] split = (fileName == null ? "" : fileName).concat(".-1.").split("[.]");
        return split[0] + "." + version + "." + split[2];
    }
}
