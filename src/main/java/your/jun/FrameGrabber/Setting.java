/*
 * Shows the preference screen built from the pref resource and listens for changes to its shared
 * preferences. Every changed key is printed to standard output. A change to "istr" replaces that
 * entry's summary with a notice to close the screen for the setting to take effect.
 */
package your.jun.FrameGrabber;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Notes changes to the "istr" preference in its summary. The listener is registered in onCreate
 * and unregistered in onDestroy.
 */
public class Setting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        System.out.println(key);
        // findPreference returns the entry on this screen with that key. Changes to other keys are
        // only printed.
        if (key.equals("istr")) {
            @SuppressWarnings("deprecation")
            Preference mPreference = findPreference(key);
            mPreference.setSummary("設定が変更されました．この設定を反映するには一度設定画面を閉じてください．");
        }
    }
}
