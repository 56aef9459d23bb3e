/*
 * Drives each entry of a video row's edit menu in the list activity and checks what it does. The
 * effect is read from the started intent, the file on disk, the adapter's rows, the MediaStore
 * statements the shadow content resolver records, or a toast. Every test starts from openList,
 * which stages two videos and opens the list. menu taps a row's button and checks that the edit
 * menu came up, pick chooses an entry by its label, and press answers a confirmation dialog. Both
 * pick and press idle the main looper afterwards, so work the click posted is done before the
 * asserts run.
 */
package your.jun.FrameGrabber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The menu of a row of the video list, and what each entry does. */
@RunWith(RobolectricTestRunner.class)
public class RowMenuTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Folder under the external storage root that holds both videos; the copy and move folder
     * picker starts at that root, so this folder is listed there as "v/".
     */
    private File dir;
    private File clip;
    private File other;
    private VideoListActivity list;

    /** Two MediaStore videos in a folder of external storage; the list shows clip.mp4 first. */
    @Before
    public void openList() throws Exception {
        // Paused so the list's endlessly repeating banner animation only advances when frames()
        // idles the looper.
        ShadowChoreographer.setPaused(true);
        dir = new File(Environment.getExternalStorageDirectory(), "v");
        dir.mkdirs();
        // clip.mp4 has the later modification time (2000 s against 1000 s), which puts it in row 0
        // of the list's default newest-first order.
        clip = VideoListTest.video(dir, "clip.mp4", 2048, 2000_000L);
        other = VideoListTest.video(dir, "other.mp4", 10, 1000_000L);
        // The MediaStore size and duration match clip: 2048 bytes shows as 2.0KB, and 3725000 ms
        // shows as 01:02:05.
        VideoListTest.mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VideoListTest.row(clip, "2048", "3725000", "video/mp4", "640x480", 1),
                VideoListTest.row(other, "10", "1000", "video/mp4", "320x240", 2));
        list = VideoListTest.open();
    }

    /** Taps row i and picks the menu entry with that label. */
    private void menu(int i, String label) {
        // A fresh row view from the adapter, so the tagged button carries the listener the adapter
        // sets for row i.
        list.adapter.getView(i, null, list.listView).findViewWithTag("button").performClick();
        // Ensures the entry is then picked from the row menu and not from some other dialog,
        // identified by its title.
        assertEquals("編集メニュー", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        pick(label);
    }

    private static void press(int which) {
        // which is a DialogInterface button constant; the idle afterwards runs whatever the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        VideoListTest.frames();
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // Walks the whole decor view of the latest dialog, so both labels and values are
        // collected.
        for (TextView view : CaptureTest.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    @Test
    public void playOpensPlayBackWhichPlaysAndListsTheVideo() {
        menu(0, "再生");
        // getNextStartedActivity pops the intent, so each check sees only the activity its own tap
        // started.
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayBack.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), play.getStringExtra("PATH"));
        assertEquals("clip.mp4", play.getStringExtra("TITLE"));
        // 2048 bytes gives 2.0KB and 3725000 ms gives 1 h 2 min 5 s; the resolution uses the
        // multiplication sign, while the list rows show 640x480.
        assertEquals("2.0KB", play.getStringExtra("SIZE"));
        assertEquals("01:02:05", play.getStringExtra("DURATION"));
        assertEquals("640×480", play.getStringExtra("RESO"));

        // The same intent starts PlayBack, which must hand PATH to its VideoView and show every
        // extra, plus the path, as text.
        Activity playBack = Robolectric.buildActivity(PlayBack.class, play).setup().get();
        android.widget.VideoView video = CaptureTest.video(playBack);
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        List<String> shown = new ArrayList<>();
        for (TextView view : CaptureTest.find(playBack.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            shown.add(view.getText().toString());
        }
        assertTrue(shown.containsAll(Arrays.asList("clip.mp4", "01:02:05", "2.0KB", "640×480", clip.getPath())));

        // Without the RESO extra, PlayBack shows a placeholder text where the resolution would be.
        play.removeExtra("RESO");
        Activity noResolution = Robolectric.buildActivity(PlayBack.class, play).setup().get();
        assertTrue(CaptureTest.find(noResolution.getWindow().getDecorView(), TextView.class, new ArrayList<>())
                .stream().anyMatch(view -> view.getText().toString().equals("データなし")));
    }

    @Test
    public void otherPlayerAndShareOpenChoosers() {
        menu(0, "他プレイヤーで再生");
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // The chooser wraps the real intent in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A file URI built from the raw path, paired with the generic video type.
        assertEquals(Uri.parse("file://" + clip.getPath()), view.getData());
        assertEquals("video/*", view.getType());

        menu(0, "共有");
        // Sharing first inserts the path into MediaStore; get(0) is that insert because nothing
        // earlier in this test inserted.
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ShadowContentResolver.InsertStatement entered = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entered.getUri());
        assertEquals(clip.getPath(), entered.getContentValues().getAsString(MediaStore.Video.Media.DATA));
        // The send intent streams a content URI under the external video table, not a file URI.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void deleteAfterYesRemovesFileRowAndMediaStoreEntryAndNoKeepsThem() {
        menu(0, "ファイル削除");
        // The negative button must leave both the file and the two rows alone.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(clip.exists());
        assertEquals(2, list.adapter.getCount());

        menu(0, "ファイル削除");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(clip.exists());
        assertEquals(Arrays.asList("other.mp4"), VideoListTest.names(list));
        // get(0) holds because the refused first attempt issued no delete; the entry is matched by
        // its path as the only selection argument.
        ShadowContentResolver.DeleteStatement deleted = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getDeleteStatements().get(0);
        assertEquals(Arrays.asList(clip.getPath()), Arrays.asList(deleted.getSelectionArgs()));
    }

    /** Taps the row of the latest list dialog with that label. */
    private static void pick(String label) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Items are matched by their exact label text; folder entries carry a trailing slash.
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf(label));
        VideoListTest.frames();
    }

    @Test
    public void copyWritesIntoThePickedFolderWithSuffixWhileTheNameIsTaken() throws Exception {
        // Created before the menu opens so the picker lists it.
        File target = new File(Environment.getExternalStorageDirectory(), "target");
        target.mkdirs();
        menu(0, "ファイルコピー");
        // The folder picker opens at the external storage root and titles itself with the path of
        // the folder it is showing.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        pick("target/");
        assertEquals(target.getPath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The confirm entry copies into the folder named in the title.
        pick("決定");
        assertEquals(2048, new File(target, "clip.mp4").length());
        // The copy is appended as a third row, after clip.mp4 and other.mp4.
        assertEquals(target.getPath() + "/clip.mp4", list.adapter.getItem(2).path);

        menu(0, "ファイルコピー");
        pick("target/");
        pick("決定");
        // clip.mp4 already exists in target, so the copy gets the _2 suffix before the extension,
        // and the toast names that path.
        assertTrue(new File(target, "clip_2.mp4").exists());
        assertEquals(target.getPath() + "/clip_2.mp4にファイルをコピーしました．", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moveMovesIntoThePickedFolderAndRefusesTheSameFolder() throws Exception {
        menu(0, "ファイル移動");
        // Choosing the folder the clip already lives in is refused with a toast, and nothing
        // moves.
        pick("v/");
        pick("決定");
        assertEquals("移動元と移動先が同じです．", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());

        File target = new File(Environment.getExternalStorageDirectory(), "target");
        target.mkdirs();
        menu(0, "ファイル移動");
        pick("target/");
        pick("決定");
        assertFalse(clip.exists());
        assertTrue(new File(target, "clip.mp4").exists());
        // A move updates row 0 in place instead of adding a row.
        assertEquals(target.getPath() + "/clip.mp4", list.adapter.getItem(0).path);
    }

    @Test
    public void folderPickerStartsAtRootWithIstr() {
        // With istr set, the picker starts at the file system root instead of at external storage.
        VideoListTest.prefs().edit().putBoolean("istr", true).commit();
        menu(0, "ファイルコピー");
        assertEquals("/", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private void rename(String name) {
        menu(0, "ファイル名変更");
        // The first EditText in the rename dialog takes the new name without its extension.
        CaptureTest.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class, new ArrayList<>())
                .get(0).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void renameRefusesBadOrTakenNamesAndRenamesKeepingTheExtension() {
        // Each refused name must leave clip.mp4 in place; "other" is refused because keeping the
        // extension turns it into other.mp4, which exists in the same folder.
        String[][] refused = {{"  ", "無効なファイル名です．"}, {"a　b", "ファイル名に全角スペースが含まれています．"},
                {"a b", "ファイル名に半角スペースが含まれています．"}, {"a\nb", "ファイル名に改行が含まれています．"},
                {"other", "すでにそのファイルは存在します．"}};
        for (String[] name : refused) {
            rename(name[0]);
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
            assertTrue(clip.exists());
        }
        // An accepted name gets clip's .mp4 extension appended, and row 0's text and path follow
        // the rename.
        rename("renamed");
        assertFalse(clip.exists());
        assertTrue(new File(dir, "renamed.mp4").exists());
        assertEquals("renamed.mp4", list.adapter.getItem(0).text);
        assertEquals(dir.getPath() + "/renamed.mp4", list.adapter.getItem(0).path);
    }

    @Test
    public void infoShowsNameSizeDurationResolutionAndBitrate() {
        menu(0, "動画情報");
        // Bitrate metadata of 1536 shows as 1.5KB/sec, that is 1536 / 1024.
        assertTrue(dialogTexts().containsAll(Arrays.asList("clip.mp4", "2.0KB", "01:02:05", "640×480", "1.5KB/sec")));
        // With other's bitrate metadata cleared, its info dialog must still open and still show
        // the bitrate label.
        ShadowMediaMetadataRetriever.addMetadata(other.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, null);
        menu(1, "動画情報");
        assertTrue(dialogTexts().containsAll(Arrays.asList("other.mp4", "ビットレート:")));
    }

    @Test
    public void grabEntriesOpenFrameGrabInTheirModeAndTheHelpExplainsThem() {
        menu(0, "動画から画像を取得(高精度モード)");
        Intent exact = shadowOf(list).getNextStartedActivity();
        assertEquals(FrameGrab.class.getName(), exact.getComponent().getClassName());
        assertEquals(clip.getPath(), exact.getStringExtra("PATH"));
        // With no preferences set, the high-precision entry sends MODE 1, TYPE false and SIZE 30.
        assertEquals(1, exact.getIntExtra("MODE", -1));
        assertFalse(exact.getBooleanExtra("TYPE", true));
        assertEquals(30, exact.getIntExtra("SIZE", -1));

        // moji_size is stored as a string and arrives as the int extra SIZE; editmoji_type arrives
        // as TYPE.
        VideoListTest.prefs().edit().putBoolean("editmoji_type", true).putString("moji_size", "40").commit();
        menu(1, "動画から画像を取得(低精度モード)");
        Intent sync = shadowOf(list).getNextStartedActivity();
        assertEquals(other.getPath(), sync.getStringExtra("PATH"));
        assertEquals(0, sync.getIntExtra("MODE", -1));
        assertTrue(sync.getBooleanExtra("TYPE", false));
        assertEquals(40, sync.getIntExtra("SIZE", -1));

        menu(0, "高精度モードと低精度モードとは？");
        assertEquals("高精度モードと低精度モードとは？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The help entry only shows a dialog; the null means nothing was started after the two
        // grab intents were popped.
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
