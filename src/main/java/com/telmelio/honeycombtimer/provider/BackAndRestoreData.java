/*
 * Lets the user back up the app's database to a folder on external storage, or restore it from a
 * chosen file, using dialogs and the file helpers in DataCenter. backupAndRestoreData inflates the
 * shared layout, fills the path field and wires the browse button to a folder picker. On OK,
 * backup goes to dataBackup, while restore checks that the file exists and then asks for
 * confirmation in determineWhetherRestoreData before dataRecovery copies the file over the
 * database. The view fields are assigned only in backupAndRestoreData, so any method that reads
 * editPath or checkBoxSend needs that call to have run first.
 */
package com.telmelio.honeycombtimer.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.honeycombtimer.R;
import com.telmelio.honeycombtimer.activity.HoneycombTimerPreferences;
import com.telmelio.honeycombtimer.dialog.FolderPickerDialog;
import com.telmelio.honeycombtimer.publicfunction.TimeFormatter;

import java.io.File;
import java.util.Calendar;

public class BackAndRestoreData {

	private Context context;
	private SharedPreferences saveData;
	private FolderPickerDialog mFolderDialog;

	private Button btnBrowse;

	private EditText editPath;
	private CheckBox checkBoxSend;
	private TextView description;

	/**
	 * Updated when the picker returns a path, but the OK handlers read the text of editPath
	 * instead, so a path typed by hand is what actually gets used.
	 */
	public String backupPath;
	public String restorePath;

	public BackAndRestoreData(Context context, SharedPreferences saveData) {
		this.context = context;
		this.saveData = saveData;
	}

