/*
 * Hosts the settings screens as preference fragments swapped inside one container: HeaderFragment
 * is the first screen on a fresh start, and choosing one of its entries makes
 * onPreferenceStartFragment build the named fragment, pass it the preference's extras and push it
 * onto the back stack. The activity title follows the opened screen, is saved across recreation,
 * and returns to the settings title when the back stack empties; up navigation pops one screen
 * before leaving. The nested fragments cover device options whose visibility depends on the device
 * type, synchronization options with a camera scan for the web service host and a full data reset,
 * and an about page.
 */
package pl.com.rennemex.android.pwsk.inventory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreference;

import java.util.Set;

import pl.com.rennemex.android.pwsk.PwskBaseActivity;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.device.barcode.CameraCodeScannerActivity;
import pl.com.rennemex.android.pwsk.inventory.databinding.SettingsActivityBinding;

public class SettingsActivity extends PwskBaseActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
{
    private static final String TAG = SettingsActivity.class.getName();
    /**
     * Built from the fully qualified class name, so this bundle key is specific to this activity.
     */
    private static final String TITLE = TAG + ".title";

    private SettingsActivityBinding binding;

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the title of the screen on display; onCreate reapplies it after recreation,
        // because the restored back stack does not bring the title back.
        savedInstanceState.putCharSequence(TITLE, getTitle());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up front, so the dashboard receives OK however the user leaves settings.
        setResult(RESULT_OK);

        binding = SettingsActivityBinding.inflate(getLayoutInflater());
        PwskUtils.applyEdgeToEdgeToView(binding.getRoot());
        setContentView(binding.getRoot());

