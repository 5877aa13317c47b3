/*
 * Copies a Dropbox file to a local path by streaming it from the shared DropboxAPI in 1 KB chunks
 * and logging each chunk's size. Errors propagate as exceptions, so the method either returns true
 * or throws.
 */
package com.vallenor.controllers.documents.dropbox;

import com.dropbox.client.DropboxAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Download {
	public static Boolean work(String srcPath, String dstPath) throws Exception {
		DropboxAPI.FileDownload fileDownload = APIManager.getInstance().getFileStream(
				"dropbox", srcPath, null);
		InputStream is = fileDownload.is;
		File fileOut = new File(dstPath);
		if (fileOut.exists()) {
			fileOut.delete();
		}
		FileOutputStream out = new FileOutputStream(fileOut);
		byte[] bytes = new byte[1024];
		int c;
		try {
			for (;;) {
				// read returns -1 only at end of stream, which ends the loop.
				c = is.read(bytes);
				if (c == -1)
					break;
				System.out.println("download bytes:" + c);
				out.write(bytes, 0, c);
			}
		} finally {
			// Both streams are closed even when a read or write throws; the exception still
			// reaches the caller.
			is.close();
			out.close();
		}
		return true;

	}

}