	/**
	 * method picks the mode (0 backup, 1 restore); any other value inflates the layout but shows
	 * no dialog. msg becomes the description text in either mode.
	 */
	public void backupAndRestoreData(int method, String msg, boolean showSend) {

		LayoutInflater factory = LayoutInflater.from(context);
		final View backupAndRestore = factory.inflate(
				R.layout.backandrestore, null);
		btnBrowse = (Button) backupAndRestore.findViewById(R.id.brower);
		editPath = (EditText) backupAndRestore.findViewById(R.id.path);
		checkBoxSend = (CheckBox) backupAndRestore
				.findViewById(R.id.data_output_mail);
		description = (TextView) backupAndRestore
				.findViewById(R.id.description);
		description.setText(msg);

		// For example, with an external storage root of /storage/emulated/0 this becomes
		// /storage/emulated/0/HoneycombTimer.
		String defaultBackupPath = Environment.getExternalStorageDirectory()
				.toString() + "/HoneycombTimer";

		// 0 = backup, 1 = restore
		switch (method) {
		case 0:
			// The saved export-path preference wins, and the default folder is used only when no
			// value is stored.
			editPath.setText(saveData.getString(
					HoneycombTimerPreferences.Log_Export_Path,
					defaultBackupPath));
			backupPath = editPath.getText().toString();
			btnBrowse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The folder picker opens only while the external storage root is readable;
					// otherwise a toast explains why.
					if (!Environment.getExternalStorageDirectory().canRead()) {
						Toast.makeText(
								context,
								context.getString(R.string.no_sdcard),
								Toast.LENGTH_LONG).show();
					} else {
						mFolderDialog = new FolderPickerDialog(context,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										backupPath = mFolderDialog.getPath();
										Toast.makeText(context,
												mFolderDialog.getPath(),
												Toast.LENGTH_LONG).show();
										editPath.setText(backupPath);
									}

								}, 0);
						mFolderDialog.show();
					}
				}
			});
			new AlertDialog.Builder(context)
					.setTitle(R.string.timer_data_backup)
					.setView(backupAndRestore)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Uses the field's current text, so the folder can come from
									// the picker, the preference or the user's typing.
									dataBackup(editPath.getText().toString());
								}
							}).show();
			break;

		case 1:
			// The mail option applies only to backups, so it is hidden in restore mode.
			checkBoxSend.setVisibility(View.GONE);
			// Appends the same file name that getDBfileInSd writes, so the latest backup in the
			// export folder is preselected.
			restorePath = saveData.getString(
					HoneycombTimerPreferences.Log_Export_Path,
					defaultBackupPath) + "/HoneycombTimer.db";
			File defaultOldFileFolder = new File(restorePath);
			if (defaultOldFileFolder.exists()) {
				editPath.setText(restorePath);
			} else {
				// When no backup is found, the field shows a message instead of a path; pressing
				// OK then fails the existence check and shows no_file_exist.
				editPath.setText(context.getString(R.string.no_file_select));
			}

			btnBrowse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!Environment.getExternalStorageDirectory().canRead()) {
						Toast.makeText(
								context,
								context.getString(R.string.no_sdcard),
								Toast.LENGTH_LONG).show();
					} else {
						mFolderDialog = new FolderPickerDialog(context,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										String tempPath = mFolderDialog
												.getPath();
										// A null path from the picker means nothing was chosen, so
										// the field keeps its previous value.
										if (tempPath == null) {
											Toast.makeText(
													context,
													context.getString(R.string.no_file_select),
													Toast.LENGTH_LONG).show();
										} else {
											restorePath = tempPath;
											editPath.setText(restorePath);
											Toast.makeText(context,
													restorePath,
													Toast.LENGTH_LONG).show();
										}
									}
								}, 0, true);
						mFolderDialog.show();
					}
				}
			});
			new AlertDialog.Builder(context)
					.setTitle(R.string.timer_data_recovery)
					.setView(backupAndRestore)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Restore checks the text in the field rather than
									// restorePath, so typed paths are accepted as long as the file
									// exists.
									File fileRestoreFile = new File(editPath
											.getText().toString());
									if (fileRestoreFile.exists()) {
										determineWhetherRestoreData();
									} else {
										Toast.makeText(
												context,
												context.getString(R.string.no_file_exist),
												Toast.LENGTH_LONG).show();
									}
								}
							}).show();
			break;
		}
	}

	/**
	 * Does nothing unless external storage is writable and the app database exists. If a backup is
	 * already at the target, the copy and the optional mail wait for the overwrite confirmation in
	 * sureSaveAndRecovery; otherwise they happen here. Returns true on every path, so the outcome
	 * is visible only through the toast.
	 */
	public boolean dataBackup(String path) {
		File sd = Environment.getExternalStorageDirectory();
		if (sd.canWrite()) {
			File currentDB = DataCenter.getDBInData(context);
			// This call may also create the target folder as a side effect.
			File backupDB = DataCenter.getDBfileInSd(path);
			if (currentDB.exists()) {
				if (backupDB.exists())
					sureSaveAndRecovery(
							R.string.warn,
							R.string.cover_back,
							android.R.drawable.ic_dialog_info,
							R.string.sure,
							R.string.cancel,
							currentDB, backupDB);
				else {
					if (DataCenter.dataBackAndRestore(currentDB, backupDB))
						Toast.makeText(context, R.string.success,
								Toast.LENGTH_LONG).show();
					// Reads checkBoxSend, so it relies on the dialog view built by
					// backupAndRestoreData.
					if (checkBoxSend.isChecked())
						sendDataByMail(context, backupDB);
				}
			}
		}
		return true;
	}

	/**
	 * Asks for confirmation before overwriting the database, and reads the path from editPath only
	 * when OK is pressed.
	 */
	public void determineWhetherRestoreData() {

		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.reminder))
				.setMessage(context.getString(R.string.restore_warning_info))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (dataRecovery(editPath.getText().toString()))
									Toast.makeText(context,
											R.string.success,
											Toast.LENGTH_LONG).show();
								else
									Toast.makeText(context,
											context.getString(R.string.choose_file_error),
											Toast.LENGTH_LONG).show();
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Copies the file at path over the app's database file. Any exception, as well as a failed
	 * copy, yields false.
	 */
	public boolean dataRecovery(String path) {
		boolean status = false;
		try {
			File outOldFileFolder = new File(path);
			File currentDB = DataCenter.getDBInData(context);
			if (DataCenter.dataBackAndRestore(outOldFileFolder, currentDB))
				status = true;
		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * Shows a confirmation dialog built from the given resource ids. On the positive button it
	 * copies inFile onto outFile and then mails outFile if the checkbox is ticked.
	 */
	private void sureSaveAndRecovery(Integer title, Integer msg,
			Integer icon, Integer button1, Integer button2, final File inFile,
			final File outFile) {

		AlertDialog.Builder aldBuilder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(button1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {
						if(DataCenter.dataBackAndRestore(inFile, outFile))
							Toast.makeText(context,
									R.string.success,
									Toast.LENGTH_LONG).show();

						if(checkBoxSend.isChecked())
							sendDataByMail(context, outFile);
					}
				}).setNegativeButton(button2,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {

							}
						});
		aldBuilder.show();
	}

	/**
	 * Builds an ACTION_SEND intent with subject "HoneycombTimer <versionName> <formatted now>",
	 * the file name as body text and the file as an octet-stream attachment. If the package lookup
	 * fails, the version is left empty.
	 */
	public void sendDataByMail(Context context, File file) {
		try {
	        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        
			PackageManager pm = context.getPackageManager();
			
			PackageInfo info;
			String appVersion = "";
			try {
				info = pm.getPackageInfo(context.getPackageName(), 0);
				appVersion = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				
			}
			
	        Calendar calendar = Calendar.getInstance();
	        
	        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
	        		"HoneycombTimer " + appVersion +  " "+TimeFormatter.format(true,calendar.getTime()));
	        emailIntent.putExtra(Intent.EXTRA_TEXT, file.getName());
	        
	        Uri uri = Uri.fromFile(file);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.setType("application/octet-stream");
	        
			// Throws when no activity handles ACTION_SEND; the catch below turns that, or any
			// other failure, into the unable_open_mail toast.
			context.startActivity(emailIntent);
		} catch (Exception e) {
			Toast.makeText(context,
					context.getString(R.string.unable_open_mail),Toast.LENGTH_LONG).show();

		}
	}
}
