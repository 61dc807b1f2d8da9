/*
 * Collects report lines in one static buffer shared by every caller, so a report holds whatever
 * runs between initReport and saveReport. The report methods synchronize on the class, which keeps
 * lines from different threads whole.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;

/**
 * Debug log, plus a trace report: initReport starts it, report adds lines and saveReport appends
 * it to the log file of PwskLogger (log.txt in the app's external files directory).
 */
public final class PwskTracer {
    private static final StringBuilder reportText = new StringBuilder();

    public static void logDebug(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(message));
    }

    public static synchronized void initReport(String title) {
        reportText.setLength(0);
        reportText.append("Report").append(title).append(System.lineSeparator());
    }

    public static synchronized void report(String line) {
        // Each line starts with millisecondsToDateTimeStringFull, a year-first stamp down to
        // milliseconds.
        reportText.append(PwskUtils.millisecondsToDateTimeStringFull(Calendar.getInstance().getTimeInMillis()))
                .append(": ").append(line).append(System.lineSeparator());
    }

    /**
     * Writes the report and starts an empty one.
     */
    public static synchronized void saveReport(Context context) {
        // An empty buffer writes nothing.
        if (reportText.length() > 0) {
            PwskLogger.appendLog(context, reportText.toString());
            reportText.setLength(0);
        }
    }
}
