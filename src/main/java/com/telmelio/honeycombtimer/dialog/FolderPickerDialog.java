package com.telmelio.honeycombtimer.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.honeycombtimer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses external storage. Tapping a folder opens it and ".." goes up. In folder mode the button
 * picks the folder shown; in file mode a tapped file is chosen and the button picks it. The
 * listener is called on that button, and getPath() then gives the pick, or null.
 */
public class FolderPickerDialog extends AlertDialog {
	private final boolean pickFile;
	private final File root = Environment.getExternalStorageDirectory();
	private File currentFolder = root;
	private String path;
	private TextView currentFolderText;
	private ArrayAdapter<File> entries;

	public FolderPickerDialog(Context context, DialogInterface.OnClickListener listener, int theme) {
		this(context, listener, theme, false);
	}

	public FolderPickerDialog(Context context, final DialogInterface.OnClickListener listener, int theme,
			boolean pickFile) {
		super(context, theme);
		this.pickFile = pickFile;
		View view = LayoutInflater.from(context).inflate(R.layout.folders, null);
		currentFolderText = (TextView) view.findViewById(R.id.current_folder);
		entries = new ArrayAdapter<File>(context, R.layout.folder) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.folder, parent, false);
				}
				File entry = getItem(position);
				boolean isUp = entry.equals(currentFolder.getParentFile());
				((TextView) convertView.findViewById(R.id.folder_name)).setText(isUp ? ".." : entry.getName());
				((ImageView) convertView.findViewById(R.id.folder_icon)).setImageResource(isUp
						? R.drawable.ic_launcher_folder_up_closed
						: entry.isDirectory() ? R.drawable.ic_launcher_folder_closed : R.drawable.file);
				return convertView;
			}
		};
		ListView folders = (ListView) view.findViewById(R.id.folders);
		folders.setAdapter(entries);
		folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				File entry = entries.getItem(position);
				if (entry.isDirectory()) {
					showFolder(entry);
				} else {
					path = entry.getAbsolutePath();
					currentFolderText.setText(path);
				}
			}
		});
		setTitle(pickFile ? R.string.pick_file : R.string.choose_a_folder);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(pickFile ? R.string.pick_file : R.string.pick_folder),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!FolderPickerDialog.this.pickFile) {
							path = currentFolder.getAbsolutePath();
						}
						listener.onClick(dialog, which);
					}
				});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
		showFolder(root);
	}

	private void showFolder(File folder) {
		currentFolder = folder;
		path = null;
		currentFolderText.setText(folder.getAbsolutePath());
		List<File> list = new ArrayList<File>();
		File[] children = folder.listFiles();
		if (children != null) {
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory() || pickFile) {
					list.add(child);
				}
			}
		}
		entries.clear();
		if (!folder.equals(root)) {
			entries.add(folder.getParentFile());
		}
		entries.addAll(list);
	}

	public String getPath() {
		return path;
	}
}
