/*
 * Locates the app's database file and a same-named backup file in a given folder, and copies one
 * file onto another through NIO channels. The same copy routine serves both directions: backup
 * (database to folder) and restore (file to database).
 */
package com.telmelio.honeycombtimer.provider;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DataCenter {

	/**
	 * The app's database file, where MyDataBaseAdapter opens it.
	 */
	public static File getDBInData(Context context) {
		return context.getDatabasePath("HoneycombTimer.db");
	}

	/**
	 * Creates the folder with mkdir if it is not a directory; this makes only one level, and any
	 * error is just printed. The file path is returned either way, e.g. /x/HoneycombTimer gives
	 * /x/HoneycombTimer/HoneycombTimer.db.
	 */
	public static File getDBfileInSd(String path) {
		File dirMake = new File(path);
		try {
			if (!dirMake.isDirectory()) {
				dirMake.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new File(path + "/HoneycombTimer.db");
	}

	/**
	 * Overwrites toFile with the full contents of fromFile. Returns false if either stream fails
	 * to open or the transfer throws an IOException.
	 */
	public static boolean dataBackAndRestore(File fromFile, File toFile) {
		boolean status = true;
		FileChannel src = null;
		FileChannel dst = null;
		try {
			String currentDBPath = fromFile.toString();
			String backupDBPath = toFile.toString();
			src = new FileInputStream(currentDBPath).getChannel();
			dst = new FileOutputStream(backupDBPath).getChannel();
			// Copies the whole source, from position 0 up to its current size, in a single call.
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
		} catch (FileNotFoundException e) {
			status = false;
			e.printStackTrace();
		} catch (IOException e) {
			status = false;
			e.printStackTrace();
		} finally {
			// After a failure, whichever channel was opened is closed here.
			try {
				if (src != null)
					src.close();
				if (dst != null)
					dst.close();
			} catch (IOException e) {
			}
		}
		return status;
	}
}
