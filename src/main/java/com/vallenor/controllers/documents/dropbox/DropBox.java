/*
 * Builds the Dropbox root entry: a folder titled "/" whose path is the empty string.
 */
package com.vallenor.controllers.documents.dropbox;

import com.vallenor.controllers.documents.GCPFile;

public class DropBox {
    private static final String ROOT_FOLDER = "";
    public static final String ROOT_TITLE = "/";
    public static final String SRC = "dropbox";

    public static GCPFile ROOT_FOLDER() {
        GCPFile gcpFile = new GCPFile();
        gcpFile.setFileType("folder");
        gcpFile.setFileTitle(ROOT_TITLE);
        gcpFile.setFilePath(ROOT_FOLDER);
        // Making the root its own parent leaves no entry above it.
        gcpFile.setParent(gcpFile);
        return gcpFile;
    }

}
