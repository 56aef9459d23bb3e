/*
 * Plays one video in a VideoView with a MediaController and lists its title, duration, size,
 * resolution and path below it. All values come as strings from the launching Intent's extras
 * under PATH, TITLE, DURATION, SIZE and RESO, and are shown as received, without formatting. The
 * video fills the width at half the display height, and the text sits in a ScrollView under it.
 * Playback is requested as soon as the layout is set.
 */
package your.jun.FrameGrabber;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

public class PlayBack extends Activity {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //アンドロイドにタイトルバーを消してくれとお願い
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The title bar request above works only because setContentView comes later, since
        // requesting window features after content is set throws.
        String path = "";               //動画ファイルのパス
        String title = "";              //動画ファイルのタイトル
        String duration = "";           //動画ファイルの再生時間
        String size = "";               //動画ファイルのサイズ
        String resolution = "";         //動画ファイルの解像度

        // アクティビティの呼び出し元からの値を取得
        Bundle extras = getIntent().getExtras();
        // These empty defaults survive only when there are no extras at all. Bundle.getString
        // returns null for a missing key, so single values can still be null.
        if (extras != null) {
            path = extras.getString("PATH");
            title = extras.getString("TITLE");
            duration = extras.getString("DURATION");
            size = extras.getString("SIZE");
            resolution = extras.getString("RESO");
            Toast.makeText(this, "" + path + "の再生を行います。", Toast.LENGTH_SHORT).show();
        }

        // 画面サイズを取得
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();


        // videoViewの生成
        VideoView video = new VideoView(this);
        // These parameters are replaced when the view is added to linerLayout with its own
        // parameters.
        video.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        video.requestFocus();
        MediaController mediacon = new MediaController(this);
        video.setMediaController(mediacon);
        // Without extras the path is the empty string.
        video.setVideoPath(path);

        // 各種View(linerLayoutはvideoViewを含む)定義
        LinearLayout linerLayout = new LinearLayout(this);
        linerLayout.setOrientation(LinearLayout.VERTICAL);
        linerLayout.setGravity(Gravity.CENTER);
        linerLayout.addView(video,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, disp.getHeight() / 2));
        // Each field is a heading at text size 20 with 5-pixel vertical padding, followed by its
        // value indented 5 pixels.
        TextView textTitle0 = new TextView(this);
        textTitle0.setText("タイトル");
        textTitle0.setTextSize(20);
        textTitle0.setPadding(0, 5, 0, 5);
        TextView textTitle = new TextView(this);
        textTitle.setText(title);
        textTitle.setPadding(5, 0, 0, 0);

        TextView textDuration0 = new TextView(this);
        textDuration0.setText("再生時間");
        textDuration0.setTextSize(20);
        textDuration0.setPadding(0, 5, 0, 5);
        TextView textDuration = new TextView(this);
        textDuration.setText(duration);
        textDuration.setPadding(5, 0, 0, 0);

        TextView textSize0 = new TextView(this);
        textSize0.setText("ファイルサイズ");
        textSize0.setTextSize(20);
        textSize0.setPadding(0, 5, 0, 5);
        TextView textSize = new TextView(this);
        textSize.setText(size);
        textSize.setPadding(5, 0, 0, 0);

        TextView textResolution0 = new TextView(this);
        textResolution0.setText("解像度");
        textResolution0.setTextSize(20);
        textResolution0.setPadding(0, 5, 0, 5);
        TextView textResolution = new TextView(this);
        // Only resolution gets the "データなし" placeholder. Any other null value is passed to setText,
        // which shows it as empty.
        if (resolution == null) {
            textResolution.setText("データなし");
        } else {
            textResolution.setText(resolution);
        }
        textResolution.setPadding(5, 0, 0, 0);

        TextView textPath0 = new TextView(this);
        textPath0.setText("パス");
        textPath0.setTextSize(20);
        textPath0.setPadding(0, 5, 0, 5);
        TextView textPath = new TextView(this);
        textPath.setText(path);
        textPath.setPadding(5, 0, 0, 0);

        ScrollView scrollView = new ScrollView(this);
        linerLayout.addView(scrollView);
        // A ScrollView can hold one direct child only, so all the text views go into this inner
        // vertical layout.
        LinearLayout sclinerLayout = new LinearLayout(this);
        sclinerLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(sclinerLayout);
        sclinerLayout.addView(textTitle0);
        sclinerLayout.addView(textTitle);
        sclinerLayout.addView(textDuration0);
        sclinerLayout.addView(textDuration);
        sclinerLayout.addView(textSize0);
        sclinerLayout.addView(textSize);
        sclinerLayout.addView(textResolution0);
        sclinerLayout.addView(textResolution);
        sclinerLayout.addView(textPath0);
        sclinerLayout.addView(textPath);

        setContentView(linerLayout);
        // VideoView keeps this start request and begins playing once the file has been prepared.
        video.start();      // 動画再生開始
    }
}
