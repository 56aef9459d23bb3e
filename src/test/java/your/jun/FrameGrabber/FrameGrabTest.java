/*
 * Exercises the FrameGrab screen, the frame writer behind it, the audio file dialog and the list
 * screen's rating prompt. Each case starts with a generated clip whose only registered frame is a
 * solid colour at 1200 ms, with PNG as the picture type. Frame callbacks are paused, so they run
 * only when the cases step them. A grab is driven by setting the bar, pressing play, then pressing
 * grab, and waiting for the toast that reports the result.
 */
package your.jun.FrameGrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import your.jun.FrameGrabber.shadows.ShadowFrameIndexRetriever;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** FrameGrab's grabbing, the audio file dialog, and the list's rating prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameGrabTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File clip;

    @Before
    public void registerVideo() throws Exception {
        ShadowChoreographer.setPaused(true);
        clip = VideoListTest.video(folder.newFolder("v"), "clip.mp4", 10, 1);
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(200, 40, 90));
        // 1,200,000 µs is the 1200 ms mark the grabs use; no other time has a frame.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1_200_000L, frame);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pic_type", "PNG").commit();
    }

    private FrameGrab open(int mode) {
        return Robolectric.buildActivity(FrameGrab.class, new Intent(RuntimeEnvironment.getApplication(), FrameGrab.class)
                .putExtra("PATH", clip.getPath()).putExtra("MODE", mode)).setup().get();
    }

    /** Moves the bar to ms and presses PLAY, then 画像取得, and waits for its toast. */
    private static void grabAt(FrameGrab grab, int ms) throws InterruptedException {
        grab.seekBarPlay.setProgress(ms);
        grab.fr.findViewWithTag("play").performClick();
        // Reset after play so that only the grab's toast ends the wait.
        ShadowToast.reset();
        grab.fr.findViewWithTag("grab").performClick();
        CaptureTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void grabWritesTheFrameNextToTheVideoAndShowsItForAboutTwoSeconds() throws Exception {
        FrameGrab grab = open(1);
        assertEquals(3725000, grab.seekBarPlay.getMax());
        assertEquals(clip.getPath(), shadowOf(grab.video).getVideoPath());
        // The count of retrievers not yet released must be the same before and after, so a grab
        // releases whatever it opens.
        int held = ShadowFrameIndexRetriever.unreleased;
        grabAt(grab, 1200);
        assertEquals(held, ShadowFrameIndexRetriever.unreleased);
        // Without a chosen folder, the image goes next to the video as the video's name plus
        // _pict.png.
        File written = new File(clip.getParent(), "clip_pict.png");
        assertEquals(written.getPath() + "を保存しました．", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.rgb(200, 40, 90), BitmapFactory.decodeFile(written.getPath()).getPixel(3, 3));
        // The grabbed image is overlaid as a second child of the frame layout.
        assertEquals(2, grab.fr.getChildCount());

        long shown = System.nanoTime();
        CaptureTest.await(() -> grab.fr.getChildCount() == 1);
        // The overlay stays for more than 1.5 s before it is removed.
        assertTrue(Duration.ofNanos(System.nanoTime() - shown).toMillis() > 1500);

        grabAt(grab, 1200);
        // A second grab at the same spot adds _2 to the name instead of overwriting.
        assertTrue(new File(clip.getParent(), "clip_pict_2.png").exists());
        grabAt(grab, 1200);
        // A third grab still removes its overlay in time.
        CaptureTest.await(() -> grab.fr.getChildCount() == 1);
    }

    @Test
    public void syncModeWritesIntoTheChosenFolderAndAFailedGrabSaysSo() throws Exception {
        File target = folder.newFolder("pictures");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ss", true).putString("SaveFileSelect", target.getPath()).commit();
        // Mode 0 here versus 1 above; with ss on, the image goes into the chosen folder under the
        // same _pict name.
        FrameGrab grab = open(0);
        grabAt(grab, 1200);
        assertTrue(BitmapFactory.decodeFile(new File(target, "clip_pict.png").getPath()) != null);

        // No frame is registered at 700 ms, so this grab fails.
        grabAt(grab, 700);
        assertEquals("保存に失敗しました．", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movieEditorRefusesAnUnknownModeOrPictureType() throws Exception {
        String out = folder.getRoot() + "/out.png";
        // FrameGrab returns 1 for mode 2 or type BMP and writes nothing, and returns 0 for PNG in
        // mode 1.
        assertEquals(1, new MovieEditor().FrameGrab(clip.getPath(), out, 1_200_000L, "PNG", 2));
        assertEquals(1, new MovieEditor().FrameGrab(clip.getPath(), out, 1_200_000L, "BMP", 1));
        assertFalse(new File(out).exists());
        assertEquals(0, new MovieEditor().FrameGrab(clip.getPath(), out, 1_200_000L, "PNG", 1));
    }

    @Test
    public void audioDialogListsFoldersAndAudioAndHandsATappedFileOn() throws Exception {
        File music = folder.newFolder("music");
        File sub = new File(music, "sub");
        sub.mkdir();
        // Neither c.mp3 nor d.M4A is listed, so the extension match is case-sensitive and mp3 is
        // not accepted.
        for (String name : new String[]{"a.m4a", "b.aac", "c.mp3", "d.M4A"}) {
            new File(music, name).createNewFile();
        }
        new File(sub, "inner.aac").createNewFile();
        VideoListActivity list = VideoListTest.open();
        List<File> picked = new ArrayList<>();
        FileListDialogAudio dialog = new FileListDialogAudio(list);
        dialog.setOnFileListDialogListener(picked::add);
        dialog.show(music.getPath(), music.getPath());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Folders show with a trailing slash, next to the m4a and aac files.
        assertEquals(new HashSet<>(Arrays.asList("sub/", "a.m4a", "b.aac")), new HashSet<>(Arrays.asList(shadowOf(shown).getItems())));

        // Tapping a folder opens a new dialog on it, titled with its path.
        shadowOf(shown).clickOnItem(Arrays.asList(shadowOf(shown).getItems()).indexOf("sub/"));
        AlertDialog inner = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sub.getPath(), shadowOf(inner).getTitle().toString());
        // Tapping a file hands it to the listener instead.
        shadowOf(inner).clickOnItem(0);
        assertEquals(Arrays.asList(new File(sub, "inner.aac")), picked);
    }

    private static AlertDialog tenthResume() throws Exception {
        // This list keeps its count as bootcount in the FrameGrabber preferences; at 9, the next
        // resume is the tenth and shows the prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("FrameGrabber", 0).edit().putInt("bootcount", 9).commit();
        VideoListActivity list = VideoListTest.open();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("フレームゲッターをご利用いただきありがとうございます．", shadowOf(prompt).getTitle().toString());
        return prompt;
    }

    @Test
    public void listAsksForARatingOnItsTenthResume() throws Exception {
        android.content.SharedPreferences counter = RuntimeEnvironment.getApplication().getSharedPreferences("FrameGrabber", 0);
        // Neutral puts the count back to 0, so the prompt can come again later.
        tenthResume().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        VideoListTest.frames();
        assertEquals(0, counter.getInt("bootcount", -1));

        AlertDialog prompt = tenthResume();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        VideoListTest.frames();
        // Positive sets assessment and opens the store page.
        assertTrue(counter.getBoolean("assessment", false));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());

        // Cleared so the prompt can come up again for the negative case.
        counter.edit().putBoolean("assessment", false).commit();
        tenthResume().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        VideoListTest.frames();
        // Negative also sets assessment.
        assertTrue(counter.getBoolean("assessment", false));
    }
}
