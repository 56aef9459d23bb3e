/*
 * Carries one video's title, path, size, duration, resolution and codec names as plain strings,
 * Serializable so it can be written with Java object serialization.
 */
package your.jun.FrameGrabber;

import java.io.Serializable;

/**
 * 動画情報の受け渡しを補完するためのクラス.
 */
class TransferMovieInfo implements Serializable {
    public String text;				//動画のタイトル
    public String path = "";		//動画ファイルのパス
    public String size;				//動画ファイルのサイズ
    public String duration;			//動画ファイルの再生時間
    public String resolution = "";	//動画ファイルの解像度
    public String videoType = "";	//動画ファイルのビデオコーデック
    public String audioType = "";	//動画ファイルのオーディオコーデック

    /** コンストラクタ */
    public TransferMovieInfo(String title,String path,String size,String duration,String resolution,String videoType,String audioType) {
        // The title argument is stored in text, and every argument is kept as given, including
        // null.
        this.text = title;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.resolution = resolution;
        this.videoType = videoType;
        this.audioType = audioType;
    }
}
