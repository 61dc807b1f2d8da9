/*
 * Drives the whole app under Robolectric for end-to-end tests, keeping its own stack of
 * ActivityControllers in place of the system's activity manager. start resets the Database
 * singleton, grants the manifest's permissions, mounts external storage and pushes the launcher
 * intent. Each user action then calls settle, which loops the main looper, records new toasts,
 * updates the stack through followActivities and waits for pool threads until three quiet passes
 * in a row. View lookups go through root, so a showing dialog hides the activity beneath it. find
 * tries the id name first, then the whole text or hint, then a text fragment.
 */
package pl.com.rennemex.android.pwsk.inventory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListPopupWindow;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.com.rennemex.android.pwsk.inventory.database.Database;

/**
 * Runs the app under Robolectric as Android would: starts the manifest's launcher activity with the
 * manifest's permissions granted, keeps the activity stack (started activities are created, results
 * go back to their callers), lets background work finish, and finds, clicks, types and reads views by
 * id name or text. Used by the start (AppStart) and by the job tests.
 */
public final class AppDriver {
    /**
     * One screen of the stack: its controller, the intent that started it (handed back with the
     * result), and the activity that started it, which is null for the launcher.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent requestIntent;
        final Activity caller;

        Entry(ActivityController<? extends Activity> controller, Intent requestIntent, Activity caller) {
            this.controller = controller;
            this.requestIntent = requestIntent;
            this.caller = caller;
        }
    }

    /**
     * Bottom to top; the last entry is the screen on display, and top returns its controller.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * The ShadowToast count at the last check, so that only toasts shown later go into newToasts.
     */
    private int toastsSeen;
    private final List<String> newToasts = new ArrayList<>();

    /** Starts the launcher activity of the manifest, on a device with its SD card mounted. */
    public static AppDriver start() throws Exception {
        // a new app process: the database helper of an earlier test's app is let go
        Field database = Database.class.getDeclaredField("database");
        // The field is private, so reflection opens it; start fails with NoSuchFieldException if
        // Database has no such field.
        database.setAccessible(true);
        if (database.get(null) != null)
            ((Database) database.get(null)).close();
        database.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions from the manifest; it is null when the
        // manifest asks for none, hence the check.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null)
            shadowOf(app).grantPermissions(info.requestedPermissions);
        // External storage reports MEDIA_MOUNTED, so app code that checks the storage state goes
        // on as it would on a device with a card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails here, because push could not resolve a class from a null intent.
        if (launch == null)
            throw new IllegalStateException("the manifest has no launcher activity");
        AppDriver driver = new AppDriver();
        // A null caller means the launcher screen hands its result to nobody.
        driver.push(launch, null);
        // Lets the first screen finish its startup work before the test looks at it.
        driver.settle();
        return driver;
    }

    /**
     * Points the app's web-service host setting at the ERP stand-in, starts the app and logs in
     * through the user dialog (the first login imports the data).
     */
    public static AppDriver loggedIn(ErpStub erp, String user, String password) throws Exception {
        // Stored before start, so the value is already in the preferences when the first screen is
        // created.
        setting(R.string.pref_sync_ws_host_key, erp.url());
        AppDriver driver = start();
        driver.logIn(user, password);
        return driver;
    }

    /** Logs in through the login screen's user and password dialog. */
    public void logIn(String user, String password) throws Exception {
        click("login_button");
        type("login_user_input", user);
        type("login_password_input", password);
        // button1 is Android's id name for a dialog's positive button, so this confirms the login
        // dialog.
        click("button1");
    }

    /** Stores a string setting of the app, as its settings screens do. */
    public static void setting(int key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is saved before this returns; apply would
        // write later.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
    }

    /** The number of rows a query of the app's database gives. */
    public static int rows(String sql, String... args) {
        // A new SQLAccess is made over the app's readable database on every call; no args gives an
        // empty array of bind arguments.
        return new pl.com.rennemex.android.pwsk.database.SQLAccess(Database.getReadable()).countQueryRows("test", sql, args);
    }

