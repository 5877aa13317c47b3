/*
 * Lazily created singleton for a scratch folder under external storage; clearAllFiles deletes the
 * folder's direct entries.
 */
package com.vallenor.controllers.jobs;

import android.os.Environment;

import com.vallenor.util.DPLog;

import java.io.File;

public class TempDir {
	private static String TEMPDIR = "KODAKDPTEMPDIR";
	public static String TAG = TempDir.class.getSimpleName();
	
	private static TempDir mTempDir;
	private File mDir;
	private TempDir() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+TEMPDIR;
		mDir = new File(path);
		// mkdir also returns false when the folder already exists, so the failure message appears
		// on every reuse.
		if (mDir.mkdir()) {
			DPLog.i(TAG, "make dir success:" + mDir.getAbsolutePath());
		} else{
			DPLog.i(TAG, "make dir failed");
		}
	}
	
	public static TempDir getInstance() {
		if (mTempDir == null) {
			mTempDir = new TempDir();
		}
		return mTempDir;
	}
	
	public String getDirFullPath() {
		return mDir.getAbsolutePath();
	}
	
	public void clearAllFiles() {
		try {
			// A null listing or a failed delete is caught and printed; a non-empty subfolder is
			// not removed by File.delete.
			File[] files = mDir.listFiles();
			for (File file : files) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
