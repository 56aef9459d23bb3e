package your.jun.FrameGrabber;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

/**
 * Base of the file list dialogs: holds the listed files and the listener, and reacts to a tapped
 * row. A tapped folder opens that folder's own list; a tapped file goes to the listener.
 */
public abstract class FileListDialog implements DialogInterface.OnClickListener {

	/** 選択されたときに通知を受けるリスナー */
	public interface onFileListDialogListener {
		void onClickFileList(File file);
	}

	protected Context _parent;
	protected File[] _dialog_file_list;
	/**
	 * Stays -1 until a row is tapped, and keeps the tapped index even when it is past the end of
	 * the list.
	 */
	protected int _select_count = -1;
	protected onFileListDialogListener _listener;

	public FileListDialog(Context parent) {
		_parent = parent;
	}

	/** dir の一覧を index を題にして表示する */
	public abstract void show(String dir, String index);

	public void setOnFileListDialogListener(onFileListDialogListener listener) {
		_listener = listener;
	}

	/** 一覧のどれもフォルダ自体を選ばせない: タップされたフォルダは開く */
	public boolean isDirectorySelect() {
		return false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		_select_count = which;
		// A tap before a list is set, or past its end, is dropped.
		if (_dialog_file_list == null || which >= _dialog_file_list.length) {
			return;
		}
		File file = _dialog_file_list[which];
		if (file.isDirectory() && !isDirectorySelect()) {
			// The folder's path doubles as the title of the list it opens.
			show(file.getAbsolutePath(), file.getPath());
		} else if (_listener != null) {
			_listener.onClickFileList(file);
		}
	}
}