    /** Lets the camera stand-in see a CODE 128 barcode of the given text. */
    public static void cameraSees(String code) throws Exception {
        // Each cell of the 360 by 160 ZXing matrix below becomes one pixel: black where the matrix
        // is set, white elsewhere.
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.MultiFormatWriter()
            .encode(code, com.google.zxing.BarcodeFormat.CODE_128, 360, 160);
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(360, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 360; x++)
            for (int y = 0; y < 160; y++)
                picture.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
        java.io.File file = java.io.File.createTempFile("barcode", ".png");
        javax.imageio.ImageIO.write(picture, "png", file);
        // A system property stays set for the rest of the JVM unless cleared, so later camera
        // reads also see this picture.
        System.setProperty(pl.com.rennemex.android.pwsk.device.stub.CameraStub.PROPERTY_IMAGE, file.getPath());
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Activity caller) throws Exception {
        // The class is loaded from the intent's component name, so only explicit intents can be
        // pushed; followActivities drops the others before calling here.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The current top is paused and stopped first, so only one screen of the stack is resumed
        // at a time.
        if (!stack.isEmpty())
            top().pause().stop();
        // Robolectric's setup runs create, start, postCreate, resume and visible, so the new
        // screen is resumed and attached to a window.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(new Entry(controller, intent, caller));
    }

    private ActivityController<? extends Activity> top() {
        // Throws on an empty stack; activity guards against that, and other callers need a screen
        // on display.
        return stack.get(stack.size() - 1).controller;
    }

    public Activity activity() {
        return stack.isEmpty() ? null : top().get();
    }

