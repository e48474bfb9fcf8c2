/*
 * Reads, writes and checks the timestamps of small text files in the app's private storage, each
 * named by a bare file name. Read and write failures are swallowed, and a failed read gives null.
 */
package com.telmevel.frameworks.util.android;

import android.content.Context;

import com.telmevel.frameworks.util.string.StringUtilities;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small text files in the app's private storage.
 */
public class AndroidFileUtilities {

	/**
	 * @return The file's text, or null when it cannot be read
	 */
	public static String readFileData(String fileName, Context context) {
		try {
			FileInputStream in = context.openFileInput(fileName);
			String data = StringUtilities.convertInputStreamToString(in);
			in.close();
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeFileData(String fileName, String data, Context context) {
		try {
			// MODE_PRIVATE replaces any earlier contents instead of appending to them, and the
			// text is stored as UTF-8.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean dataFileExists(String fileName, Context context) {
		return context.getFileStreamPath(fileName).exists();
	}

	/**
	 * Gives 0 when the file does not exist, as File.lastModified does.
	 */
	public static long getDataFileLastModified(String fileName, Context context) {
		return context.getFileStreamPath(fileName).lastModified();
	}

	/**
	 * Marks the file as just written without changing its text, and does nothing when the file is
	 * missing.
	 */
	public static void touchDataFile(String fileName, Context context) {
		context.getFileStreamPath(fileName).setLastModified(System.currentTimeMillis());
	}
}
