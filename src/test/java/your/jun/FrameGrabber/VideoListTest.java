/*
 * Checks how the video list builds its rows, from MediaStore or from a workspace folder, and how
 * the preferences choose sources and order. It also covers the empty-list help footer and the
 * scrolling banner. RowMenuTest shares the static helpers: video writes a file and registers fake
 * metadata for it, mediaStore and row stage a cursor for a content URI, and open starts the list
 * and waits until loading is done. frames idles the main looper, and with the choreographer paused
 * that is the only way frames run.
 */
package your.jun.FrameGrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older version's video list: listing, the row menu and its actions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoListTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The banner's animation repeats without end: frames run only when a test advances the clock. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs what is due on the main looper and a frame or so. */
    static void frames() {
        // Moves the paused looper clock by 20 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static File video(File dir, String name, int bytes, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is all zeros; only the length matters, for example 2048 bytes shows as
            // 2.0KB in workspace rows.
            out.write(new byte[bytes]);
        }
        // The modification time drives date order: by default the larger value lists first.
        file.setLastModified(modified);
        // Every file gets the same metadata whatever its name: 3725000 ms (01:02:05), 640 by 480,
        // and bitrate 1536.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "1536");
        return file;
    }

    /** MediaStore's rows for uri, in the list's projection order. */
    static void mediaStore(android.net.Uri uri, Object[]... rows) {
        RoboCursor cursor = new RoboCursor();
        // MIME_TYPE appears twice, at index 4 and at index 6, so row fills both slots with the
        // same value.
        cursor.setColumnNames(Arrays.asList(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media._ID));
        cursor.setResults(rows);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
    }

    static Object[] row(File file, String size, String duration, String mime, String resolution, long id) {
        // Values follow the column order above, with size and duration given as strings.
        return new Object[]{file.getPath(), file.getName(), size, duration, mime, resolution, mime, id};
    }

    static void await(VideoListActivity list) throws InterruptedException {
        // Ready means the progress dialog has been created and is hidden again, so a check made
        // before the dialog exists does not pass early.
        CaptureTest.await(() -> list.progressDialog != null && !list.progressDialog.isShowing());
    }

    static VideoListActivity open() throws InterruptedException {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        await(list);
        return list;
    }

    /** The texts of row i as the list shows them. */
    static List<String> rowTexts(VideoListActivity list, int i) {
        // Each detail is found by its view tag in a fresh row view.
        View row = list.adapter.getView(i, null, list.listView);
        List<String> texts = new ArrayList<>();
        for (String tag : new String[]{"text", "duration", "size", "resolution", "path"}) {
            texts.add(((TextView) row.findViewWithTag(tag)).getText().toString());
        }
        return texts;
    }

    @Test
    public void listShowsMediaStoreVideosWithTheirDetails() throws Exception {
        File dir = folder.newFolder("v");
        File a = video(dir, "a.mp4", 10, 1000_000L);
        File b = video(dir, "b.3gp", 10, 3000_000L);
        File c = video(dir, "c.mkv", 10, 2000_000L);
        mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                row(a, "2048", "61000", "video/mp4", "640x480", 1),
                row(b, "500", "3725000", "video/3gpp", "176x144", 2),
                row(c, "5000", "1000", "video/x-matroska", "1920x1080", 3));
        VideoListActivity list = open();
        // c.mkv's row is left out; b.3gp comes first because its modification time, 3000 s, is the
        // latest.
        assertEquals(2, list.adapter.getCount());
        // Durations show as hh:mm:ss (61000 ms is 00:01:01), sizes under 1 KB in bytes, 2048 as
        // 2.0KB, and MediaStore's resolution string unchanged.
        assertEquals(Arrays.asList("b.3gp", "01:02:05", "500B", "176x144", b.getPath()), rowTexts(list, 0));
        assertEquals(Arrays.asList("a.mp4", "00:01:01", "2.0KB", "640x480", a.getPath()), rowTexts(list, 1));
    }

    @Test
    public void listSortsByNameOrDateAndAllAddsInternalVideos() throws Exception {
        File dir = folder.newFolder("v");
        File a = video(dir, "a.mp4", 10, 3000_000L);
        File b = video(dir, "b.mp4", 10, 1000_000L);
        File c = video(dir, "c.mp4", 10, 2000_000L);
        // By default only the external table is listed, newest first: a (3000 s) before b (1000
        // s).
        mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row(b, "1", "1", "video/mp4", "", 1), row(a, "1", "1", "video/mp4", "", 2));
        mediaStore(MediaStore.Video.Media.INTERNAL_CONTENT_URI, row(c, "1", "1", "video/mp4", "", 3));
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), names(open()));
        // The other sort_type value reverses the date order.
        prefs().edit().putString("sort_type", "昇順").commit();
        assertEquals(Arrays.asList("b.mp4", "a.mp4"), names(open()));
        // all adds the internal table's c.mp4; with sort set to name, sort_type orders the three
        // alphabetically, descending here and ascending below.
        prefs().edit().putBoolean("all", true).putString("sort", "名前").putString("sort_type", "降順").commit();
        assertEquals(Arrays.asList("c.mp4", "b.mp4", "a.mp4"), names(open()));
        prefs().edit().putString("sort_type", "昇順").commit();
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), names(open()));
    }

    static List<String> names(VideoListActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            names.add(list.adapter.getItem(i).text);
        }
        return names;
    }

    @Test
    public void workspaceListsItsVideosAndWithUnderwsItsSubfolders() throws Exception {
        File ws = folder.newFolder("ws");
        File sub = new File(ws, "sub");
        sub.mkdir();
        video(ws, "top.mp4", 2048, 2000_000L);
        video(ws, "clip.3gp", 10, 1000_000L);
        video(ws, "notes.txt", 10, 1000_000L);
        video(sub, "deep.mp4", 10, 3000_000L);
        // ws switches the source to the folder named by FileSelect.
        prefs().edit().putBoolean("ws", true).putString("FileSelect", ws.getPath()).commit();
        VideoListActivity list = open();
        // notes.txt is left out and sub's video is not reached; top.mp4 (2000 s) lists before
        // clip.3gp (1000 s).
        assertEquals(Arrays.asList("top.mp4", "clip.3gp"), names(list));
        // With no MediaStore row behind them, workspace rows show the registered duration, the
        // file's 2048 bytes, and an empty resolution.
        assertEquals(Arrays.asList("top.mp4", "01:02:05", "2.0KB", "", ws.getPath() + "/top.mp4"), rowTexts(list, 0));
        prefs().edit().putBoolean("underws", true).commit();
        // underws adds subfolders; deep.mp4, modified at 3000 s, goes first.
        assertEquals(Arrays.asList("deep.mp4", "top.mp4", "clip.3gp"), names(open()));
        // A FileSelect that names a file rather than a folder gives an empty list.
        prefs().edit().putBoolean("underws", false).putString("FileSelect", new File(ws, "top.mp4").getPath()).commit();
        assertEquals(new ArrayList<String>(), names(open()));
    }

    @Test
    public void withNoVideoTheHelpTextIsShownBelowTheEmptyList() throws Exception {
        VideoListActivity list = open();
        assertEquals(0, list.adapter.getCount());
        // Runs due main-looper work before the footer's views are searched.
        frames();
        List<TextView> texts = CaptureTest.find(list.listView, TextView.class, new ArrayList<>());
        assertTrue(texts.get(0).getText().toString().startsWith("指定されているワークスペースに動画(mp4/3gp)が存在しない"));
        // The help text sits in the list's single footer.
        assertEquals(1, list.listView.getFooterViewsCount());
    }

    @Test
    public void bannerScrollsTheWorkspaceTextAndSettingListsAgainOnReturn() throws Exception {
        VideoListActivity list = open();
        // The banner repeats without end, which is why every test here pauses the choreographer.
        assertEquals(android.view.animation.Animation.INFINITE, list.AnbordView.getAnimation().getRepeatCount());
        android.graphics.Bitmap before = draw(list.AnbordView);
        // 50 idles of 20 ms move the clock by one second.
        for (int i = 0; i < 50; i++) {
            frames();
        }
        // Changed pixels show the text has moved; NATIVE graphics mode is what makes draw render
        // real pixels.
        assertFalse(before.sameAs(draw(list.AnbordView)));

        list.getWindow().getDecorView().findViewWithTag("Setting").performClick();
        Intent setting = shadowOf(list).getNextStartedActivity();
        assertEquals(Setting.class.getName(), setting.getComponent().getClassName());
        File dir = folder.newFolder("v");
        // MediaStore data staged after the first load can only appear through a reload.
        mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row(video(dir, "new.mp4", 1, 1), "1", "1", "video/mp4", "", 1));
        // Even a cancelled result from Setting makes the list load again.
        shadowOf(list).receiveResult(setting, android.app.Activity.RESULT_CANCELED, null);
        await(list);
        assertEquals(Arrays.asList("new.mp4"), names(list));
    }

    /** The banner as it is drawn now, moved where its animation has it. */
    static android.graphics.Bitmap draw(View view) {
        View root = view.getRootView();
        // The whole root is drawn so that the banner's animated offset shows up in the pixels.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        return shot;
    }
}
