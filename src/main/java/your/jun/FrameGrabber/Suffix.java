package your.jun.FrameGrabber;

public class Suffix {
	
	//ファイルの拡張子を取得する(引数はfpath:ファイルパス)
	static String getSuffix(String fpath) {
		// Returns the text after the last dot, or the whole input if there is none: "a.b.mp4"
		// gives "mp4", "video" gives "video".
		if (fpath == null) {
			return null;
		}
		int point = fpath.lastIndexOf(".");
		if (point != -1) {
			fpath = fpath.substring(point + 1);
		}			
		return fpath;
	}
	
	//パス情報のみを取得する(引数はfpath:ファイルパス)
	static String getPath(String fpath) {
		// Drops the first split element (empty for absolute paths) and the file name:
		// "/sd/v/a.mp4" gives "/sd/v".
		String[] str = fpath.split("/");
		String path = "";// フォルダのパス
		for (int i=1;i < str.length - 1 ;i++)
			path = path + "/" + str[i];
		return path;
	}
	
	//ファイル名を取得する(引数はfpath:ファイルパス)
	static String getTitle(String fpath) {
		String[] str = fpath.split("/");
		return str[str.length-1];
	}
	
	//拡張子を除いたファイル名を取得する(引数はfpath:ファイルパス)
	static String removeEx(String fpath) {
		String[] str = fpath.split("/");
		// Drops only the text from the last dot, so "clip.v2.mp4" gives "clip.v2" and ".mp4" stays.
		String filename = str[str.length-1];
		return filename.lastIndexOf(".") > 0 ? filename.substring(0, filename.lastIndexOf(".")) : filename;
	}
}
