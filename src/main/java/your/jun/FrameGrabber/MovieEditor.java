/*
 * Groups helpers for a video file and for byte counts. FrameGrab decodes one frame at a
 * microsecond position with MediaMetadataRetriever and compresses it to a PNG, WEBP or JPEG file.
 * getFileSize and copyFile measure and duplicate files, and changeByte turns a byte count into a
 * per-second rate string. The methods share no state and can be called in any order. FrameGrab and
 * copyFile report success as 0 and handled failures as 1.
 */
package your.jun.FrameGrabber;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

/**
 * 動画の編集を行う際に必要なモジュール群．
 */
public class MovieEditor {

    /**
     * 動画のフレーム取得をする．
     * 指定した時間のフレームを静止画ファイルに保存する．
     * @param input_Movie 入力動画ファイルのパス
     * @param output 出力先(= 「出力先ファイルパス」+「最終出力ファイル名」+「フレーム位置」+「拡張子」)
     * @param time フレーム位置(単位はマイクロ秒)
     * @param pictype 拡張子(JPEG,PNG,WEBP)
     * @param mode 取得位置．0なら最も近いキーフレームから，1なら正確にtimeからフレーム取得を行う
     * @return 正常に処理が終了したら0を，そうでないなら1を返す．
     */
    int FrameGrab(String input_Movie, String output, long time, String pictype, int mode) {

        System.out.println("long:" + time);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // setDataSource sits outside any try, so an exception it throws for a bad path reaches the
        // caller instead of becoming a return of 1.
        retriever.setDataSource(input_Movie);
        Bitmap bmp;
        // Mode 1 uses OPTION_CLOSEST, which decodes the frame nearest to time even if it is not a
        // key frame. Mode 0 uses OPTION_CLOSEST_SYNC, which takes the nearest sync frame and is
        // usually faster but less exact.
        if (mode == 1) {
            try {
                bmp = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
            } catch (Exception e) {
                return 1;
            }
        } else if (mode == 0) {
            try {
                bmp = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception e) {
                return 1;
            }
        } else {
            return 1;
        }

        // out stays null unless pictype matches one of the three uppercase names exactly, and the
        // null check below relies on that. For example, "png" in lower case writes nothing and
        // returns 1.
        FileOutputStream out = null;
        try {
            if (pictype.equals("PNG")) {
                out = new FileOutputStream(output);
                // Quality 100 is passed to each format, and PNG ignores it because it is lossless.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } else if (pictype.equals("WEBP")) {
                out = new FileOutputStream(output);
                bmp.compress(Bitmap.CompressFormat.WEBP, 100, out);
                out.flush();
            } else if (pictype.equals("JPEG")) {
                out = new FileOutputStream(output);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
            // 未対応の形式
            if (out == null) {
                return 1;
            }
        } catch (Exception e) {
            // Any failure while opening the file or compressing returns 1, and the finally block
            // still closes the stream and releases the retriever.
            return 1;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                retriever.release();
            } catch (IOException e) {
                // If close or release fails after a successful write, the result is still 1,
                // because a return in finally replaces the earlier outcome.
                return 1;
            }
        }

        return 0;
    }

    /**
     * ファイルサイズを求める.
     * @param path ファイル名
     * @return ファイルサイズ
     */
    long getFileSize(String path) {
        long filesize;
        File file = new File(path);
        // File.length gives the size in bytes and gives 0 when the path does not exist, so a
        // missing file and an empty file look the same.
        filesize = file.length();
        return filesize;
    }

    /**
     * ファイルコピー．
     * 処理としては大まかに以下のとおり．
	 * 指定したファイルを読み込み，それを出力ファイルにコピーし，書き出すことで実現する．
	 * @param srcFilePath 元ファイルのパス
	 * @param dstFilePath 新しいファイルのコピーパス
     * @return 正常に動いたら0を，そうでないなら1を返す．
     */
    int copyFile(String srcFilePath, String dstFilePath) {
        // The method returns 0 on success and 1 if either file cannot be opened or a read or write
        // fails. Streams are closed on every path.
        int result = 0;
        File srcFile = new File(srcFilePath);
        File dstFile = new File(dstFilePath);
        // FileOutputStream creates the destination or truncates an existing one before the first
        // byte is copied.
        try (InputStream input = new FileInputStream(srcFile);
             OutputStream output = new FileOutputStream(dstFile)) {
            // Copies in 4096-byte chunks. Each write covers only the n bytes just read, so a
            // 10000-byte file goes out as 4096, 4096 and 1808 bytes.
            int DEFAULT_BUFFER_SIZE = 1024 * 4;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int n = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
        } catch (FileNotFoundException e) {
            result = 1;
            e.printStackTrace();
        } catch (IOException e) {
            result = 1;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 適切な転送レートの表示を行う．
     * 具体的には数字をB/secからMB/sec,GB/secなどに変換する．
     * @param bytes バイト数
     * @return String型に変換されたB/secの文字列
     */
    String changeByte(long bytes) {
        double Ktmp = 0;
        double Mtmp = 0;
        double Gtmp = 0;
        BigDecimal bi;
        String num = "";

        // Picks the first unit whose value stays under the limit. For example, 1536 gives Ktmp 1.5
        // and the result "1.5KB/sec".
        if (bytes < 1024) {
            num = "" + bytes + "B/sec";
        } else {
            Ktmp = (double) bytes / 1024.0;
            if (Ktmp < 1024) {
                // Building the BigDecimal from the decimal string rounds the printed value rather
                // than its binary double form. setScale(1, HALF_UP) keeps one decimal place, so 2
                // MB prints as "2.0MB/sec".
                bi = new BigDecimal(String.valueOf(Ktmp));
                num = "" + bi.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "KB/sec";
            } else {
                Mtmp = (double) bytes / 1048576.0;
                if (Mtmp < 1000) {
                    bi = new BigDecimal(String.valueOf(Mtmp));
                    num = "" + bi.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB/sec";
                } else {
                    Gtmp = (double) bytes / 1073741824.0;
                    // At 1024 GB or more no branch matches, and the method returns an empty
                    // string.
                    if (Gtmp < 1024) {
                        bi = new BigDecimal(String.valueOf(Gtmp));
                        num = "" + bi.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + "GB/sec";
                    }
                }
            }
        }
        return num;
    }
}
