/*
 * Drives the capture screen end to end. Each case registers a fake 100-frame video with the
 * metadata retriever shadow and opens the screen the way the start screen does. It then works the
 * play button, the seek bar, the capture button and the per-frame save buttons. Results from
 * worker threads are awaited by stepping the main looper until a dialog or toast appears. Every
 * frame is one solid colour tied to its index, so the pixel of a shown or saved image tells which
 * frame it is.
 */
package your.jun.FrameGrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Capture screen: playback, the frames grabbed around the position, and saving one of them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The same Uri keys the registered metadata and frames and is the data the picker returns, so
     * the screen reads exactly what registerVideo set up.
     */
    private static final Uri VIDEO = Uri.parse("content://media/external/video/media/5");

    /**
     * Gives each index its own colour, for example frame 35 is rgb(70, 185, 100); red rises and
     * green falls by 2 per frame, staying within 0 to 255 for indices 0 to 99.
     */
    static int colorOf(int frame) {
        return Color.rgb(frame * 2, 255 - frame * 2, 100);
    }

    /** A video of 100 frames over 4000 ms; captureRate is its capture frame rate, or null for none. */
    static void registerVideo(String captureRate) {
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), VIDEO);
        // 4000 ms over 100 frames is 40 ms per frame, that is 25 frames per second.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "100");
        // Without this key the cases expect the rate to come from frame count over duration, which
        // is again 25.
        if (captureRate != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, captureRate);
        }
        for (int i = 0; i < 100; i++) {
            Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colorOf(i));
            // Frame times are in microseconds: frame i sits at i × 40 ms, so frame 50 is at
            // 2,000,000 µs, the 2000 ms mark.
            ShadowMediaMetadataRetriever.addFrame(source, i * 40_000L, frame);
        }
    }

    /** Picks the video on the start screen and opens the capture screen with the intent it sends. */
    static CaptureActivity open(String captureRate) throws Exception {
        registerVideo(captureRate);
        Activity menu = StartTest.launch();
        menu.getWindow().getDecorView().findViewWithTag("select_movie").performClick();
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(VIDEO));
        Intent capture = shadowOf(menu).getNextStartedActivity();
        // Started intents without a component, such as the picker itself, are skipped until the
        // explicit intent for the capture screen comes up.
        while (capture.getComponent() == null) {
            capture = shadowOf(menu).getNextStartedActivity();
        }
        return Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
    }

    /**
     * Collects every view of the given type depth-first, parent before children, so index 0 is the
     * first such view in layout order; out is both filled and returned.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    static VideoView video(Activity activity) {
        return find(activity.getWindow().getDecorView(), VideoView.class, new ArrayList<>()).get(0);
    }

    /** Drags the seek bar to ms, as a finger does. */
    static void drag(CaptureActivity activity, int ms) {
        SeekBar bar = (SeekBar) activity.getWindow().getDecorView().findViewWithTag("videoSeekbar");
        // setProgress alone reports a change that is not from the user; wrapping it in start and
        // stop tracking makes the activity see a finished drag, which is where the seek is
        // expected to happen.
        activity.onStartTrackingTouch(bar);
        bar.setProgress(ms);
        activity.onStopTrackingTouch(bar);
    }

    /** Runs the main looper, a frame at a time, until a worker thread's result is shown. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds plus stepping time, before the assertion
        // below fails the case.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            VideoListTest.frames();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Dialog from the latest capture; saveButtons reads it, so capture must run first.
     */
    private AlertDialog captured;

    /** Presses bCapture and returns the frames that the captured-image dialog shows. */
    List<ImageView> capture(CaptureActivity activity) throws InterruptedException {
        activity.getWindow().getDecorView().findViewWithTag("bCapture").performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded in order to wait past the
        // progress display for the result dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        captured = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.capturedImageList), shadowOf(captured).getTitle().toString());
        // Only image views holding a bitmap count as frames; other image views in the dialog are
        // dropped.
        return find(captured.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>())
                .stream().filter(image -> image.getDrawable() instanceof BitmapDrawable).collect(java.util.stream.Collectors.toList());
    }

    static int shownFrame(ImageView image) {
        // Frames are one solid colour, so any pixel identifies the frame.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void videoPlaysPausesResumesAndSeeks() throws Exception {
        CaptureActivity activity = open("25");
        ShadowVideoView playing = shadowOf(video(activity));
        assertEquals(ShadowVideoView.START, playing.getCurrentVideoState());
        assertEquals(VIDEO.toString(), playing.getVideoURIString());
        View root = activity.getWindow().getDecorView();
        // The bar's range is the 4000 ms duration, and the labels show both ends as
        // minutes:seconds.
        assertEquals(4000, ((SeekBar) root.findViewWithTag("videoSeekbar")).getMax());
        List<String> labels = new ArrayList<>();
        for (TextView text : find(root, TextView.class, new ArrayList<>())) {
            labels.add(text.getText().toString());
        }
        assertTrue(labels.contains("0:00") && labels.contains("0:04"));

        Button playStop = (Button) root.findViewWithTag("bPlayStop");
        // The video is already playing, so the first press pauses it and relabels the button as
        // play; the second press resumes.
        playStop.performClick();
        assertEquals(ShadowVideoView.PAUSE, playing.getCurrentVideoState());
        assertEquals(activity.getString(R.string.bPlay), playStop.getText().toString());
        playStop.performClick();
        assertEquals(ShadowVideoView.START, playing.getCurrentVideoState());

        drag(activity, 2500);
        assertEquals(2500, video(activity).getCurrentPosition());
        // 2500 ms shows as 0:02, so seconds are cut, not rounded; the first text view in layout
        // order is expected to carry the position.
        assertEquals("0:02", find(root, TextView.class, new ArrayList<>()).get(0).getText().toString());
    }

    @Test
    public void sharedVideoPlaysAndNoVideoClosesTheScreen() {
        registerVideo("25");
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, VIDEO);
        assertEquals(CaptureActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(share, 0).get(0).activityInfo.name);
        Activity shared = Robolectric.buildActivity(CaptureActivity.class, share).setup().get();
        assertEquals(ShadowVideoView.START, shadowOf(video(shared)).getCurrentVideoState());

        // With no video in the intent, the screen shows a toast and finishes itself.
        Activity empty = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertEquals(empty.getString(R.string.notSelectVideo), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void captureShowsThirtyFramesFromFifteenBeforeThePosition() throws Exception {
        CaptureActivity activity = open("25");
        // 2000 ms at 25 frames per second is frame 50; the window starts 15 earlier at 35 and
        // holds 30 frames, 35 to 64.
        drag(activity, 2000);
        List<ImageView> frames = capture(activity);
        assertEquals(30, frames.size());
        assertEquals(colorOf(35), shownFrame(frames.get(0)));
        assertEquals(colorOf(64), shownFrame(frames.get(29)));
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video(activity)).getCurrentVideoState());
    }

    @Test
    public void captureWindowIsClippedAtBothEndsAndRateFallsBackToFramesOverDuration() throws Exception {
        CaptureActivity atStart = open(null);
        // 200 ms is frame 5, and 5 − 15 would be −10, so the window is expected to start at frame
        // 0 yet keep its full 30 frames.
        drag(atStart, 200);
        List<ImageView> first = capture(atStart);
        assertEquals(30, first.size());
        assertEquals(colorOf(0), shownFrame(first.get(0)));

        // At the very end, the expected window fits a position of frame 99: it starts at 99 − 15 =
        // 84 and is cut at the last frame, leaving 16.
        drag(atStart, 4000);
        List<ImageView> last = capture(atStart);
        assertEquals(16, last.size());
        assertEquals(colorOf(84), shownFrame(last.get(0)));
        assertEquals(colorOf(99), shownFrame(last.get(15)));

        // A capture rate of 12.5 overrides the 25 from the frame count: 2000 ms is frame 25, so
        // the window starts at 10.
        CaptureActivity slowRate = open("12.5");
        drag(slowRate, 2000);
        assertEquals(colorOf(10), shownFrame(capture(slowRate).get(0)));
    }

    @Test
    public void videoWithoutFrameCountIsCapturedAndSavedByTime() throws Exception {
        Uri clip = Uri.parse("content://media/external/video/media/6");
        // This clip has a duration but no frame count, and a single frame at 2000 ms.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        frame.eraseColor(colorOf(50));
        ShadowMediaMetadataRetriever.addFrame(source, 2_000_000L, frame);
        File target = folder.newFolder("pictures");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ss", true).putString("SaveFileSelect", target.getPath()).putString("pic_type", "PNG").commit();
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, clip)).setup().get();
        drag(activity, 2000);
        List<ImageView> frames = capture(activity);
        // With no frame count, the window is expected to hold 12 images, with index 5 showing the
        // one frame registered at 2000 ms.
        assertEquals(12, frames.size());
        assertEquals(colorOf(50), shownFrame(frames.get(5)));
        save(saveButtons().get(5), activity.getString(R.string.savedImage));
        // (4, 3) is the centre of the 8 by 6 frame.
        assertEquals(colorOf(50), BitmapFactory.decodeFile(target.listFiles()[0].getPath()).getPixel(4, 3));
    }

    private List<Button> saveButtons() {
        // Buttons tagged save, in layout order, so index n saves the nth frame of the window.
        return find(captured.getWindow().getDecorView(), Button.class, new ArrayList<>())
                .stream().filter(b -> "save".equals(b.getTag())).collect(java.util.stream.Collectors.toList());
    }

    private static void save(Button button, String expectedToastStart) throws InterruptedException {
        // Clearing the last toast lets the wait below see only the toast from this save.
        ShadowToast.reset();
        button.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // A prefix check, since the toast may go on to name the destination.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(expectedToastStart));
    }

    @Test
    public void savedFrameGoesToMediaStoreAsTheChosenFrameAndTheAdShowsOnce() throws Exception {
        // No ss preference here, so the frame is expected to go to the shared image store.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("pic_type", "PNG").commit();
        CaptureActivity activity = open("25");
        drag(activity, 2000);
        capture(activity);
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        Uri images = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Inserted rows are expected to get ids 1 and 2 in order; the first save's bytes are
        // captured here, and the second save's bytes are not checked.
        resolver.registerOutputStream(Uri.withAppendedPath(images, "1"), written);
        resolver.registerOutputStream(Uri.withAppendedPath(images, "2"), new ByteArrayOutputStream());

        // Button 3 of the window 35 to 64 is frame 38, which is checked in the decoded bytes
        // below.
        save(saveButtons().get(3), activity.getString(R.string.savedImage) + " (Pictures/GetPict/)");
        ContentValues inserted = resolver.getInsertStatements().get(0).getContentValues();
        assertTrue(inserted.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("\\d{8}_\\d{6}\\.png"));
        assertEquals("image/png", inserted.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Pictures/GetPict/", inserted.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The row is inserted as pending and updated to not pending after writing, which keeps it
        // hidden from other readers until it is complete.
        assertEquals(Integer.valueOf(1), inserted.getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertEquals(Integer.valueOf(0), resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.Media.IS_PENDING));
        Bitmap saved = BitmapFactory.decodeByteArray(written.toByteArray(), 0, written.size());
        // The frame is saved at its full 8-pixel width.
        assertEquals(8, saved.getWidth());
        assertEquals(colorOf(38), saved.getPixel(4, 3));

        save(saveButtons().get(0), activity.getString(R.string.savedImage));
        // Two saves log the shown ad only once.
        assertEquals(1, ShadowLog.getLogsForTag("admob").stream().filter(l -> l.msg.equals("The ad was shown.")).count());
    }

    @Test
    public void withChosenFolderTheFrameIsWrittenThereAndAFailedSaveSaysSo() throws Exception {
        File target = folder.newFolder("pictures");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ss", true).putString("SaveFileSelect", target.getPath()).putString("pic_type", "WEBP").commit();
        CaptureActivity activity = open("25");
        // No drag, so the position is 0 and the window starts at frame 0; button 2 below saves
        // frame 2.
        capture(activity);
        save(saveButtons().get(2), activity.getString(R.string.savedImage) + " (" + target.getPath() + "/)");
        File[] written = target.listFiles();
        assertEquals(1, written.length);
        assertTrue(written[0].getName().matches("\\d{8}_\\d{6}\\.webp"));
        Bitmap saved = BitmapFactory.decodeFile(written[0].getPath());
        assertNotNull(saved);
        int pixel = saved.getPixel(4, 3);
        // WEBP here comes out lossy, so red and green are compared within a tolerance of 8 rather
        // than exactly.
        assertTrue(Math.abs(Color.red(pixel) - Color.red(colorOf(2))) < 8 && Math.abs(Color.green(pixel) - Color.green(colorOf(2))) < 8);

        // Pointing the setting at a folder that does not exist makes the next save fail with the
        // failure toast.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("SaveFileSelect", target.getPath() + "/missing").commit();
        save(saveButtons().get(0), activity.getString(R.string.failedSavedImage));
    }
}
