/*
 * Shows a preference screen built from the preferences XML resource, placed as a fragment that
 * fills the activity's whole content area.
 */
package ch.ethz.idsc.unifiedcloudstorage.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import ch.ethz.idsc.unifiedcloudstorage.R;

/**
 * Shows the settings of the default SharedPreferences. MainActivity listens to their changes.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing into android.R.id.content needs no layout of its own, and a fragment already
        // there is swapped out rather than stacked.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
