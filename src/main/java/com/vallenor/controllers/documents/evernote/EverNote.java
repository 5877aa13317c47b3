/*
 * Builds the Evernote root entry with path and title "/" as its own parent; EvernoteProvider
 * treats path "/" as a request to list notebooks.
 */
package com.vallenor.controllers.documents.evernote;

import com.vallenor.controllers.documents.GCPFile;

public class EverNote {
	public static GCPFile ROOT_FOLDER() {
		GCPFile gcpFile = new GCPFile();
		gcpFile.setFileTitle("/");
		gcpFile.setFilePath("/");
		gcpFile.setParent(gcpFile);
		return gcpFile;
	}

}