        // Only a fresh start adds the header fragment; after recreation the fragment manager
        // restores the fragments and back stack itself, and adding another header would place a
        // second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(binding.settingsContainer.getId(), new HeaderFragment())
                    .commit();
        } else {
            setTitle(savedInstanceState.getCharSequence(TITLE));
        }

        // Once the last pushed screen is popped, the header is showing again, so the title goes
        // back to the settings title.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setTitle(R.string.action_settings);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up first pops one settings screen; only when the back stack is empty does it fall back
        // to the default up behaviour.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    /**
     * Called by a preference fragment when a preference naming a fragment class is clicked.
     * Returning true tells the caller the navigation was handled; any exception, including a
     * missing class name or a caller outside the allowed set, is logged and turned into false.
     */
    @Override
    public boolean onPreferenceStartFragment(final PreferenceFragmentCompat caller, final Preference pref) {
        try {
            final String fragmentOrClass = pref.getFragment();
            if (fragmentOrClass == null) {
                throw new IllegalArgumentException("pref.getFragment return null");
            }

            // Only callers of these four classes may open sub-screens; any other caller throws and
            // ends up logged as unhandled.
            final var prefSet = Set.of(
                    HeaderFragment.class,
                    DevicePref.class,
                    SyncPref.class,
                    AboutPref.class
            );

            if (prefSet.contains(caller.getClass())) {
                // The fragment is built through the manager's fragment factory with this
                // activity's class loader, then receives the preference's extras as its arguments.
                final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentOrClass);
                final Bundle args = pref.getExtras();

                fragment.setArguments(args);

                // Replacing with addToBackStack lets back or up return to the calling screen; the
                // fragment's simple class name serves as its tag.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(binding.settingsContainer.getId(), fragment, fragment.getClass().getSimpleName())
                        .addToBackStack(null)
                        .commit();
            } else {
                throw new IllegalStateException("Unhandled Preference from the Caller: "+caller.getClass().getSimpleName());
            }

            // Reached only after the transaction is committed, so a failed navigation leaves the
            // title unchanged.
            setTitle(pref.getTitle());
        } catch (final Exception e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
            return false;
        }

        return true;
    }

    //----------------------------------------------------------------------------------------------

    public static class AboutPref extends PreferenceFragmentCompat {
        /**
         * Saved in onAttach so onCreateView can read version and key data through it.
         */
        private Context context;

        @Override
        public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            // The about page replaces the preference list with its own layout, which is why
            // onCreatePreferences adds nothing.
            final View layout = inflater.inflate(R.layout.about_layout, container, false);
            final String versionName = getString(R.string.app_version)+" "+
                    PwskUtils.getVersionName(context);
            // The API version line is its label followed by a fixed number and a line break.
            final String version = getString(R.string.app_api_version)+" 6"+
                    System.lineSeparator();
            ((TextView)layout.findViewById(R.id.about_version)).setText(versionName);
            ((TextView)layout.findViewById(R.id.about_api_version)).setText(version);
            ((TextView)layout.findViewById(R.id.about_apk_id)).setText(InventoryUtils.getAppPrivateKey(context));
            return layout;
        }

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        }

        @Override
        public void onAttach(@NonNull final Context context) {
            super.onAttach(context);

            this.context = context;
        }
    }

    public static class HeaderFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            setPreferencesFromResource(R.xml.header_preferences, rootKey);
        }
    }

    public static class DevicePref extends PreferenceFragmentCompat {
        private Context context;

        /**
         * Shows or hides options by the position of the chosen value among the list's entry
         * values. The two UHF power sliders are hidden only at index 0; the screen group and its
         * orientation switch are visible only at index 3. A value not in the list gives index -1,
         * which counts as neither 0 nor 3, so the sliders show and the group hides.
         */
        private void setupOnDeviceDependency(final ListPreference preference, final String value) {
            if(preference!=null) {
                final int index = preference.findIndexOfValue(value);
                final SeekBarPreference uhfPowerPref = getPreferenceManager().findPreference(getString(R.string.pref_uhf_power_key));
                final SeekBarPreference uhfPowerFinderPref = getPreferenceManager().findPreference(getString(R.string.pref_uhf_power_finder_key));
                if(uhfPowerPref!=null) {
                    uhfPowerPref.setVisible(index!=0);
                }
                if(uhfPowerFinderPref!=null) {
                    uhfPowerFinderPref.setVisible(index!=0);
                }
                final PreferenceCategory category = getPreferenceManager().findPreference(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_pref_screen_group_key));
                if(category!=null){
                    final SwitchPreference switchPreference = getPreferenceManager().findPreference(getString(pl.com.rennemex.android.pwsk.R.string.pwsk_pref_screen_orientation_key));
                    if(switchPreference!=null){
                        switchPreference.setVisible(index==3);
                    }
                    category.setVisible(index==3);
                }
            }
        }

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            setPreferencesFromResource(R.xml.device_preferences, rootKey);
            // With readAgain false, the XML defaults are applied only if defaults were not read
            // before, and they never overwrite values already stored.
            PreferenceManager.setDefaultValues(context, R.xml.device_preferences, false);

            final ListPreference listPreference = getPreferenceManager().findPreference(getString(R.string.pref_device_type_key));
            if(listPreference!=null) {
                // The listener runs before the new value is stored, so the new value is passed in
                // directly rather than read from the preference; returning true accepts the
                // change.
                listPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    setupOnDeviceDependency((ListPreference) preference, newValue.toString());
                    return true;
                });
                // Applies the visibility once for the stored value, so the screen opens in the
                // matching state before any change is made.
                setupOnDeviceDependency(listPreference, listPreference.getValue());
            }
        }

        @Override
        public void onAttach(@NonNull final Context context) {
            super.onAttach(context);

            this.context = context;
        }
    }

    public static class SyncPref extends PreferenceFragmentCompat {
        private Context context;
        private AlertDialog dialog;
        /**
         * Looked up in onCreatePreferences and written by the scan result callback; it stays null
         * if the preference is missing, which the callback checks.
         */
        private EditTextPreference webServiceHost;

        /**
         * Registered at construction, before the fragment is created, as the result API requires.
         * A scanned value replaces the host text only when the scan returned OK with data and the
         * string is non-blank; a cancelled or blank scan leaves the host unchanged.
         */
        private final ActivityResultLauncher<Intent> codeScannerActivity
                = registerForActivityResult(
                        new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if(result.getResultCode()==RESULT_OK && result.getData()!=null) {
                                String data = result.getData().getStringExtra(CameraCodeScannerActivity.EXTRA_CAMERA_RESULT);
                                if(webServiceHost!=null && data!=null && !data.isBlank()) {
                                    webServiceHost.setText(data);
                                }
                            }
                        }
                );

        @Override
        public void onAttach(@NonNull final Context context) {
            super.onAttach(context);

            this.context = context;
        }

        @Override
        public void onPause() {
            super.onPause();

            // Dismisses the data reset confirmation when the fragment pauses; the field is cleared
            // in both cases.
            if(dialog!=null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            setPreferencesFromResource(R.xml.sync_preferences, rootKey);
            PreferenceManager.setDefaultValues(context, R.xml.sync_preferences, false);

            webServiceHost = getPreferenceManager().findPreference(getString(R.string.pref_sync_ws_host_key));

            final Preference webserviceHostBarcodePreference = getPreferenceManager().findPreference(getString(R.string.pref_sync_ws_host_barcode_key));
            if(webserviceHostBarcodePreference!=null) {
                webserviceHostBarcodePreference.setOnPreferenceClickListener(
                        preference -> {
                            // Starts the camera scanner with the context saved in onAttach; its
                            // result arrives in the codeScannerActivity callback.
                            codeScannerActivity.launch(new Intent(context, CameraCodeScannerActivity.class));
                            return true;
                        }
                );
            }

            EditTextPreference ftpPasswordPreference = getPreferenceManager().findPreference(getString(R.string.pref_sync_ftp_password_key));
            if(ftpPasswordPreference!=null) {
                ftpPasswordPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    preference.setSummary(preference.getSummary());
                    return true;
                });
            }

            final Preference dataResetPreference = findPreference(getString(R.string.pref_sync_data_reset_key));
            if (dataResetPreference!=null) {
                dataResetPreference.setOnPreferenceClickListener(
                        preference -> {
                            // Asks for confirmation before a full data reset. Only Yes acts: it
                            // opens the login screen with the data-reset extra set to true, while
                            // No just closes the dialog. The dialog is kept in the field so
                            // onPause can dismiss it.
                            dialog = new AlertDialog.Builder(context, R.style.MyAlertDialog)
                                    .setTitle(pl.com.rennemex.android.pwsk.R.string.pwsk_full_sync_warning_title)
                                    .setIcon(R.drawable.ic_warning)
                                    .setMessage(
                                            System.lineSeparator()+
                                                    getString(pl.com.rennemex.android.pwsk.R.string.pwsk_full_sync_warning_line_1)+
                                                    System.lineSeparator()+
                                                    getString(pl.com.rennemex.android.pwsk.R.string.pwsk_full_sync_warning_line_2)+
                                                    System.lineSeparator()+System.lineSeparator()+
                                                    getString(pl.com.rennemex.android.pwsk.R.string.pwsk_full_sync_warning_line_3)+
                                                    System.lineSeparator()
                                    )
                                    .setPositiveButton(
                                            pl.com.rennemex.android.pwsk.R.string.pwsk_yes,
                                            (d, w) -> startActivity(
                                                    new Intent(context, LoginActivity.class)
                                                            .putExtra(InventoryConstant.EXTRA_DATA_RESET, true)
                                            )
                                    )
                                    .setNegativeButton(pl.com.rennemex.android.pwsk.R.string.pwsk_no, null)
                                    .show();
                            // Returning true marks the click as handled, so the preference does no
                            // default action of its own.
                            return true;
                        }
                );
            }
        }
    }
}
