/*
 * Builds the parent entry used at a filesystem root: path "/", titled "..".
 */
package com.vallenor.controllers.documents.local;

import com.vallenor.controllers.documents.GCPFile;

public class LocalFile {
	public static  GCPFile ROOT_FOLDER() {
		 GCPFile root = new GCPFile();
		 root.setFilePath("/");
		 root.setFileTitle("..");
		 return root;
	}
}
