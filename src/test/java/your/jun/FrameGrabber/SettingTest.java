/*
 * Reaches the settings screen the way a user does, through the start screen's tagged setting
 * button. It checks that the screen holds the expected preference keys and that sm starts checked.
 * It also checks that only toggling istr replaces istr's summary, with a note asking the user to
 * close the screen.
 */
package your.jun.FrameGrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings: the screen from the start menu, with pref.xml's preferences and the istr note. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    @SuppressWarnings("deprecation")
    public void settingScreenShowsPreferencesAndNotesAnIstrChange() throws Exception {
        Activity menu = StartTest.launch();
        menu.getWindow().getDecorView().findViewWithTag("setting").performClick();
        // Setting is built from the intent the start screen actually started, so the button's
        // target is checked as well.
        PreferenceActivity setting = (PreferenceActivity) Robolectric
                .buildActivity(Setting.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Each key must resolve to a preference; the key is the failure message.
        for (String key : new String[]{"ss", "SaveFileSelect", "pic_type", "istr", "ws", "FileSelect", "underws",
                "all", "sm", "sort", "sort_type", "editmoji_type", "moji_size"}) {
            assertNotNull(key, setting.findPreference(key));
        }
        assertTrue(((CheckBoxPreference) setting.findPreference("sm")).isChecked());

        CheckBoxPreference istr = (CheckBoxPreference) setting.findPreference("istr");
        CharSequence before = istr.getSummary();
        ((CheckBoxPreference) setting.findPreference("ws")).setChecked(true);
        assertEquals(before, istr.getSummary());
        istr.setChecked(true);
        assertEquals("設定が変更されました．この設定を反映するには一度設定画面を閉じてください．", istr.getSummary().toString());
    }
}
