/*
 * Saves an Evernote note as an HTML file. work looks up the note store for the current account's
 * share ID and fetches the note's ENML with the current token. It converts that with enmlToHTML
 * and writes the result over dstPath. Any exception, including one caused by a null store or a
 * null conversion result, is caught and returned as false rather than propagated.
 */
package com.vallenor.controllers.documents.evernote;

import com.evernote.edam.notestore.NoteStore;
import com.vallenor.controllers.account.EvernoteAccountManager;
import com.vallenor.util.DPLog;

import java.io.File;
import java.io.FileOutputStream;

public class Download {
	private static final String TAG = "EvernoteDownload";
	public static final String ENMLBODY = "en-note";
	public static final String HTMLBODY = "body";

	public static Boolean work(String srcPath, String dstPath){
		Boolean b = true;
		try{
		EvernoteAccountManager accountManger = new EvernoteAccountManager();
		StoresManager storesManager = StoresManager.getInstance();
		NoteStore.Client noteStore = storesManager.getNoteStore(accountManger
				.getCurrentShareID());
		// srcPath is passed as the note's GUID, which matches the paths EvernoteProvider assigns
		// to notes.
		String enmlFormat = noteStore.getNoteContent(
				accountManger.getCurrentToken(), srcPath);
		System.out.println("enmlFormat context is:" + enmlFormat);
		String htmlFormat = enmlToHTML(enmlFormat);
		System.out.println("enmlFormat context is:" + htmlFormat);
		File fileOut = new File(dstPath);
		if (fileOut.exists()) {
			fileOut.delete();
		}
		FileOutputStream out = new FileOutputStream(fileOut);
		try {
			// getBytes uses the platform default charset, so the file's encoding depends on the
			// device.
			out.write(htmlFormat.getBytes());
		} finally {
			out.close();
		}
		b = true;
		}catch(Exception e){
			e.printStackTrace();
			b = false;
		}
		return b;

	}
	
	/**
	 * Drops everything before the first "<en-note" and renames every "en-note" occurrence, tags
	 * and text alike, to "body": "<?xml?><en-note>Hi</en-note>" becomes "<body>Hi</body>". Without
	 * that tag, indexOf returns -1 and substring(-1) throws, so null is returned; a null input
	 * also yields null.
	 */
	public static String enmlToHTML(String enml){
		DPLog.i(TAG, "enml src:" + enml);
		String noENNoteTags = null;
		try{
		int iStart = enml.indexOf("<" + ENMLBODY);
		String enmlBody = enml.substring(iStart);
		noENNoteTags = enmlBody.replaceAll(ENMLBODY, "body");
		}catch(Exception e){
			e.printStackTrace();
		}
		return noENNoteTags;
	}

}
