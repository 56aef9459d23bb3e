/*
 * Lets the user pick a directory: each dialog lists only subdirectories plus a final confirm
 * entry. Tapping a subdirectory opens a new dialog for it unless isDirectorySelect() is set, and
 * tapping the confirm entry reports new File(TITLE). show and onClick share TITLE and
 * _dialog_file_list, which each call to show overwrites.
 */
package your.jun.FrameGrabber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListDialogDireOnly extends FileListDialog {
	Context context;

	public FileListDialogDireOnly(Context parent) {
		super(parent);
		context = parent;
	}

	AlertDialog al;
	/**
	 * After navigating, show receives a directory's path as its title, so confirming reports that
	 * path.
	 */
	String TITLE = "";

	public void show(String dir, String index) {
		try {
			TITLE = index;
			File tmp = new File(dir);
			// A missing or unreadable directory yields null, so files.length throws and the
			// general catch reports null, while a SecurityException is only logged.
			File[] files = tmp.listFiles();

			List<File> list = new ArrayList<File>();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					list.add(files[i]);
				}
			}
			_dialog_file_list = new File[list.size()];
			for (int i = 0; i < list.size(); i++) {
				_dialog_file_list[i] = list.get(i);
			}

			if (_dialog_file_list != null) {

				// ファイル名を取り出す（ディレクトリには / をつける）
				String[] file_list = new String[_dialog_file_list.length+1];
				int i = 0;
				for (File f : _dialog_file_list)
					if (f.isDirectory())
						file_list[i++] = f.getName() + "/";
					else
						file_list[i++] = f.getName();
				// The label sits one past the last directory: two subdirectories give items 0 and
				// 1 and the label at 2, which onClick detects as which > length-1.
				file_list[i] = context.getResources().getString(
						R.string.decide);

				// ダイアログを表示
				AlertDialog.Builder builder = new AlertDialog.Builder(_parent).setTitle(
						index).setItems(file_list, this);

				al = builder.show();
			} else {
				// ファイルリストがないとき何も選択されない
				if (_listener != null)
					_listener.onClickFileList(null);
			}
		} catch (SecurityException e) {
			// セキュリティ例外が発生したとき
			e.printStackTrace();
		} catch (Exception e) {
			// パーミッションがないとき何も選択されない
			e.printStackTrace();
			if (_listener != null)
				_listener.onClickFileList(null);
		}
	}

	// 何か押されたとき
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 選んだ件数を保存
		_select_count = which;
		if (_dialog_file_list != null)
			if (_listener != null) {
				// リスナーに通知する
				if (which <= _dialog_file_list.length-1) {
					File file = _dialog_file_list[which];
					if (file.isDirectory() && !isDirectorySelect()) {
						show(file.getAbsolutePath(), file.getPath());
					} else {
						_listener.onClickFileList(file);
					}					
				} else {
					_listener.onClickFileList(new File(TITLE));
				}
				
			}
	}
}
