/*
 * Plays the video file named in the launching intent, tracks its position on a seek bar, and saves
 * a still image of the current frame on request. onCreate builds the whole UI in code, starts
 * playback and schedules a 5 ms timer; each tick is posted through a Handler to the main thread,
 * where it copies the playback position into seekBarPlay and removes an expired preview. The
 * tukami flag is shared by the timer, the seek-bar listener and the buttons, and stops the timer
 * from moving the bar while the user drags or after STOP or a grab. A grab runs MovieEditor on a
 * worker thread, then scans the new file and overlays it briefly on the root layout.
 */
package your.jun.FrameGrabber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FrameGrab extends Activity implements View.OnClickListener {

	IconSeekBar seekBarPlay;
	IconSeekBar seekBarback;
	VideoView video;
	/**
	 * Created in onCreate and shut down in onDestroy; runs only the position and preview timer.
	 */
	ScheduledExecutorService srv = null;

	/**
	 * When TYPE is true, both text views use SIZE as their text size; otherwise the size is
	 * derived from the screen height.
	 */
	boolean autosize = false;
	int autosizeVal = 1;
	String path = "";
	FrameLayout frameLayout = null;
	FrameLayout fr = null;
	ImageView image;
	MediaMetadataRetriever mmr;
	int Splitarea;
	/**
	 * pre is true while a grabbed preview image is overlaid; preTime is the wall-clock millisecond
	 * at which it was added, and both are read by the timer.
	 */
	boolean pre = false;
	long preTime = 0;

	TextView PlayView = null;

	/**
	 * While true, the timer leaves seekBarPlay alone. It is set while dragging, after STOP or a
	 * grab, and in onDestroy, and cleared when the drag ends or PLAY is pressed.
	 */
	boolean tukami = false;// 参照用

	long setupTime = 0;
	String ver = "";
	/**
	 * Set to 0 for release majors 2 and 3 and for 4.0, and to 1 for everything else.
	 */
	int mode = 0;
	/**
	 * Last playback position in ms, refreshed by the timer and by a grab; a grab passes it to
	 * MovieEditor scaled by 1000.
	 */
	long ltime = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Setting the flag first means a timer update already posted to the Handler skips its
		// seek-bar write.
		tukami = true;
		srv.shutdownNow();
		try {
			mmr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}

		srv = null;
		video = null;
		frameLayout = null;
		seekBarPlay = null;
		seekBarback = null;

		PlayView = null;

		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// OSがアンドロイド2.1,2.3,4.0系か別のOSか確認
		ver = Build.VERSION.RELEASE;
		// A release such as "4.0.3" splits into "4", "0", "3" and gives mode 0, while "4.1" gives
		// mode 1.
		String[] verAry = ver.split("\\.");
		if (verAry[0].equals("2") || verAry[0].equals("3")) {
			// 2.x, 3.x系を対象
			mode = 0;
		} else if (verAry[0].equals("4") && verAry[1].equals("0")) {
			// 4.0系のみ単体で入れる
			mode = 0;
		} else {// それ以外はOS4.1以降を対象
			mode = 1;
		}

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Without extras, path stays "" and the other settings keep their field defaults.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			path = data.getString("PATH");
			autosize = data.getBoolean("TYPE");
			autosizeVal = data.getInt("SIZE");
			MODE = data.getInt("MODE");
		}
		mmr = new MediaMetadataRetriever();
		// The retriever stays open for the activity's lifetime so the timer can reread the
		// duration, and is released in onDestroy.
		mmr.setDataSource(path);// 動画データを読み込む

		// ビデオプレイヤー
		video = new VideoView(this);
		video.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		video.requestFocus();
		video.setVideoPath(path);

		// ウィンドウ
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = null;
		if (mode == 0) {
			disp = wm.getDefaultDisplay();
		} else {
			disp = wm.getDefaultDisplay();
		}

		// The padding is a fiftieth of the screen; a 1080-pixel width gives 21 pixels.
		int padx = disp.getWidth() / 50;
		int pady = disp.getHeight() / 50;

		seekBarPlay = new IconSeekBar(this, "play");

		// The range is the duration in ms, so progress maps one to one onto VideoView positions.
		seekBarPlay.setMax(Integer.parseInt(mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
		seekBarPlay.setProgress(0);
		seekBarPlay.setColor(Color.TRANSPARENT);
		seekBarPlay.setPadding(padx, pady, padx, pady);
		seekBarPlay.setProgressColor(false);
		seekBarPlay.setBackColor(false);

		seekBarPlay
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// This runs for timer-driven changes too, so the label follows playback as
						// well as drags.
						PlayView.setText("\u753b\u50cf\u53d6\u5f97\u70b9\nTime:"
								+ new MovieInfo().changeTime(seekBarPlay
										.getProgress()));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Playback pauses during the drag so the frame does not run ahead of the
						// thumb.
						tukami = true;
						video.pause();
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						tukami = false;
						int current = seekBarPlay.getProgress();
						PlayView.setText("\u753b\u50cf\u53d6\u5f97\u70b9\nTime:"
								+ new MovieInfo().changeTime(seekBarPlay
										.getProgress()));
						// On release the video seeks to the dropped position and resumes from
						// there.
						seek(current);
						video.start();
					}

				});

		// This bar sits under seekBarPlay in the same FrameLayout. With image off and an unmatched
		// ProgressType, it draws only the base line; seekBarPlay draws only its thumb.
		seekBarback = new IconSeekBar(this, "min");
		seekBarback.setMax(Integer.parseInt(mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
		seekBarback.setProgress(0);
		seekBarback.setPadding(padx, pady, padx, pady);
		seekBarback.setImage(false);
		seekBarback.setProgressType("");
		seekBarback.setColor(Color.YELLOW);

		LinearLayout linerLayout2 = new LinearLayout(this);
		linerLayout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param1.weight = 1.0f;

		PlayView = new TextView(this);
		PlayView.setText("\u753b\u50cf\u53d6\u5f97\u70b9\nTime:"
				+ new MovieInfo().changeTime(seekBarPlay
						.getProgress()));
		if (autosize == true) {
			PlayView.setTextSize(autosizeVal);
		} else {
			// Integer arithmetic: a 1920-pixel height gives 1920 / 100 = 19, then 19 * 2 = 38.
			PlayView.setTextSize(disp.getHeight() * 1 / 100 * 2);
		}
		PlayView.setTextColor(Color.rgb(50, 50, 255));
		PlayView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param2.weight = 1.0f;
		linerLayout2.addView(PlayView, param2);

		TextView infoView = new TextView(this);
		infoView.setText("\u30d5\u30a1\u30a4\u30eb\u540d:" + new File(path).getName() + "\n\u518d\u751f\u6642\u9593:"
				+ new MovieInfo().changeTime(Integer.parseInt(mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
		if (autosize == true) {
			infoView.setTextSize(autosizeVal);
		} else {
			infoView.setTextSize(disp.getHeight() * 1 / 100 * 2);
		}
		infoView.setTextColor(Color.rgb(255, 255, 255));
		infoView.setGravity(Gravity.CENTER);
		infoView.setPadding(0, 0, 0, pady / 2);

		Button button = new Button(this);
		button.setBackgroundResource(R.drawable.original_button_trim);
		button.setOnClickListener(this);
		button.setTag("grab");
		button.setText("\u753b\u50cf\u53d6\u5f97");
		button.setTextColor(Color.WHITE);

		Button stopbutton = new Button(this);
		stopbutton.setBackgroundResource(R.drawable.original_button_stop);
		stopbutton.setOnClickListener(this);
		stopbutton.setTag("stop");
		stopbutton.setText("STOP");
		stopbutton.setTextColor(Color.WHITE);
		stopbutton.setHeight(disp.getHeight() / 20);

		Button playbutton = new Button(this);
		playbutton.setBackgroundResource(R.drawable.original_button_play);
		playbutton.setOnClickListener(this);
		playbutton.setTag("play");
		playbutton.setText("PLAY");
		playbutton.setTextColor(Color.WHITE);
		playbutton.setHeight(disp.getHeight() / 20);

		LinearLayout linerLayout3 = new LinearLayout(this);
		linerLayout3.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout linerLayout = new LinearLayout(this);
		linerLayout.setOrientation(LinearLayout.VERTICAL);
		linerLayout.setGravity(Gravity.CENTER);
		// The video gets half the screen height; the controls below scroll.
		linerLayout.addView(video, LinearLayout.LayoutParams.WRAP_CONTENT, disp
				.getHeight() / 2);

		ScrollView scrollView = new ScrollView(this);
		linerLayout.addView(scrollView);
		LinearLayout sclinerLayout = new LinearLayout(this);
		scrollView.addView(sclinerLayout);
		sclinerLayout.setOrientation(LinearLayout.VERTICAL);
		sclinerLayout.addView(linerLayout2);
		FrameLayout fl2 = new FrameLayout(this);
		// seekBarPlay is added after seekBarback, so it is drawn on top and gets touches first.
		fl2.addView(seekBarback);
		fl2.addView(seekBarPlay);
		sclinerLayout.addView(fl2, LinearLayout.LayoutParams.FILL_PARENT, disp.getHeight()
				* 1 / 10);
		LinearLayout bt = new LinearLayout(this);
		bt.setOrientation(LinearLayout.HORIZONTAL);
		bt.addView(playbutton, param1);
		bt.addView(stopbutton, param1);
		sclinerLayout.addView(bt, LinearLayout.LayoutParams.FILL_PARENT,
				disp.getHeight() * 1 / 20);
		sclinerLayout.addView(linerLayout3, LinearLayout.LayoutParams.FILL_PARENT,
				disp.getHeight() * 1 / 20);
		sclinerLayout.addView(infoView);
		sclinerLayout.addView(button, LinearLayout.LayoutParams.FILL_PARENT,
				disp.getHeight() * 1 / 6);
		// A FrameLayout root lets the preview ImageView be stacked over the whole layout later.
		fr = new FrameLayout(this);
		fr.addView(linerLayout);
		setContentView(fr);

		seek(0);
		video.start();
		final Handler handler = new Handler();

		// 再生位置をシークバーへ反映し、プレビュー画像を一定時間後に消す
		srv = Executors.newSingleThreadScheduledExecutor();
		srv.scheduleAtFixedRate(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					boolean first = false;

					public void run() {
						if (tukami == false) {
							int time = video.getCurrentPosition();
							ltime = video.getCurrentPosition();
							// Clamps the position to the duration so progress never exceeds the
							// bar's max; 10050 against a 10000 duration becomes 10000.
							if (time > Integer
									.parseInt(mmr
											.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))) {
								time = Integer
										.parseInt(mmr
												.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
							} else {
								time = video.getCurrentPosition();
							}
							seekBarPlay.setProgress(time);
						}
						if (pre == true) {

							System.out.println("pret:"
									+ ((int) System.currentTimeMillis() / 1000 - (int) preTime / 1000));

							// Both times are truncated to whole seconds, and the preview is
							// removed once their difference exceeds 2. Any failure leaves pre set,
							// so removal is retried on the next tick.
							if ((int) System.currentTimeMillis() / 1000
									- (int) preTime / 1000 > 2) {
								try {
									ViewGroup parent = (ViewGroup) image
											.getParent();
									if (parent != null) {
										parent.removeView(image);
									}
									pre = false;
								} catch (Exception e) {
								}
							}
						}
					}
				});
			}
		}, 0, 5, TimeUnit.MILLISECONDS);

	}

	/**
	 * Scales the bitmap to the requested size on each axis independently. For example, 640x480
	 * resized to 320x240 uses factors 0.5 and 0.5.
	 */
	Bitmap BitmapResize(float resizeWidth, float resizeHeight, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		float resizeScaleWidth = resizeWidth / bitmap.getWidth();
		float resizeScaleHeight = resizeHeight / bitmap.getHeight();
		matrix.postScale(resizeScaleWidth, resizeScaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		return resizedBitmap;
	}

	/**
	 * Taken from the MODE extra and passed unchanged to MovieEditor.FrameGrab.
	 */
	private int MODE = 0;

	@Override
	public void onClick(View v) {

		// The tags match those set on the three buttons in onCreate.
		String tag = (String) v.getTag();
		if (tag.equals("grab")) {
			pause();
			ltime = video.getCurrentPosition();
			tukami = true;

			SharedPreferences defaultSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Maps the pic_type preference to a file extension; any other value keeps jpg.
			String pictype = defaultSharedPreferences.getString("pic_type",
					"JPEG");
			String gazokakutyousi = "jpg";
			if (pictype.equals("PNG")) {
				gazokakutyousi = "png";
			} else if (pictype.equals("WEBP")) {
				gazokakutyousi = "webp";
			} else if (pictype.equals("JPEG")) {
				gazokakutyousi = "jpg";
			}

			// By default the image goes next to the video; with the ss preference on, the
			// SaveFileSelect folder is used, falling back to the video's folder.
			String savepath = getPath(path);

			if (defaultSharedPreferences.getBoolean("ss", false)) {
				savepath = defaultSharedPreferences.getString(
						"SaveFileSelect", getPath(path));
			}

			// For /sdcard/DCIM/clip.mp4 this gives /sdcard/DCIM/clip_pict.jpg, or clip_pict_2.jpg
			// if that name already exists.
			final String outputPath = savepath
					+ "/"
					+ checkTitle(savepath,
							getTitle(path) + "_pict." + gazokakutyousi);

			// The non-cancelable spinner blocks input until the worker's result is handled.
			final ProgressDialog progressDialog = new ProgressDialog(
					FrameGrab.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("\u753b\u50cf\u53d6\u5f97\u4e2d\u30fb\u30fb\u30fb");
			progressDialog.setCancelable(false);
			progressDialog.show();

			final Handler handler = new Handler();
			// Frame extraction runs off the main thread; its result comes back through the Handler
			// so views and toasts are touched on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					SharedPreferences defaultSharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(FrameGrab.this);

					final String pictype = defaultSharedPreferences
							.getString("pic_type", "JPEG");

					// ltime is multiplied by 1000, so 2500 ms is passed as 2500000. A return value
					// of 0 is treated as success below.
					final int f = new MovieEditor().FrameGrab(path,
							outputPath, ltime * 1000, pictype, MODE);
					handler.post(new Runnable() {
						public void run() {
							if (f == 0) {
								String[] files = { outputPath };
								// Registers the new file with the media store so other apps can
								// list it.
								MediaScannerConnection.scanFile(getApplicationContext(), files, null, null);
								Bitmap bmp;
								try {
									FileInputStream fis = new FileInputStream(
											outputPath);
									bmp = BitmapFactory
											.decodeStream(fis);
									fis.close();
									// A preview still shown from an earlier grab goes first, as
									// only the newest one is removed by the timer.
									fr.removeView(image);
									image = new ImageView(FrameGrab.this);
									image.setImageBitmap(bmp);
									fr.addView(image);

									// Arms the timer, which removes this preview once it has been
									// shown long enough.
									pre = true;
									preTime = System.currentTimeMillis();
								} catch (Exception e) {
									e.printStackTrace();
								}
								Toast.makeText(
										FrameGrab.this,
										outputPath
												+ "\u3092\u4fdd\u5b58\u3057\u307e\u3057\u305f\uff0e",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(FrameGrab.this,
										"\u4fdd\u5b58\u306b\u5931\u6557\u3057\u307e\u3057\u305f\uff0e", Toast.LENGTH_SHORT).show();
							}
							// Dismissed on both success and failure so the UI is never left
							// blocked.
							progressDialog.dismiss();
						}
					});
				}
			}).start();
		} else if (tag.equals("stop")) {
			tukami = true;
			pause();
		} else if (tag.equals("play")) {
			// Resumes from the bar's position, which may have been dragged while stopped.
			seek(seekBarPlay.getProgress());
			tukami = false;
			start();
		}
	}

	/**
	 * Returns the parent folder. "/sdcard/DCIM/a.mp4" splits into "", "sdcard", "DCIM", "a.mp4",
	 * and joining indices 1 to 2 gives "/sdcard/DCIM".
	 */
	String getPath(String path) {
		String[] sppath = path.split("/");
		String newPath = "";
		for (int i = 1; i < sppath.length - 1; i++) {
			newPath = newPath + "/" + sppath[i];
		}
		return newPath;
	}

	/**
	 * Returns the last path segment up to its first dot, so "my.clip.mp4" gives "my".
	 */
	String getTitle(String path) {
		String[] sppath = path.split("/");
		String[] file = sppath[sppath.length - 1].split("\\.");
		return file[0];
	}

	/**
	 * Adds "_2" before the extension until the name is free in the folder: "a_pict.jpg", then
	 * "a_pict_2.jpg", then "a_pict_2_2.jpg". The text before the first dot is kept each time.
	 */
	String checkTitle(String path, String title) {
		String Filename;
		File PathFile;
		String pictype;
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		pictype = defaultSharedPreferences.getString("pic_type", "JPEG");
		String gazokakutyousi = "jpg";
		if (pictype.equals("PNG")) {
			gazokakutyousi = "png";
		} else if (pictype.equals("WEBP")) {
			gazokakutyousi = "webp";
		} else if (pictype.equals("JPEG")) {
			gazokakutyousi = "jpg";
		}
		Filename = title;
		PathFile = new File(path + "/" + Filename);
		while (PathFile.exists()) {
			String[] pathAry = Filename.split("\\.");
			Filename = pathAry[0] + "_2" + "." + gazokakutyousi;
			PathFile = new File(path + "/" + Filename);
		}
		return Filename;
	}

	void start() {
		video.start();
	}

	void seek(long time) {
		// Records the wall-clock time at which position 0 would have played, so seeking to 3000
		// stores now minus 3000.
		setupTime = System.currentTimeMillis() - time;
		video.seekTo((int) time);
	}

	void pause() {
		video.pause();
	}
}
