/*
 * Starts the app inside Robolectric by running a JUnit test class from a plain main method, so the
 * Android runtime is in place, and then works as a line-by-line console over AppDriver. main
 * passes the command file through a system property because JUnitCore gives the test class no
 * arguments. Session.run reads each line, hands it to command, and calls report after every step
 * to print toasts and the screen text and to write a PNG. A command that throws only prints its
 * message. The loop ends on quit, at the end of input, or when no activity is left.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.com.rennemex.android.pwsk.inventory.channel.ChannelService;

/**
 * The start: runs the app under Robolectric from the manifest's launcher, then takes commands, one
 * a line, from the file given as the first argument (/dev/tty to type them) or from standard input,
 * printing the screen and saving it as a PNG (property screen.png, default target/screen.png) after each.
 * <pre>
 * show | click TARGET | longclick TARGET | type TARGET TEXT | key KEYCODE | back | menu ID
 * swipe ROW left|right | select ROW | wait MILLIS | png FILE | quit
 * choose TARGET ENTRY | icon TARGET start|end
 * broadcast ACTION [NAME=VALUE ...]      (feeds the device stand-ins, see README.md)
 * </pre>
 * TARGET is a view's id name (login_button) or its text or hint.
 */
public final class AppStart {
    public static void main(String[] args) throws Exception {
        // An empty first argument counts as none, so the commands then come from standard input.
        if (args.length > 0 && !args[0].isEmpty())
            System.setProperty("app.commands", args[0]);
        // The result is known only after the whole command session inside Session.run has ended.
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 only when the session passed; an exception thrown outside a single
        // command, such as an unreadable command file, gives 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode lets the views render real pixels, which the PNG after each step
     * depends on.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Session {
        @Test
        public void run() throws Exception {
            String png = System.getProperty("screen.png", "target/screen.png");
            String file = System.getProperty("app.commands");
            AppDriver app = AppDriver.start();
            // The app's external files folder stands in for the SD card, so the printed import and
            // export folders are where files for the SD-card channel go.
            String sd = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath();
            System.out.println("(SD card mounted: import folder " + sd + ChannelService.IMPORT_FOLDER
                + ", export folder " + sd + ChannelService.EXPORT_FOLDER + ")");
            // The first report shows the launcher screen before any command is read.
            report(app, png);
            try (BufferedReader in = new BufferedReader(file == null
                ? new InputStreamReader(System.in) : new FileReader(file))) {
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    // Blank lines and lines starting with # are skipped without a report, so a
                    // command file can carry comments.
                    if (line.isEmpty() || line.startsWith("#"))
                        continue;
                    System.out.println("> " + line);
                    if (line.equals("quit"))
                        break;
                    // An exception from one command, such as an unknown target or a bad number, is
                    // printed after "!" and the session goes on with the next line.
                    try {
                        if (!command(app, line, png))
                            System.out.println("unknown command");
                    } catch (Exception e) {
                        System.out.println("! " + e.getMessage());
                    }
                    // Checked before report, since there is no screen to print once the last
                    // activity is gone.
                    if (app.activity() == null) {
                        System.out.println("(the app has closed)");
                        break;
                    }
                    report(app, png);
                }
            }
        }

        private static boolean command(AppDriver app, String line, String png) throws Exception {
            // The limit of three keeps the text of type whole: "type login_user_input a b" gives
            // w[1] "login_user_input" and w[2] "a b".
            String[] w = line.split("\\s+", 3);
            // arg is everything after the first space, so click and longclick can take a target
            // text that has spaces, as in "click Full synchronization".
            String arg = w.length > 1 ? line.substring(line.indexOf(' ') + 1) : "";
            switch (w[0]) {
                case "show": return true;
                case "click": app.click(arg); return true;
                case "longclick": app.longClick(arg); return true;
                // With no text given, type enters an empty string.
                case "type": app.type(w[1], w.length > 2 ? w[2] : ""); return true;
                // A missing or non-numeric argument throws here, and the caller prints it as a
                // failed command.
                case "key": app.key(Integer.parseInt(w[1])); return true;
                case "back": app.back(); return true;
                case "menu": app.menu(w[1]); return true;
                // Any direction other than "right" swipes left.
                case "swipe": app.swipe(Integer.parseInt(w[1]), "right".equals(w[2])); return true;
                case "select": app.select(Integer.parseInt(w[1])); return true;
                case "wait": app.waitFor(Long.parseLong(w[1])); return true;
                case "png": app.png(w[1]); return true;
                case "choose": app.choose(w[1], w[2]); return true;
                // Any word other than "start" picks the end icon.
                case "icon": app.icon(w[1], "start".equals(w[2])); return true;
                case "broadcast":
                    // broadcast splits the line again with no limit, so each NAME=VALUE word
                    // becomes its own string extra and a value cannot contain spaces.
                    String[] parts = line.split("\\s+");
                    Intent intent = new Intent(parts[1]);
                    for (int i = 2; i < parts.length; i++) {
                        // A word without "=" makes eq -1, and the substring then throws, which the
                        // loop prints.
                        int eq = parts[i].indexOf('=');
                        intent.putExtra(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                    }
                    app.broadcast(intent);
                    return true;
                // false makes the caller print "unknown command"; the screen is still reported
                // afterwards.
                default: return false;
            }
        }

        private static void report(AppDriver app, String png) throws Exception {
            for (String t : app.takeToasts())
                System.out.println("(toast) " + t);
            System.out.print(app.screen());
            // The same PNG path is written after every command, so the file always shows the
            // latest screen.
            app.png(png);
        }
    }
}
