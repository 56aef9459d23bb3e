/*
 * Holds display strings for one video: an icon bitmap, title, path, size, duration, resolution and
 * codec names. The seven-argument constructor takes raw numbers as decimal strings and formats
 * them, size in bytes through changeByte and duration in milliseconds through changeTime. The
 * ten-argument constructor stores already formatted strings as given. Both substitute the no_image
 * drawable when no icon is passed.
 */
package your.jun.FrameGrabber;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.math.BigDecimal;

/**
 * アイコン，再生時間などの動画情報を保持するクラス．
 */
class MovieInfo {
    /** アイコン(動画先頭のBitmapイメージ) */
    public Bitmap icon = null;
    /** 動画のタイトル */
    public String text;
    /** 動画ファイルのパス */
    public String path = "";
    /** 動画ファイルのサイズ(または出力予定データサイズ) */
    public String size = "0";
    /** 動画の再生時間(またはスプリット済みの再生時間) */
    public String duration = "0";
    /** 動画の解像度(または出力予定解像度) */
    public String resolution = "";
    /** 動画のビデオコーデック(または出力予定ビデオコーデック) */
    public String videoType = "";
    /** 動画のオーディオコーデック(または出力予定オーディオコーデック) */
    public String audioType = "";

    /** コンストラクタ */
    public MovieInfo(Context context, Bitmap icon, String text, String path, String size, String duration, String resolution) {
        // アイコン画像を設定
        this.icon = icon;
        // readBitmap can itself return null, so icon may still be null after this.
        if (icon == null) {
            this.icon = MovieInfo.readBitmap(context, "no_image");
        }

        // テキスト
        this.text = text;

        // その他
        this.path = path;
        // Long.parseLong throws NumberFormatException on anything but plain decimal digits, so
        // size and duration must be numeric text. A null leaves the default "0".
        if (size != null) this.size = changeByte(Long.parseLong(size));
        if (duration != null) this.duration = changeTime(Long.parseLong(duration));
        if (resolution != null) this.resolution = resolution;
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("de", false);
    }

    /** コンストラクタ */
    public MovieInfo(Context context, Bitmap icon, String text, String path, String size, String duration, String resolution, String videoType, String audioType, String dummy) {
        // アイコン画像を設定
        this.icon = icon;
        if (icon == null) {
            this.icon = MovieInfo.readBitmap(context, "no_image");
        }

        // テキスト
        this.text = text;

        // その他
        this.path = path;
        if (size != null) this.size = size;
        if (duration != null) this.duration = duration;
        // resolution, videoType and audioType are assigned even when null, unlike size and
        // duration, which keep their "0" defaults.
        this.resolution = resolution;
        this.videoType = videoType;
        this.audioType = audioType;
    }

    /**
     * Leaves every field at its default, with icon and text null.
     */
    public MovieInfo() {
    }

    /**
     * 適切な転送レートの表示を行う．<br>
     * 具体的には数字をBからMB,GBなどに変換する．
     * @param bytes バイト数
     * @return String型に変換されたBの文字列
     */
    String changeByte(long bytes) {
        double Ktmp = 0;
        double Mtmp = 0;
        double Gtmp = 0;
        BigDecimal bi;
        String num = "";

        // Uses the same thresholds as the rate version but without "/sec". For example, 5242880
        // gives Ktmp 5120, which is 1024 or more, so Mtmp is 5.0 and the result is "5.0MB".
        if (bytes < 1024) {
            num = "" + bytes + "B";
        } else {
            Ktmp = (double) bytes / 1024.0;
            if (Ktmp < 1024) {
                bi = new BigDecimal(String.valueOf(Ktmp));
                num = "" + bi.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "KB";
            } else {
                Mtmp = (double) bytes / 1048576.0;
                // The MB branch ends at 1000, not 1024, so 1048576000 bytes gives Mtmp exactly
                // 1000, falls to GB as 0.9765625 and prints "1.0GB".
                if (Mtmp < 1000) {
                    bi = new BigDecimal(String.valueOf(Mtmp));
                    num = "" + bi.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB";
                } else {
                    Gtmp = (double) bytes / 1073741824.0;
                    // From 1024 GB upward no branch matches, and num stays an empty string.
                    if (Gtmp < 1024) {
                        bi = new BigDecimal(String.valueOf(Gtmp));
                        num = "" + bi.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "GB";
                    }
                }
            }
        }

        return num;
    }

    /**
     * 適切な動画再生時間の表示を行う．
     * @param millitime 再生時間(ミリ秒)
     * @return String型に変換された時分秒の文字列
     */
    String changeTime(long millitime) {
        String hour;
        String min;
        String sec;

        // Integer division drops the sub-second part. For example, 3725999 ms gives secTime 3725,
        // then h 1, m 2 and s 5, which prints "01:02:05". Hours of 100 or more print with three
        // digits.
        long secTime = millitime / 1000;

        long h = secTime / 3600;
        if (h < 10) {
            hour = "0" + h;
        } else {
            hour = "" + h;
        }

        long m = secTime % 3600 / 60;
        if (m < 10) {
            min = "0" + m;
        } else {
            min = "" + m;
        }

        long s = secTime % 60;
        if (s < 10) {
            sec = "0" + s;
        } else {
            sec = "" + s;
        }

        return hour + ":" + min + ":" + sec;
    }

    /**
     * 静的メソッド, DrawableフォルダからBitmapイメージを取り出すためのメソッド
     * @param context コンテキスト
     * @param name アイコンの名前
     * @return 処理が正常に行われていたらアイコンのBitmapイメージを返す．
     * できなかったらnullを返すので注意！
     */
    private static Bitmap readBitmap(Context context, String name) {
        Bitmap bitmap = null;
        try {
            // getIdentifier looks the name up among this package's drawables and returns 0 when
            // there is none. Any exception here leaves bitmap null.
            int resID = context.getResources().getIdentifier(name,
                    "drawable", context.getPackageName());
            bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
        } catch (Exception e) {
            // 返ってきた資源が不明の場合
        }
        return bitmap;
    }
}
