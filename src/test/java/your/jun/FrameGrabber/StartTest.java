/*
 * Finds the app's start activity the way a home screen does and checks that it shows three buttons
 * in a fixed order. SettingTest also uses launch to get a running start screen.
 */
package your.jun.FrameGrabber;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The start: the manifest's launcher, found as a home screen finds it, comes up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Resolves a MAIN/LAUNCHER intent within this package, so the manifest decides the class, and
     * any count of matches other than one fails. The class is loaded by the resolved name and
     * started with the resolved intent, as a launcher would start it.
     */
    static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    @Test
    public void launcherShowsItsThreeButtons() throws Exception {
        Activity activity = launch();
        // Buttons in view tree order, which fixes the order of the labels compared below.
        List<Button> shown = CaptureTest.find(activity.getWindow().getDecorView(), Button.class, new ArrayList<>());
        // The printing only records the screen in the test output; the assertion alone decides the
        // result.
        System.out.println("Start screen: " + activity.getClass().getSimpleName());
        List<String> labels = new ArrayList<>();
        for (Button button : shown) {
            System.out.println("  [" + button.getText() + "]");
            labels.add(button.getText().toString());
        }
        assertEquals(List.of(activity.getString(R.string.select_movie),
                activity.getString(R.string.select_movie_with_file_manager),
                activity.getString(R.string.setting)), labels);
    }
}
