/*
 * Base activity that keeps the screen orientation in line with the user's orientation preference,
 * checking it on creation and again on every resume.
 */
package pl.com.rennemex.android.pwsk;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * This class is the base class for all activities in the application.
 * <p>
 */
public class PwskBaseActivity extends AppCompatActivity {

    // Adjust orientation to the preferences, if needed
    private void fixOrientation() {
        // Read fresh on each call, so it reflects the orientation at this moment.
        Configuration config = getResources().getConfiguration();
        // The preference defaults to true, so the screen is held in portrait until the user turns
        // it off; false holds it in landscape.
        boolean fixOrientation = PwskUtils.getPreference(this).getBoolean(getString(R.string.pwsk_pref_screen_orientation_key), true);
        // A request is made only when the current orientation is the wrong one, so a matching
        // orientation leaves it untouched.
        if ((fixOrientation) && (config.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            // set portrait orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ((!fixOrientation) && (config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            // set landscape orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, since reading resources and preferences needs the activity
        // set up. When a request turns the screen the activity is normally recreated, and the next
        // check then finds a matching orientation and requests nothing.
        fixOrientation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on resume so a preference changed on another screen takes effect on return.
        fixOrientation();
    }
}
