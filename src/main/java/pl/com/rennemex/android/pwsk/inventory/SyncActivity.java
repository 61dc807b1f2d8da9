/*
 * Shows a progress screen for a data synchronization that runs on a background worker, and turns
 * the worker's numbered messages into progress text, a result dialog or the end of the screen.
 * onCreate resets the shared "sync.cancelled" preference and starts SyncHandlerRunnable. The
 * cancel button, Back and Up only set that preference, which workers such as the photo upload
 * poll. onMyBackPressed is the common exit: it records whether flagged records remain. After a
 * successful run with photos pending, it starts SyncPhotoHandlerRunnable on the same handler,
 * whose codes 1060 to 1062 close the screen.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.inventory.database.Database;
import pl.com.rennemex.android.pwsk.inventory.databinding.SyncProgressBinding;

public class SyncActivity extends PwskBaseActivity {
    private Context context;
    private SyncProgressBinding binding;
    private AlertDialog dialog;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread, and both workers post
     * their numbered reports here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Only a String payload yields text; for an Object[] or Exception payload text stays
            // empty, which the failure cases below use to pick a default message.
            String text = msg.obj instanceof String ? (String) msg.obj : "";

            // Once the screen shows its result or is closing, later reports of the stopped worker
            // are dropped.
            if (dialog != null || isFinishing()) {
                return;
            }

            switch (msg.what) {
                // progress updates: either a plain text or {message, max, progress}
                case 1051:
                case 1052: {
                    // The handler already runs on the UI thread, so runOnUiThread runs this block
                    // at once.
                    runOnUiThread(() -> {
                        Object[] progressValues = null;
                        if (msg.obj instanceof Object[]) {
                            progressValues = (Object[]) msg.obj;
                        }

                        if (progressValues != null) {
                            if (progressValues.length == 3) {
                                binding.syncMessage.setText((String) progressValues[0]);
                                int max = progressValues[1] == null ? 0 : (int) progressValues[1];
                                binding.syncProgress.setMax(max);
                                int progress = 0;
                                if (progressValues[2] != null) {
                                    progress = (int) progressValues[2];
                                }
                                // Progress is clamped to the bar's max, so {"Articles", 50, 70}
                                // shows max 50 and progress 50; a null max gives a max of 0 and
                                // progress of at most 0.
                                binding.syncProgress.setProgress(Math.min(progress, max));
                            } else {
                                // An array of any other length clears the text and shows a
                                // near-empty bar, 1 of 100.
                                binding.syncMessage.setText(null);
                                binding.syncProgress.setMax(100);
                                binding.syncProgress.setProgress(1);
                            }
                        } else if (!text.isEmpty()) {
                            binding.syncMessage.setText(text);
                        }
                    });
                    break;
                }
                case 1053: {
                    // Codes 1053 to 1057 all end through onMyBackPressed; a non-null message there
                    // means RESULT_CANCELED and a dialog, while null (code 1056) is the success
                    // path.
                    onMyBackPressed(text.isEmpty() ? getString(pl.com.rennemex.android.pwsk.R.string.pwsk_export_failure) : text);
                    break;
                }
                case 1054: {
                    onMyBackPressed(text.isEmpty() ? getString(pl.com.rennemex.android.pwsk.R.string.pwsk_import_failure) : text);
                    break;
                }
                case 1055: {
                    // The message comes from an Exception payload, and any other payload gets a
                    // generic unknown-failure text.
                    onMyBackPressed(msg.obj instanceof Exception ? 
                            PwskUtils.getExceptionMessage((Exception) msg.obj) : getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_failure_unknown));
                    break;
                }
                case 1056: {
                    onMyBackPressed(null);
                    break;
                }
                case 1057: {
                    onMyBackPressed(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_cancelled));
                    break;
                }
                // photo synchronization finished
                case 1060: {
                    // The photo codes close the screen with RESULT_OK whatever the outcome,
                    // because the photo upload is only started from the success path of
                    // onMyBackPressed.
                    setResult(RESULT_OK);
                    finish();

                    break;
                }
                // photo synchronization failed
                case 1061: {
                    // The photo worker sends the exception text here; an empty text shows no
                    // toast.
                    if (!text.isEmpty()) {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }

                    setResult(RESULT_OK);
                    finish();

                    break;
                }
                // photo synchronization cancelled
                case 1062: {
                    Toast.makeText(context, getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_cancelled), Toast.LENGTH_SHORT).show();

                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back takes the same path as a reported cancellation, ending with RESULT_CANCELED and a
        // dialog. Like the cancel button it writes the "sync.cancelled" preference, so the worker
        // stops.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                PwskUtils.getPreference(context).edit().putBoolean("sync.cancelled", true).apply();
                onMyBackPressed(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_cancelled));
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);

        context = this;

        binding = SyncProgressBinding.inflate(getLayoutInflater());

        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());

        setContentView(binding.getRoot());

        // Cancelling only sets the preference and disables the button; the screen stays until a
        // worker notices the flag and reports back, for the photo upload with code 1062.
        binding.actionCancel.setEnabled(true);
        binding.actionCancel.setOnClickListener(v -> {
            runOnUiThread(() -> {
                binding.actionCancel.setEnabled(false);

                PwskUtils.getPreference(context).edit().putBoolean("sync.cancelled", true).apply();
            });
         });

        binding.syncMessage.setText(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_starting);

        // The flag is cleared before any worker starts, so a flag left by an earlier cancelled run
        // does not stop this one; the file name preference is set to a fixed value at the same
        // time.
        PwskUtils.getPreference(this).edit().putBoolean("sync.cancelled", false)
            .putString("sync.file.name", "inputdata.0.json").apply();

        ExecutorService es = Executors.newSingleThreadExecutor();

        es.execute(new SyncHandlerRunnable(this, handler));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dropping the dialog here also reopens the handler's guard, which passes messages only
        // while no dialog is held and the activity is not finishing.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();

        dialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow cancels exactly like Back.
            PwskUtils.getPreference(context).edit().putBoolean("sync.cancelled", true).apply();
            onMyBackPressed(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_sync_cancelled));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Common exit for every worker result: a null message means success, an empty one a silent
     * cancel, and any other text a failure or cancel shown in a dialog.
     */
    public void onMyBackPressed(String message) {
        // RESULT_OK is the default; only the non-null message branch below replaces it with
        // RESULT_CANCELED.
        setResult(RESULT_OK);

        SQLiteDatabase db = Database.getReadable();

        // A problem exists if any article header or detail, or any document or document item, has
        // its problem flag set to 1; it is checked on every exit, cancelled ones included, and
        // saved as "sync.problem".
        boolean problem = !new SQLAccess(db).isQueryEmpty("select * from article_headers left join article_details on (ad_article_header=ah_pwsk) where (ah_problem=1) or (ad_problem=1) group by ah_pwsk order by ah_name_lowercase", null) ||
                !new SQLAccess(db).isQueryEmpty("select * from documents left join document_items on (doc_pwsk=doi_document) where ((doc_problem=1) or (doi_problem=1))", null);

        PwskUtils.getPreference(this).edit().putBoolean("sync.problem", problem).apply();

        if (message == null) {
            int resourceId = problem ? pl.com.rennemex.android.pwsk.R.string.pwsk_sync_completed_with_problems : pl.com.rennemex.android.pwsk.R.string.pwsk_sync_completed;

            Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();

            SQLAccess sqlAccess = new SQLAccess(Database.getReadable());
            // Pending photos decide whether the screen closes now or the photo upload starts; in
            // the latter case the activity stays open until the handler gets 1060, 1061 or 1062.
            boolean queryEmpty = sqlAccess.isQueryEmpty("select * from article_photos", null);

            if (queryEmpty) {
                finish();
            } else {
                ExecutorService es = Executors.newSingleThreadExecutor();

                es.execute(new SyncPhotoHandlerRunnable(this, handler));
            }
        } else {
            setResult(RESULT_CANCELED);

            if (message.isEmpty()) {
                finish();
            } else {
                // Kept in the field so the handler ignores further worker messages while it shows;
                // it cannot be cancelled, so only OK closes the screen.
                dialog = new AlertDialog.Builder(context, R.style.MyAlertDialog)
                        .setTitle(R.string.action_menu_synchronization)
                        .setIcon(R.mipmap.synchronization)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNeutralButton(android.R.string.ok, (d, which) -> {
                            finish();
                        })
                        .show();
            }
        }
    }
}
