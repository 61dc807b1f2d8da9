/*
 * Writes timestamped lines to a text file in the app's external files directory, rotates that file
 * by renaming it with a timestamp, and dumps error-level logcat output into it. The three file
 * methods act only while external storage is mounted, and all of them share the static file name,
 * which setLoggerFilePath can prefix.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public final class PwskLogger {
    private static String loggerFileName = "log.txt";

    public static void setLoggerFilePath(String filePath) {
        // Each call prepends again, so two calls with "a" give "a/a/log.txt"; the path stays
        // relative to the external files directory.
        PwskLogger.loggerFileName = filePath + "/" + PwskLogger.loggerFileName;
    }

    public static void closeLog(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(context.getExternalFilesDir(null), loggerFileName);
            try {
                String milliSeconds = PwskUtils.millisecondsToSortableDateTimeString(Calendar.getInstance().getTimeInMillis());
                // Every ".txt" in the name is replaced, so "log.txt" becomes "log.<timestamp>.txt"
                // in the same directory.
                File rotatedFile = new File(context.getExternalFilesDir(null), loggerFileName.replace(".txt", "." + milliSeconds + ".txt"));
                if (file.renameTo(rotatedFile)) {
                    file.delete();
                }
            } catch (Exception e) {
                Log.e("PwskLogger", e.getMessage());
            }
        }
    }

    public static void appendLog(Context context, String text) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try (FileOutputStream fOut = new FileOutputStream(new File(context.getExternalFilesDir(null), loggerFileName), true)) {
                String milliSeconds = PwskUtils.millisecondsToSortableDateTimeString(Calendar.getInstance().getTimeInMillis());
                // The line separator makes each call produce one timestamped line.
                text = milliSeconds + ": " + text + System.lineSeparator();
                fOut.write(text.getBytes(StandardCharsets.UTF_8));
                fOut.flush();
            } catch (Exception e) {
                Log.e("PwskLogger", e.getMessage());
            }
        }
    }

    public static void saveLogCat(Context context, String fileName) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                // The fileName argument is only recorded here as text; the dump below goes into
                // the log file itself.
                appendLog(context, "LogCat file: " + fileName);
                // -d dumps and exits, and *:E keeps only error entries; waitFor blocks so the
                // clear below runs after the dump finishes.
                Runtime.getRuntime().exec("logcat -d *:E -v long -f "
                        + new File(context.getExternalFilesDir(null), loggerFileName).getAbsolutePath()).waitFor();
                // Clearing the buffer keeps the next dump from repeating these entries.
                Runtime.getRuntime().exec("logcat -c");
            } catch (IOException | InterruptedException e) {
                appendLog(context, e.getMessage());
            }
        }
    }
}