    /** Runs the main looper and waits for background work until the app is quiet. */
    public void settle() throws Exception {
        // After 60 seconds settle returns without failing, so a screen that never goes quiet
        // reaches the test in its current state.
        long deadline = System.currentTimeMillis() + 60_000;
        // Consecutive passes with nothing to do. For example, the passes busy, quiet, quiet, quiet
        // give 0, 1, 2, 3 and end the loop; any busy pass resets the count to 0.
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // ShadowToast counts every toast shown; comparing with toastsSeen picks up the toasts
            // since the previous pass.
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                newToasts.add(ShadowToast.getTextOfLatestToast());
            }
            boolean changed = followActivities();
            // workers first: one that finishes after this check has already queued its messages
            boolean busy = changed || workersBusy() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            // No sleep after the third quiet pass, so settle returns at once. Busy passes sleep
            // for a shorter time than quiet ones.
            if (quiet < 3)
                Thread.sleep(busy ? 20 : 40);
        }
    }

    /** Toasts shown since the last call. */
    public List<String> takeToasts() {
        List<String> t = new ArrayList<>(newToasts);
        newToasts.clear();
        return t;
    }

    private static boolean workersBusy() {
        // Only live threads named like those of the Executors default factory (pool-N-thread-M)
        // are checked.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!t.isAlive() || !t.getName().startsWith("pool-"))
                continue;
            boolean idle = false;
            for (StackTraceElement e : t.getStackTrace())
                if (e.getMethodName().equals("getTask")) {
                    idle = true;
                    break;
                }
            if (!idle)
                return true;
        }
        return false;
    }

    /** Starts what the top activity started and closes what finished, handing results back. */
    private boolean followActivities() throws Exception {
        boolean changed = false;
        // finished activities leave the stack; their callers get the result
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            Activity a = e.controller.get();
            if (!a.isFinishing() && !a.isDestroyed())
                continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            ShadowActivity sa = shadowOf(a);
            // Only the top screen was resumed, so only it needs pause and stop; push already
            // stopped the lower entries.
            if (wasTop)
                e.controller.pause().stop();
            // An activity that is already destroyed is not destroyed again.
            if (!a.isDestroyed())
                e.controller.destroy();
            // receiveResult looks up the request code recorded for this intent when the caller
            // started it, then delivers onActivityResult with the finished screen's code and data.
            if (e.caller != null && !e.caller.isDestroyed())
                shadowOf(e.caller).receiveResult(e.requestIntent, sa.getResultCode(), sa.getResultIntent());
            // The new top is brought back through restart, start and resume, unless it is
            // finishing too; a later step of this same loop removes it in that case.
            if (wasTop && !stack.isEmpty() && !activity().isFinishing())
                top().restart().start().resume();
            changed = true;
        }
        // activities started by any activity of the stack
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Takes the intents started by any activity of the application, one at a time, until none
        // are left.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            // Intents with no component, or for another package such as a system picker, are
            // logged and dropped but still count as a change.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("(system screen asked for: " + next + ")");
                continue;
            }
            // The caller is whatever is on top at that moment, so two intents drained in one pass
            // stack up, the first becoming the caller of the second.
            Activity caller = activity();
            push(next, caller);
        }
        return changed;
    }

    // ---------------------------------------------------------------------------------------------
    // Views
    // ---------------------------------------------------------------------------------------------
    /** The showing dialog on top, if any. */
    public Dialog dialog() {
        // Robolectric keeps every dialog shown so far; the newest one still showing wins.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing())
                return shown.get(i);
        return null;
    }

    private View root() {
        Dialog d = dialog();
        // While a dialog shows, views are searched only in the dialog's window.
        if (d != null && d.getWindow() != null)
            return d.getWindow().getDecorView();
        return activity().getWindow().getDecorView();
    }

    private static String idName(View v) {
        // 0 and NO_ID both mean a view without an id. getResourceEntryName throws for ids that are
        // not resources, such as generated ones, and those also give null.
        if (v.getId() == View.NO_ID || v.getId() == 0)
            return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean shown(View v) {
        // A view counts as shown only if it and every ancestor are VISIBLE; a parent that is not a
        // View ends the walk.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
            if (p.getVisibility() != View.VISIBLE)
                return false;
        return true;
    }

    /** A shown view whose id name or text (or hint) is the target. */
    public View find(String target) {
        // Three passes, most exact first: the id name; then the whole text or hint, ignoring case
        // and surrounding spaces; then any text that contains the target, with case. For example,
        // "Save" matches text " save " before it matches "Save all".
        List<View> all = new ArrayList<>();
        collect(root(), all);
        for (View v : all)
            if (target.equals(idName(v)) && shown(v))
                return v;
        for (View v : all)
            if (v instanceof TextView && shown(v)) {
                TextView t = (TextView) v;
                if (target.equalsIgnoreCase(t.getText().toString().trim())
                    || (t.getHint() != null && target.equalsIgnoreCase(t.getHint().toString().trim())))
                    return v;
            }
        for (View v : all)
            if (v instanceof TextView && shown(v) && ((TextView) v).getText().toString().contains(target))
                return v;
        // The exception message carries the screen dump, so a failure shows what was on screen.
        throw new IllegalArgumentException("no view '" + target + "' on screen:\n" + screen());
    }

    private static void collect(View v, List<View> out) {
        // Depth-first, parent before children, so find prefers the outer view when both match.
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    public void click(String target) throws Exception {
        View v = find(target);
        if (!v.isEnabled())
            throw new IllegalStateException("'" + target + "' is disabled");
        // Climbs from the found view, often a label, to the nearest ancestor with a click
        // listener, stopping at a row whose parent is an AdapterView.
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView) && !row.hasOnClickListeners())
            row = (View) row.getParent();
        // A list row needs performItemClick with its adapter position and id, so that the list's
        // item listener fires.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else
            (row.hasOnClickListeners() ? row : v).performClick();
        settle();
    }

    /** Clicks without waiting for background work; a screen the click starts is opened. */
    public void clickNow(String target) throws Exception {
        // No enabled check and no climb to a listener: the found view itself gets performClick.
        find(target).performClick();
        idle();
    }

    /** Runs the main looper and opens started screens, without waiting for background work. */
    public void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        followActivities();
        // Idles once more, so screens just created run the work they posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Chooses the entry with this text in a Spinner, or in the drop-down of an autocomplete field
     * (opened for the field's text if it is not showing), as a tap on the entry does.
     */
    public void choose(String target, String entry) throws Exception {
        View v = find(target);
        if (v instanceof AdapterView) {
            AdapterView<?> spinner = (AdapterView<?>) v;
            // position throws, listing the entries it saw, when no entry matches.
            spinner.setSelection(position(spinner.getAdapter(), entry));
        } else {
            List<View> inner = new ArrayList<>();
            collect(v, inner);
            // When the target is a layout, the first AutoCompleteTextView inside it is used;
            // orElseThrow fails if there is none.
            AutoCompleteTextView field = (AutoCompleteTextView) inner.stream()
                .filter(i -> i instanceof AutoCompleteTextView).findFirst().orElseThrow();
            // Opening the drop-down and settling lets the filter run on the field's text, so the
            // adapter holds the matching entries before the position is looked up.
            if (!field.isPopupShowing()) {
                field.showDropDown();
                settle();
            }
            // mPopup is private, so reflection reaches it; the popup's item click runs the field's
            // own completion for that position.
            Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ((ListPopupWindow) popup.get(field)).performItemClick(position(field.getAdapter(), entry));
        }
        settle();
    }

    private static int position(Adapter adapter, String entry) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Filterable adapters are compared by the text their filter would put in the field,
            // other adapters by the item's String.valueOf. Both are trimmed and compared ignoring
            // case.
            String text = String.valueOf(adapter instanceof Filterable
                ? ((Filterable) adapter).getFilter().convertResultToString(item) : item).trim();
            if (text.equalsIgnoreCase(entry))
                return i;
            texts.add(text);
        }
        throw new IllegalArgumentException("no entry '" + entry + "' among " + texts);
    }

    /** Presses the start (or end) icon of a text field, given the field or its layout. */
    public void icon(String target, boolean start) throws Exception {
        View v = find(target);
        // The climb starts at the found view, so the target may be the field itself or its
        // TextInputLayout.
        while (!(v instanceof com.google.android.material.textfield.TextInputLayout))
            v = (View) v.getParent();
        // The icons are found by the Material library's ids inside that layout.
        v.findViewById(start ? com.google.android.material.R.id.text_input_start_icon
            : com.google.android.material.R.id.text_input_end_icon).performClick();
        settle();
    }

    public void longClick(String target) throws Exception {
        find(target).performLongClick();
        settle();
    }

    public void type(String target, String text) throws Exception {
        View v = find(target);
        // When the target is a layout or a label, its first EditText takes the text, so a
        // TextInputLayout's id name works too.
        if (!(v instanceof EditText)) {
            List<View> inner = new ArrayList<>();
            collect(v, inner);
            for (View i : inner)
                if (i instanceof EditText) {
                    v = i;
                    break;
                }
        }
        // Focus comes first, so code that reacts to the focused field sees the typing as a user's.
        v.requestFocus();
        ((EditText) v).setText(text);
        settle();
    }

    public void key(int keyCode) throws Exception {
        Activity a = activity();
        // A down event and an up event, as one key press produces; they go to the activity even
        // while a dialog shows.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    public void back() throws Exception {
        Dialog d = dialog();
        // A showing dialog takes the back press first.
        if (d != null)
            d.onBackPressed();
        else if (activity() instanceof androidx.activity.ComponentActivity)
            ((androidx.activity.ComponentActivity) activity()).getOnBackPressedDispatcher().onBackPressed();
        else
            activity().onBackPressed();
        settle();
    }

    /** Turns the device: the shown screen is made again from its saved state. */
    public void rotate() throws Exception {
        // recreate goes through saving state, destroying and creating on the same controller, so
        // the stack entry stays valid.
        top().recreate();
        settle();
    }

    public void menu(String idName) throws Exception {
        Activity a = activity();
        // The id name becomes a resource id of the app's package before the menu item is clicked.
        shadowOf(a).clickMenuItem(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
        settle();
    }

    /** Swipes a row of the shown RecyclerView (by its ItemTouchHelper) to LEFT or RIGHT. */
    public void swipe(int row, boolean right) throws Exception {
        RecyclerView list = recycler();
        // Finds only rows that are laid out; a row that is off screen gives null.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        // Calls the list's ItemTouchHelper callback directly, without a gesture; RIGHT or LEFT
        // picks the direction passed to onSwiped.
        touchCallback(list).onSwiped(holder, right ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT);
        settle();
    }

    /** Selects a row of the shown RecyclerView the way its ItemTouchHelper's long-press drag does. */
    public void select(int row) throws Exception {
        RecyclerView list = recycler();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        ItemTouchHelper.Callback cb = touchCallback(list);
        // A drag selection and then clearView, the pair of callbacks that a long-press drag
        // released in place produces.
        cb.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_DRAG);
        cb.clearView(list, holder);
        settle();
    }

    private RecyclerView recycler() {
        List<View> all = new ArrayList<>();
        collect(root(), all);
        for (View v : all)
            if (v instanceof RecyclerView && shown(v))
                return (RecyclerView) v;
        throw new IllegalStateException("no list on screen");
    }

    /**
     * An attached ItemTouchHelper is one of the list's item decorations, so the decorations are
     * searched and its private mCallback is read by reflection.
     */
    private static ItemTouchHelper.Callback touchCallback(RecyclerView list) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++)
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i));
            }
        throw new IllegalStateException("the list takes no swipes");
    }

    /** Sends a broadcast (device stand-ins listen for these) and lets the app react. */
    public void broadcast(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    /** Lets the app's clock run (delayed work). */
    public void waitFor(long millis) throws Exception {
        // idleFor moves the main looper's clock forward and runs the messages that come due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    // ---------------------------------------------------------------------------------------------
    // Reading the screen
    // ---------------------------------------------------------------------------------------------
    /** The texts on screen, one shown view a line, with id names. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = activity();
        // The first line names the top activity, or says there is none.
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        if (a != null)
            dump(a.getWindow().getDecorView(), sb, "");
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            sb.append("== dialog\n");
            dump(d.getWindow().getDecorView(), sb, "");
        }
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, String indent) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE)
            return;
        String id = idName(v);
        String line = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            String hint = t.getHint() == null ? "" : t.getHint().toString();
            // A TextView is listed only with text or a hint; an EditText always is, so empty
            // fields still show.
            if (!text.isEmpty() || !hint.isEmpty() || v instanceof EditText) {
                // Newlines become " | " to keep one view per line; hint, error, check state and
                // disabled are added only when present.
                line = v.getClass().getSimpleName() + " \"" + text.replace("\n", " | ") + "\""
                    + (hint.isEmpty() ? "" : " hint=\"" + hint + "\"")
                    + (t.getError() != null ? " error=\"" + t.getError() + "\"" : "")
                    + (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "")
                    + (v.isEnabled() ? "" : " (disabled)");
            }
        } else if (v instanceof ImageView && (v.hasOnClickListeners() || v.isClickable()) && id != null) {
            // A clickable image with an id is listed as ImageButton.
            line = "ImageButton" + (v.isEnabled() ? "" : " (disabled)");
        } else if (v instanceof android.widget.Spinner) {
            Object item = ((android.widget.Spinner) v).getSelectedItem();
            line = "Spinner \"" + item + "\"";
        }
        if (line != null)
            sb.append(indent).append(id == null ? "" : "[" + id + "] ").append(line).append('\n');
        // A Spinner's children are not dumped, since its line already gives the selected item.
        // Children of a printed view are indented two more spaces.
        if (v instanceof ViewGroup && !(v instanceof android.widget.Spinner))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), sb, indent + (line == null ? "" : "  "));
    }

    /** Draws the screen (with a showing dialog on top) into a PNG file. */
    public void png(String path) throws Exception {
        View main = activity().getWindow().getDecorView();
        // At least 1 by 1, because createBitmap rejects a zero width or height, as with a view not
        // yet laid out.
        int w = Math.max(main.getWidth(), 1), h = Math.max(main.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        main.draw(canvas);
        Dialog d = dialog();
        if (d != null && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            // A half-transparent black layer over the screen, then the dialog centred on it, or
            // placed at the top-left edge when it is larger than the screen.
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate(Math.max(0, (w - dv.getWidth()) / 2f), Math.max(0, (h - dv.getHeight()) / 2f));
            dv.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
