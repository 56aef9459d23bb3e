/*
 * Drives the start screen. Its buttons start a picker, a document opener or the settings screen,
 * and the picker's result starts the capture screen with the video Uri as a string extra. On
 * launch without media permissions it shows a permission prompt, and on the 16th start it shows a
 * rating prompt whose buttons set or reset the stored state. Starts are counted in the GetPict
 * preferences, which each rating case seeds before launching.
 */
package your.jun.FrameGrabber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start screen: picking a video, the settings button, the permission prompt and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private static void click(Activity activity, String tag) {
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs anything the click posted before the case checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker intent the menu sent, taken off the list of started activities too. */
    private static Intent sentForResult(Activity menu) {
        // An intent started for a result also shows up among the plain started ones; taking it off
        // there too keeps later assertNull checks about new activities only.
        Intent sent = shadowOf(menu).getNextStartedActivityForResult().intent;
        shadowOf(menu).getNextStartedActivity();
        return sent;
    }

    @Test
    public void pickedVideoOpensCaptureScreenWithItsUri() throws Exception {
        Activity menu = StartTest.launch();
        click(menu, "select_movie");
        Intent pick = sentForResult(menu);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());

        Uri video = Uri.parse("content://media/external/video/media/7");
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        Intent capture = shadowOf(menu).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The capture screen gets the Uri as a string under URI.
        assertEquals(video.toString(), capture.getStringExtra("URI"));
    }

    @Test
    public void fileManagerPickCancelOrNoUriShowsToastAndOpensNothing() {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        click(menu, "select_movie_with_file_manager");
        Intent open = sentForResult(menu);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        assertTrue(open.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("video/*", open.getType());

        String notSelected = menu.getString(R.string.notSelectVideo);
        // Cancelling, and also an OK with no Uri, each give the not-selected toast and start
        // nothing.
        shadowOf(menu).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals(notSelected, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        // Reset so that the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        shadowOf(menu).receiveResult(open, Activity.RESULT_OK, new Intent());
        assertEquals(notSelected, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void settingButtonOpensSetting() {
        Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        click(menu, "setting");
        assertEquals(Setting.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionPromptRequestsMediaPermissionsAndDenialOpensAppSettings() throws Exception {
        Activity menu = StartTest.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.getPermissionsTitle), shadowOf(prompt).getTitle().toString());
        // Accepting the prompt requests all four permissions, in this order.
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        String[] requested = shadowOf(menu).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES}, requested);
        // Robolectric records a permission request as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(menu).getNextStartedActivity().getAction());

        // When all are granted, nothing further is started.
        menu.onRequestPermissionsResult(1, requested, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(menu).getNextStartedActivity());

        // When all are denied, the app's own details page in system settings opens.
        menu.onRequestPermissionsResult(1, requested, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(menu).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:your.jun.FrameGrabber"), settings.getData());
    }

    @Test
    public void grantedPermissionsShowNoPrompt() {
        // With all four granted in advance, launch shows no dialog at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static SharedPreferences counter() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("GetPict", Context.MODE_PRIVATE);
    }

    /** Starts the menu on its 16th start and returns the rating prompt it shows. */
    private static AlertDialog sixteenthStart(Activity[] menu) {
        // 15 counted starts, so this launch is the 16th.
        counter().edit().putInt("bootCount", 15).commit();
        menu[0] = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu[0].getString(R.string.evaluationTitle), shadowOf(prompt).getTitle().toString());
        return prompt;
    }

    @Test
    public void ratingPromptComesOnThe16thStartAndEvaluateOpensStoreForGood() {
        // 14 makes this launch the 15th, which shows no rating prompt.
        counter().edit().putInt("bootCount", 14).commit();
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        assertFalse(menuShowsRating());

        Activity[] menu = new Activity[1];
        press(sixteenthStart(menu), DialogInterface.BUTTON_POSITIVE);
        // Evaluating opens the store page for this package and sets assessment.
        assertEquals(Uri.parse("market://details?id=your.jun.FrameGrabber"), shadowOf(menu[0]).getNextStartedActivity().getData());
        assertTrue(counter().getBoolean("assessment", false));
    }

    @Test
    public void notEvaluateStopsThePromptAndLaterRestartsTheCount() {
        Activity[] menu = new Activity[1];
        // Neutral leaves assessment false and restarts the count at 0.
        press(sixteenthStart(menu), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(counter().getBoolean("assessment", false));
        assertEquals(0, counter().getInt("bootCount", -1));

        // Negative sets assessment without opening anything.
        press(sixteenthStart(menu), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(counter().getBoolean("assessment", false));
        assertNull(shadowOf(menu[0]).getNextStartedActivity());
    }

    private static boolean menuShowsRating() {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // The title is compared because the permission prompt can also be the latest dialog.
        return latest != null && shadowOf(latest).getTitle().toString()
                .equals(RuntimeEnvironment.getApplication().getString(R.string.evaluationTitle));
    }
}
