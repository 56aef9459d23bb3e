package your.jun.FrameGrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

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
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static File video(File dir, String name, int bytes, long modified) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        file.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "1536");
        return file;
    }

    /** MediaStore's rows for uri, in the list's projection order. */
    static void mediaStore(android.net.Uri uri, Object[]... rows) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media._ID));
        cursor.setResults(rows);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, cursor);
    }

    static Object[] row(File file, String size, String duration, String mime, String resolution, long id) {
        return new Object[]{file.getPath(), file.getName(), size, duration, mime, resolution, mime, id};
    }

    static void await(VideoListActivity list) throws InterruptedException {
        for (int i = 0; i < 500 && (list.progressDialog == null || list.progressDialog.isShowing()); i++) {
            Thread.sleep(10);
            frames();
        }
        assertFalse(list.progressDialog.isShowing());
    }

    static VideoListActivity open() throws InterruptedException {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        await(list);
        return list;
    }

    /** The texts of row i as the list shows them. */
    static List<String> rowTexts(VideoListActivity list, int i) {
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
        assertEquals(2, list.adapter.getCount());
        assertEquals(Arrays.asList("b.3gp", "01:02:05", "500B", "176x144", b.getPath()), rowTexts(list, 0));
        assertEquals(Arrays.asList("a.mp4", "00:01:01", "2.0KB", "640x480", a.getPath()), rowTexts(list, 1));
    }
}
