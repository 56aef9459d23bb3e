/*
 * Plays a video taken from the launching intent and lets the user grab and save still frames
 * around the current playback position. onCreate reads the duration and, on API 29+, the frame
 * count and rate. It then builds the layout in code, starts a timer that mirrors the playback
 * position into currentTime and the seek bar, and starts playback. Pressing capture pauses
 * playback and runs getPictures on a worker thread. The frames are shown in a dialog whose save
 * buttons carry each frame's list position as their view id. saveCaptureImage turns that id back
 * into a frame and hands it to writeImage. currentTime is kept in microseconds, while the seek bar
 * and VideoView work in milliseconds.
 */
package your.jun.FrameGrabber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the click listener for every button and the listener for the seek bar, so onClick
 * tells buttons apart by their string tag rather than by view id.
 */
public class CaptureActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    /**
     * Used only in onCreate to read duration, frame count and frame rate, and released there
     * before the layout is built.
     */
    private MediaMetadataRetriever mediaMetaRetriver = null;
    /**
     * The video that the VideoView plays and that every retriever in this class reads frames from.
     */
    private Uri movieUri = null;

    private VideoView captureVideoView = null;
    private SeekBar seekBar = null;
    private TextView currentTimeView = null;
    private Button bPlayStop = null;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. While it is set, progress
     * changes move the video, and the timer leaves currentTime and the seek bar alone so the two
     * do not overwrite each other.
     */
    private boolean isHold = false;
    /**
     * Values of playState. It starts as PLAY because initStart begins playback at once and the
     * button is first labelled Stop.
     */
    private final int PLAY = 1, STOP = 2;
    private int playState = PLAY;
    /**
     * currentTime is the playback position in microseconds (VideoView milliseconds × 1000), the
     * unit that getPictures and getFrameAtTime expect.
     */
    private long currentTime = 0, headTime = 0, setupTime = 0;
    /**
     * Video duration in milliseconds. It is the seek bar's maximum and the upper clamp for both
     * the timer and the time-based capture window.
     */
    private int maxTime = 0;
    /**
     * Default of 30 fps is used below API 29 and for files without a frame count, where no frame
     * rate is read from the file.
     */
    private double frameRate = 30;
    /**
     * Frame count of the video, or 0 when frame-index access is not used. Both getPictures and
     * saveCaptureImage choose between index-based and time-based grabbing by testing totalFrame >
     * 0 on API 29+.
     */
    private int totalFrame = 0;
    /**
     * Index of the first frame returned by the last frame-index capture. saveCaptureImage adds the
     * button id to it to fetch the same frame again.
     */
    private int startIndex;

    /**
     * Scheduler thread that drives the position timer. setSchedule creates it once, and onDestroy
     * shuts it down.
     */
    private ScheduledExecutorService srv = null;

    /**
     * Banner created in onCreate and placed at the bottom of the button area by getLayout, so it
     * must exist before getLayout runs.
     */
    private AdView adView;
    /**
     * Non-null only after a load succeeds and before the ad is shown. The save path shows it at
     * most once per load.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Frames from the latest capture; each getPictures call replaces it with a new list. Its
     * positions match the ids of the save buttons in the result dialog.
     */
    private List<Bitmap> capturedBitmaps;

    /**
     * The order of steps matters here. getLayout reads movieUri, maxTime and adView, and
     * setSchedule and initStart need the views that getLayout creates. Without a video URI the
     * activity shows a message and finishes before reaching any of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //Admob
        adView = new AdView(this);
        adView.setAdSize(AdSize.LARGE_BANNER);
        // Reserves the large banner's height before any ad arrives, so the layout does not jump
        // when the ad loads.
        adView.setMinimumHeight(AdSize.LARGE_BANNER.getHeightInPixels(this));
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //Lower the ad volume.
        MobileAds.setAppVolume(0.5f);

        // Loads one interstitial in the background. saveCaptureImage shows it after a successful
        // save if it has arrived by then.
        InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("admob", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("admob", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("admob", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("admob", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("admob", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });

        movieUri = getUri();
        // getUri returns null both when the intent carries no video and when reading its extras
        // throws.
        if (movieUri == null) {
            Toast.makeText(CaptureActivity.this, getResources().getString(R.string.notSelectVideo), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mediaMetaRetriver = new MediaMetadataRetriever();
        mediaMetaRetriver.setDataSource(CaptureActivity.this, movieUri);
        // The duration arrives as a string of milliseconds, for example "95000" for 95 seconds.
        maxTime = Integer.parseInt(mediaMetaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        Log.d("TEST","MAXTIME:"+maxTime);
        // Frame-index access needs API 29 and a frame count. Older versions, and files without a
        // frame count, keep totalFrame at 0 and use time-based grabbing instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaMetaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT) != null) {
            totalFrame = Integer.parseInt(mediaMetaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
            try {
                // The recorded capture frame rate is tried first. If it is absent, parsing the
                // missing value throws and the catch block derives the rate from the count and
                // duration instead.
                frameRate = Double.parseDouble(mediaMetaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
                Log.d("TEST:", "can get frameRate:" + frameRate);
            } catch (Exception ex) {
                ex.printStackTrace();
                // Frames per millisecond times 1000 gives frames per second. For example, 2850
                // frames over 95000 ms gives 30 fps. The cast to double keeps the division from
                // truncating to 0.
                frameRate = totalFrame/ (double) maxTime*1000;
                Log.d("TEST:","Expect totalFrame:"+totalFrame+",maxTime:"+mediaMetaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)+",frameRate"+frameRate);
            }
        }
        try {
            // release is wrapped because it declares IOException. The retriever is not used again
            // after this point.
            mediaMetaRetriver.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must run before setSchedule and initStart, because both touch captureVideoView and
        // seekBar, which only exist once getLayout has built them.
        setContentView(getLayout());
        setSchedule();
        initStart();
    }

    //Play/stop, capture or save image button pressed.
    @Override
    public void onClick(View v) {
        if (v.getTag().equals("bPlayStop")) {
            if (playState == STOP) {
                play();
            } else {
                stop();
            }
        } else if (v.getTag().equals("bCapture")) {
            // Pausing first freezes currentTime, because the timer stops updating it once
            // playState is STOP, so the capture matches the frame on screen.
            stop();
            capture();
        } else if (v.getTag().equals("save")) {
            saveCaptureImage(v.getId());
        }
    }

    //Capture the frames around the current position.
    private void capture() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // currentTime is in microseconds, so dividing twice by 1000 shows seconds; for example,
        // 12,345,000 µs shows as 12.345.
        progressDialog.setMessage(getResources().getString(R.string.progressCapture) + "(" + getResources().getString(R.string.progressCapturePrefix) + " " + currentTime / 1000.0 / 1000.0 + " " + getResources().getString(R.string.progressCaptureTime) + ")");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // On success getPictures has replaced capturedBitmaps before the dialog below
                    // reads it. On any exception only a toast is posted and no dialog opens.
                    getPictures(movieUri, currentTime);
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(CaptureActivity.this, getResources().getString(R.string.notCaptureVideo), Toast.LENGTH_SHORT).show();
                        }
                    });
                    progressDialog.dismiss();
                    return;
                }
                handler.post(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
                        builder.setTitle(getResources().getString(R.string.capturedImageList));
                        ScrollView scrollView = new ScrollView(CaptureActivity.this);
                        LinearLayout verticalLayout = new LinearLayout(CaptureActivity.this);
                        verticalLayout.setOrientation(LinearLayout.VERTICAL);
                        verticalLayout.setGravity(Gravity.CENTER);
                        // Each frame gets a numbered caption, the image and its own save button
                        // stacked in a column.
                        for (int i = 0; i < capturedBitmaps.size(); i++) {
                            LinearLayout decorrationLayout = new LinearLayout(CaptureActivity.this);
                            decorrationLayout.setOrientation(LinearLayout.VERTICAL);
                            decorrationLayout.setGravity(Gravity.CENTER);
                            verticalLayout.addView(decorrationLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            TextView capturedTheme = new TextView(CaptureActivity.this);
                            capturedTheme.setText(getResources().getString(R.string.capturedImage) + " " + (i + 1));
                            capturedTheme.setPadding(0, 10, 0, 10);
                            capturedTheme.setTextColor(Color.WHITE);
                            capturedTheme.setBackgroundColor(0xFFFD7E00);
                            decorrationLayout.addView(capturedTheme);
                            ImageView capturedImage = new ImageView(CaptureActivity.this);
                            capturedImage.setImageBitmap(capturedBitmaps.get(i));
                            capturedImage.setScaleType(ScaleType.FIT_CENTER);
                            capturedImage.setAdjustViewBounds(true);
                            // Together with adjustViewBounds, this caps each preview at 1000 px
                            // tall while keeping its aspect ratio.
                            capturedImage.setMaxHeight(1000);
                            decorrationLayout.addView(capturedImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            Button bSave = new Button(CaptureActivity.this);
                            bSave.setBackgroundResource(R.drawable.button_state);
                            bSave.setTextColor(Color.WHITE);
                            bSave.setPadding(0, 50, 0, 50);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 20, 0, 20);
                            bSave.setLayoutParams(params);
                            bSave.setOnClickListener(CaptureActivity.this);
                            // The "save" tag routes this button's click to saveCaptureImage in
                            // onClick.
                            bSave.setTag("save");
                            // The id is the list position, counting from 0, which saveCaptureImage
                            // uses as an offset from startIndex or as an index into
                            // capturedBitmaps.
                            bSave.setId(i);
                            bSave.setText(getResources().getString(R.string.saveCapturedImagePrefix) + " " + (i + 1) + getResources().getString(R.string.saveCapturedImageSuffix));
                            decorrationLayout.addView(bSave);
                        }
                        // An empty black strip that leaves a small gap below the last save button.
                        TextView bottomPadding = new TextView(CaptureActivity.this);
                        bottomPadding.setText("");
                        bottomPadding.setPadding(0, 10, 0, 10);
                        bottomPadding.setBackgroundColor(Color.BLACK);
                        verticalLayout.addView(bottomPadding, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        scrollView.addView(verticalLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        builder.setView(scrollView);
                        builder.show();
                    }
                });
                progressDialog.dismiss();
            }
        }).start();
    }

    /**
     * Saves the frame at list position saveIndex on a worker thread, then reports the result on
     * the UI thread. The file name is the current time in the yyyyMMdd_HHmmss pattern plus the
     * extension for the pic_type preference, so two saves within the same second get the same
     * name.
     */
    private void saveCaptureImage(final int saveIndex) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.saveImage));
        progressDialog.setCancelable(false);
        progressDialog.show();
        Thread thread;
        final Handler handler = new Handler();
        thread = new Thread(new Runnable() {
            public void run() {
                boolean isSaved = false;
                String extName = getExtension();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CaptureActivity.this);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String fileName = dateFormat.format(new Date()) + "." + extName;
                Bitmap saveImage;
                // With frame indexes the frame is decoded again at full size, because the shown
                // bitmaps may have been scaled to 1000 px.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && totalFrame > 0) {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(CaptureActivity.this, movieUri);
                    // For example, if startIndex is 345 and the fourth button (id 3) is pressed,
                    // frame 348 is decoded.
                    saveImage = mediaMetadataRetriever.getFrameAtIndex(startIndex+saveIndex);
                    try {
                        mediaMetadataRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Time-based captures are never resized, so the stored bitmap is already full
                    // size.
                    saveImage = capturedBitmaps.get(saveIndex);
                }
                String savePath;
                // With the "ss" preference on, the image goes as a plain file into the folder
                // stored under "SaveFileSelect". Otherwise, API 29+ inserts it into MediaStore
                // under Pictures/GetPict/, and older versions write it into the public Pictures
                // directory.
                if (sharedPreferences.getBoolean("ss", false)) {
                    savePath = sharedPreferences.getString("SaveFileSelect", "") + "/";
                    isSaved = writeImage(saveImage, savePath, fileName, 0);//External Storage.
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // This is a relative path for MediaStore's RELATIVE_PATH, not a
                        // file-system path. That is why it is passed with mode 1.
                        savePath = Environment.DIRECTORY_PICTURES + "/GetPict/";
                        isSaved = writeImage(saveImage, savePath, fileName, 1);//Scoped Storage.
                    } else {
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
                        isSaved = writeImage(saveImage, savePath, fileName, 0);//Legacy(External Storage).
                    }
                }
                // The posted runnable can capture only effectively final locals, so the results
                // are copied into final variables.
                final String finalSavePath = savePath;
                final boolean finalIsSaved = isSaved;
                handler.post(new Runnable() {
                    public void run() {
                        if (finalIsSaved) {
                            Toast.makeText(CaptureActivity.this, getResources().getString(R.string.savedImage) + " (" + finalSavePath + ")", Toast.LENGTH_SHORT).show();
                            // The interstitial is shown only after a successful save, and only if
                            // one has finished loading.
                            if (mInterstitialAd != null) {
                                mInterstitialAd.show(CaptureActivity.this);
                            } else {
                                Log.d("TAG", "The interstitial ad wasn't ready yet.");
                            }
                        } else {
                            Toast.makeText(CaptureActivity.this, getResources().getString(R.string.failedSavedImage), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                progressDialog.dismiss();
            }
        });
        thread.start();
    }

    /**
     * Encodes the image at quality 100 in the format chosen by pic_type: PNG, WEBP, or JPEG for
     * any other value. When isQ is not 1, it writes a file at path + fileName and asks the media
     * scanner to index it. When isQ is 1, it creates a MediaStore entry with path as its relative
     * path. It returns whether the write succeeded.
     */
    private boolean writeImage(Bitmap image, String path, String fileName, int isQ) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CaptureActivity.this);
        // Any value other than PNG or WEBP falls through to JPEG, the same rule getExtension
        // follows, so the file extension and the encoding agree.
        String format = sharedPreferences.getString("pic_type", "JPEG");
        CompressFormat compressFormat = null;
        String MIME = "image/jpeg";
        if (format.equals("PNG")) {
            compressFormat = CompressFormat.PNG;
            MIME = "image/png";
        } else if (format.equals("WEBP")) {
            compressFormat = CompressFormat.WEBP;
            MIME = "image/webp";
        } else {
            compressFormat = CompressFormat.JPEG;
            MIME = "image/jpeg";
        }
        if (isQ != 1) {
            boolean isSaved = false;
            // The path is joined without a separator, so callers pass it ending in "/".
            String fullPath = path + fileName;
            Log.d("TEST:", "TEST:" + fullPath);
            try (FileOutputStream outStream = new FileOutputStream(new File(fullPath))) {
                if (format.equals("PNG")) {
                    image.compress(CompressFormat.PNG, 100, outStream);
                } else if (format.equals("WEBP")) {
                    image.compress(CompressFormat.WEBP, 100, outStream);
                } else {
                    image.compress(CompressFormat.JPEG, 100, outStream);
                }
                outStream.flush();
                outStream.close();
                // In this branch, success means the stream was written and closed without an
                // exception.
                isSaved = true;
                String[] mimetypes = {MIME};
                String[] filePaths = {fullPath};
                // The scan runs asynchronously and makes the new file visible to gallery apps. Its
                // callback only logs the result.
                MediaScannerConnection.scanFile(getApplicationContext(), filePaths, mimetypes, new OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("MediaScannerConnection", "Scanned " + path + ":");
                        Log.d("MediaScannerConnection", "-> uri=" + uri);
                    }
                });
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isSaved;
        } else {
            boolean isSaved = true;
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, MIME);
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, path);
            // IS_PENDING = 1 hides the entry from other apps while it is being written. The
            // finally block clears it once the write succeeded, and deletes the entry otherwise.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            ContentResolver resolver = getApplicationContext().getContentResolver();
            // The new image is placed in the primary external volume's image collection.
            Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Uri imageUri = resolver.insert(collection, contentValues);
            try (OutputStream outputStream = getContentResolver().openOutputStream(imageUri)) {
                // Here the result is the boolean that compress returns, so a failed encode also
                // counts as not saved.
                isSaved = image.compress(compressFormat, 100, outputStream);
            } catch (Exception e) {
                isSaved = false;
                e.printStackTrace();
            } finally {
                // The same ContentValues is reused, holding only IS_PENDING = 0, so the update
                // changes nothing but the pending flag.
                contentValues.clear();
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                if (isSaved) {
                    resolver.update(imageUri,contentValues,null,null);
                } else if (imageUri != null) {
                    resolver.delete(imageUri, null, null);
                }
            }
            return isSaved;
        }
    }

    /**
     * Fills capturedBitmaps with frames around vTime, given in microseconds. With frame indexes it
     * takes up to 30 consecutive frames starting 15 before the current one and shrinks them for
     * display. Otherwise it takes 12 frames by time.
     */
    private void getPictures(Uri VideoUri, long vTime) throws IOException {
        long sTime = vTime;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(CaptureActivity.this, VideoUri);
        capturedBitmaps = new ArrayList<Bitmap>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && totalFrame > 0) {
            // For example, at 30 fps this is 0.00003 frames per µs, so a vTime of 12,000,000 µs
            // maps to frame 360.
            double framePerMicroSec = frameRate / 1000000;
            int currentIndex = (int)(vTime * framePerMicroSec) ;
            // Clamps to the last frame in case the time-derived index overshoots the real count.
            if (currentIndex > totalFrame - 1) {
                currentIndex = totalFrame - 1;
            }
            // Near the start the window is pinned at frame 0. For example, currentIndex 10 gives
            // frames 0 to 29.
            startIndex = currentIndex - 15;
            if (startIndex < 0) {
                startIndex = 0;
            }
            int numFrame = 30;
            // Shortens the window at the end. For example, with totalFrame 100 and currentIndex
            // 99, startIndex is 84 and 84 + 30 = 114 exceeds 100, so numFrame becomes 30 − 14 =
            // 16, covering frames 84 to 99.
            if (startIndex + numFrame > totalFrame) {
                numFrame = numFrame - ((startIndex + numFrame) - totalFrame);
            }
            //Debug
            Log.d("TEST","TEST:"+"framePerMicroSec"+framePerMicroSec+",currentIndex:"+currentIndex+",startIndex:"+startIndex+",numFrames:"+numFrame+",frameRate:"+frameRate+",totalFrame:"+totalFrame+",time:"+vTime);
            capturedBitmaps = mediaMetadataRetriever.getFramesAtIndex(startIndex, numFrame);
            // Only index-based frames are shrunk. saveCaptureImage decodes them again at full size
            // in this mode.
            resizeCaptureBitmaps();
        } else {
            // This is the length of 20 frames in microseconds. At the default 30 fps it is (1/30)
            // × 20 × 1,000,000 ≈ 666,666 µs, so the frames before and after sit about two-thirds
            // of a second from vTime.
            long MSPF20 = (long) ((1 / frameRate) * 20.0 * 1000 * 1000);
            sTime = vTime - MSPF20;
            if (sTime <= 0) {
                sTime = 0;
            }
            // Without frame indexes there are 12 frames: four seek modes at each of three times (before,
            // at, after). Sync modes often return the same keyframe, so there may be duplicates.
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(sTime, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC));
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(sTime, MediaMetadataRetriever.OPTION_CLOSEST));
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(sTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(sTime, MediaMetadataRetriever.OPTION_NEXT_SYNC));
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(vTime, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC));
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(vTime, MediaMetadataRetriever.OPTION_CLOSEST));
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(vTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(vTime, MediaMetadataRetriever.OPTION_NEXT_SYNC));
            sTime = vTime + MSPF20;
            // maxTime * 1000L is computed in long. In int, a duration above 2,147,483 ms (about
            // 35.8 minutes) would overflow.
            if (sTime >= maxTime * 1000L) {
                sTime = maxTime * 1000L;
            }
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(sTime, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC));
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(sTime, MediaMetadataRetriever.OPTION_CLOSEST));
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(sTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
            capturedBitmaps.add(mediaMetadataRetriever.getFrameAtTime(sTime, MediaMetadataRetriever.OPTION_NEXT_SYNC));
        }
        mediaMetadataRetriever.release();
    }

    /**
     * Scales each bitmap so its longer side is at most 1000 px, keeping the aspect ratio. For
     * example, 1920×1080 uses a factor of 1000/1920 ≈ 0.52 and becomes 1000×562. An entry whose
     * size cannot be read is left as it is.
     */
    private void resizeCaptureBitmaps() {
        for (int i = 0; i < capturedBitmaps.size(); i++) {
            Bitmap currentBitmap = capturedBitmaps.get(i);
            int w;
            int h;
            try {
                w = currentBitmap.getWidth();
                h = currentBitmap.getHeight();
            } catch (Exception ex) {
                ex.printStackTrace();
                continue;
            }
            if (w >= h) {
                double standard = 1000;
                if (w > standard) {
                    double magnification = standard / w;
                    Log.d("TEST","TESTW:"+magnification);
                    capturedBitmaps.set(i, Bitmap.createScaledBitmap(currentBitmap, (int) (w * magnification), (int) (h * magnification), false));
                }
            } else {
                double standard = 1000;
                if (h > standard) {
                    double magnification = standard / h;
                    Log.d("TEST","TESTW:"+magnification);
                    capturedBitmaps.set(i, Bitmap.createScaledBitmap(currentBitmap, (int) (w * magnification), (int) (h * magnification), false));
                }
            }
        }
    }

    /**
     * Maps pic_type to a file extension using the same choices as writeImage: png, webp, or jpg
     * for any other value.
     */
    private String getExtension() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String extension = "jpg";
        String format = sharedPreferences.getString("pic_type", "JPEG");
        if (format.equals("PNG")) {
            extension = "png";
        } else if (format.equals("WEBP")) {
            extension = "webp";
        } else if (format.equals("JPEG")) {
        }
        return extension;
    }

    /**
     * Looks first for a shared stream in EXTRA_STREAM, then for a "URI" string extra. It returns
     * null if neither yields a URI or if reading the extras throws.
     */
    private Uri getUri() {
        Intent intent;
        Uri videoUri = null;

        //GalleryIntent
        intent = getIntent();
        //Get IntentFilter
        try {
            videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Normal Intent
        try {
            if (videoUri == null) {
                intent = getIntent();
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    videoUri = Uri.parse(bundle.getString("URI"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return videoUri;
    }

    /**
     * Builds the view tree in code: a black box holding the VideoView fills the height left over
     * above a button area. That area holds a row with the current time, the seek bar and the
     * duration, then the capture and play/stop buttons side by side, then the banner.
     */
    private ViewGroup getLayout() {

        FrameLayout baseLayout = new FrameLayout(this);

        //VerticalLinearLayout
        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        baseLayout.addView(verticalLayout);

        //videoViewBox
        FrameLayout videoBox = new FrameLayout(this);
        videoBox.setBackgroundColor(Color.BLACK);

        //videoView
        captureVideoView = new VideoView(this);
        captureVideoView.setVideoURI(movieUri);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        videoBox.addView(captureVideoView, videoParams);

        //Add video box to VerticalLayout.
        verticalLayout.addView(videoBox, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttonsLayout = new LinearLayout(this);
        buttonsLayout.setOrientation(LinearLayout.VERTICAL);
        buttonsLayout.setGravity(Gravity.CENTER);
        verticalLayout.addView(buttonsLayout);

        LinearLayout seekLayout = new LinearLayout(this);
        seekLayout.setOrientation(LinearLayout.HORIZONTAL);
        seekLayout.setVerticalGravity(Gravity.CENTER);
        seekLayout.setPadding(0, 50, 0, 50);
        buttonsLayout.addView(seekLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams verticalLinearParam1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        verticalLinearParam1.weight = 1;
        LinearLayout.LayoutParams verticalLinearParam3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        verticalLinearParam3.weight = 1;

        currentTimeView = new TextView(this);
        currentTimeView.setTextColor(Color.rgb(255, 255, 255));
        // currentTime is in microseconds, and dividing by 1000 gives the milliseconds that
        // milliSecToTimeText expects.
        currentTimeView.setText(milliSecToTimeText((int) (currentTime / 1000)));
        currentTimeView.setGravity(Gravity.CENTER);
        currentTimeView.setPadding(10, 0, 10, 0);
        LinearLayout.LayoutParams currentParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        currentParam.weight = 1;
        currentTimeView.setLayoutParams(currentParam);
        seekLayout.addView(currentTimeView);

        seekBar = new SeekBar(this);
        // The seek bar's range is the duration in milliseconds, so its progress can be passed
        // straight to VideoView.seekTo.
        seekBar.setMax(maxTime);
        seekBar.setProgress(0);
        seekBar.setTag("videoSeekbar");
        seekBar.setPadding(10, 0, 10, 0);
        seekBar.setOnSeekBarChangeListener(this);
        LinearLayout.LayoutParams seekParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        seekParam.weight = 1;
        seekBar.setLayoutParams(seekParam);
        seekLayout.addView(seekBar);


        TextView maxTimeView = new TextView(this);
        maxTimeView.setTextColor(Color.rgb(255, 255, 255));
        maxTimeView.setText(milliSecToTimeText(maxTime));
        maxTimeView.setGravity(Gravity.CENTER);
        maxTimeView.setPadding(10, 0, 10, 0);
        maxTimeView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        currentParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        currentTimeView.setLayoutParams(currentParam);
        seekLayout.addView(maxTimeView);

        Button bCapture = new Button(this);
        bCapture.setBackgroundResource(R.drawable.button_state);
        bCapture.setTextColor(Color.WHITE);
        bCapture.setPadding(0, 50, 0, 50);
        bCapture.setTag("bCapture");
        bCapture.setText(R.string.bCapture);
        bCapture.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bCapture.setOnClickListener(this);

        bPlayStop = new Button(this);
        bPlayStop.setBackgroundResource(R.drawable.button_state);
        bPlayStop.setTextColor(Color.WHITE);
        bPlayStop.setPadding(0, 50, 0, 50);
        bPlayStop.setTag("bPlayStop");
        // Labelled Stop from the start, because initStart begins playback immediately.
        bPlayStop.setText(R.string.bStop);
        bPlayStop.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bPlayStop.setOnClickListener(this);

        LinearLayout.LayoutParams verticalButtonLayout1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        verticalButtonLayout1.weight = 1;
        LinearLayout.LayoutParams verticalButtonLayout2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        verticalButtonLayout2.weight = 1;
        LinearLayout horizontalButtonLayout = new LinearLayout(this);
        horizontalButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalButtonLayout.addView(bCapture, verticalButtonLayout1);
        horizontalButtonLayout.addView(bPlayStop, verticalButtonLayout2);
        buttonsLayout.addView(horizontalButtonLayout);

        //AdmobLayout
        LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        adParam.setMargins(0, 50, 0, 0);
        adView.setLayoutParams(adParam);
        // The banner sits last in the button area, below the two buttons.
        buttonsLayout.addView(adView);
        return baseLayout;
    }

    /**
     * Acts only while the user is dragging. The timer's own setProgress calls also land here but
     * are ignored, because isHold is false then.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isHold) {

            captureVideoView.seekTo(seekBar.getProgress());
            currentTimeView.setText(milliSecToTimeText(seekBar.getProgress()));
        }
    }

    /**
     * Pauses while dragging so the frames shown follow the thumb instead of running playback.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {

        captureVideoView.pause();
        isHold = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {

        seek();
    }

    /**
     * Every millisecond the scheduler thread posts a tick to the main thread. Each tick copies the
     * VideoView position into currentTime, the seek bar and the time label unless the user is
     * dragging or playback is stopped. The null check keeps a second call from starting another
     * executor.
     */
    private void setSchedule() {

        if (srv != null)
            return;
        final Handler handler = new Handler();
        srv = Executors.newSingleThreadScheduledExecutor();
        srv.scheduleAtFixedRate(new Runnable() {
            public void run() {

                handler.post(new Runnable() {
                    public void run() {

                        if (isHold || playState == STOP) {
                            return;
                        }

                        //timer count.
                        currentTime = captureVideoView.getCurrentPosition() * 1000L;
                        int currentTimeMS = (int) (currentTime / 1000);
                        // Clamps to the duration so the seek bar and currentTime never pass the
                        // end of the video.
                        if (currentTimeMS >= maxTime) {
                            currentTime = maxTime * 1000L;
                            currentTimeMS = maxTime;
                        }
                        seekBar.setProgress(currentTimeMS);
                        currentTimeView.setText(milliSecToTimeText(seekBar.getProgress()));
                    }
                });
            }
        }, 0, 1, TimeUnit.MILLISECONDS);
    }

    private void initStart() {

        captureVideoView.start();
        setupTime = TimeUnit.MICROSECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
        headTime = 0;
    }

    /**
     * Applies the final drag position to the video and to currentTime. Because the timer does not
     * update while stopped, this keeps a capture made right after seeking in the stopped state at
     * the new spot.
     */
    private void seek() {

        captureVideoView.seekTo(seekBar.getProgress());
        isHold = false;
        headTime = seekBar.getProgress() * 1000L;
        setupTime = TimeUnit.MICROSECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
        currentTime = seekBar.getProgress() * 1000L;
        // Playback resumes only if it was running before the drag.
        if (playState == PLAY) {
            captureVideoView.start();
        }
    }

    private void stop() {

        captureVideoView.pause();
        bPlayStop.setText(R.string.bPlay);
        playState = STOP;
    }

    private void play() {

        captureVideoView.start();
        bPlayStop.setText(R.string.bStop);
        playState = PLAY;
        headTime = seekBar.getProgress() * 1000L;
        setupTime = TimeUnit.MICROSECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    /**
     * Formats milliseconds as minutes:seconds with two-digit seconds. For example, 125,000 ms
     * becomes "2:05". Minutes do not roll into hours, so 3,725,000 ms becomes "62:05".
     */
    private String milliSecToTimeText(int time) {
        int seconds = time / 1000;
        int minute = seconds / 60;
        int sec = seconds % 60;
        String mString = String.format("%01d", minute);
        String sString = String.format("%02d", sec);
        String timeText = mString + ":" + sString;
        return timeText;
    }

    /**
     * Stopping the scheduler ends the ticks, so no more updates are posted to this activity's
     * views after it is destroyed.
     */
    public void onDestroy() {

        super.onDestroy();
        if (this.srv != null) {
            this.srv.shutdownNow();
        }
    }
}
