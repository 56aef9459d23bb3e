/*
 * Lists one directory in a dialog titled with the given text, showing its subdirectories and its
 * files whose text after the last dot is exactly "m4a" or "aac". Kept files go into
 * _dialog_file_list in the same order as the displayed names, so the inherited click handler can
 * map a tapped position back to its File. Any exception while listing or building the dialog
 * reports null to the listener instead of showing anything.
 */
package your.jun.FrameGrabber;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class FileListDialogAudio extends FileListDialog{
	
	//使用するコンストラクタ
	public FileListDialogAudio(Context parent) {
		super(parent);
	}
	public void show(String dir, String index) {
		try {
			File file = new File(dir);
			// listFiles() returns null for an unreadable or missing dir; the loop then throws and
			// the catch below tells the listener that nothing was selected.
			File[] tmp = file.listFiles();
			ArrayList<File> dialog_file_list_List = new ArrayList<File>();
			for(File f : tmp) {
				// The suffix test in the else branch is case-sensitive, so "song.M4A" is left out.
				if(f.isDirectory()) {
					dialog_file_list_List.add(f);
				} else if(Suffix.getSuffix(f.getName()).equals("m4a") || Suffix.getSuffix(f.getName()).equals("aac")) {
					dialog_file_list_List.add(f);
				}
			}
			_dialog_file_list = new File[dialog_file_list_List.size()];
			for(int i = 0; i < dialog_file_list_List.size(); i++) {
				_dialog_file_list[i] = dialog_file_list_List.get(i);
				
			}
			if (_dialog_file_list == null) {
				// ファイルリストがないとき何も選択されない
				if (_listener != null)
					_listener.onClickFileList(null);
			}
			else {
				// ファイルダイアログを表示
				ArrayList<String> name_list = new ArrayList<String>();
				for (File f : _dialog_file_list)
					if (f.isDirectory()) {
						// A trailing "/" marks directories in the list, while the File kept at the
						// same index stays unchanged.
						name_list.add(f.getName() + "/");
					}
					else {
						name_list.add(f.getName());
					}
				String[] name_list_string = new String[name_list.size()];
				name_list_string = name_list.toArray(name_list_string);
				AlertDialog.Builder builder = new AlertDialog.Builder(_parent).
					setTitle(index).
					setItems(name_list_string, this);
				builder.show();
			}
		}
		catch (Exception e) {
			// パーミッションがないとき何も選択されない
			if (_listener != null)
				_listener.onClickFileList(null);
		}
	}
}
