/*
 * Lists one local directory for a document receiver. Entries pass the accept-types filter and then
 * an optional name filter, are split into folders and files, and are sorted with the given sorter.
 * Each is wrapped as a LOCAL_FILE GCPFile, and the parent folder is added as a navigation entry.
 * The isReceving flag stops a second call from running while a listing is in progress.
 */
package com.vallenor.controllers.documents.local;

import com.vallenor.controllers.documents.CompSizeLocal;
import com.vallenor.controllers.documents.GCPFile;
import com.vallenor.controllers.documents.GLOBALFILETYPE;
import com.vallenor.controllers.documents.IDocsFilter;
import com.vallenor.controllers.documents.IDocsProvider;
import com.vallenor.controllers.documents.IDocsReceiver;
import com.vallenor.controllers.documents.IDocsSorter;
import com.vallenor.util.ERRORS;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class LocalDocsProvider implements IDocsProvider {

    private FileFilter mFilter = new LocalDocsAcceptTypes();
    /**
     * Set once the target is confirmed as a directory, and cleared after sorting or on an
     * exception; while it is set, getDocs returns at once with no callback.
     */
    private boolean isReceving = false;

    @Override
    public void getDocs(Object filePath, IDocsFilter fileFilter, IDocsSorter fileSorter, IDocsReceiver fileReceiver) {
        if (isReceving) {
            return;
        }
        if (filePath == null) {
            if (fileReceiver != null) {
                fileReceiver.onReceiveFailed(ERRORS.MSG_ERROR_UNKOWN_ERROR);
            }
            return;
        }
        // filePath must be a GCPFile; any other type throws ClassCastException here, outside the
        // try, so the exception reaches the caller.
        GCPFile targetDir = (GCPFile) filePath;
        File aDirectory = new File(targetDir.getFilePath());
        // A path that is not a directory returns silently, with no receiver callback and without
        // setting the flag.
        if (!aDirectory.isDirectory()) {
            return;
        } else {
            isReceving = true;
        }
        if (fileReceiver != null) {
            // onReceiveEnd is sent before listing starts; onReceive or onReceiveFailed follows
            // later in this same call.
            fileReceiver.onReceiveEnd();
        }
        ArrayList<File> docFiles = new ArrayList<File>();
        ArrayList<File> dirs = new ArrayList<File>();

        try {
            // listFiles returns null on an I/O error; the loop then throws, and the catch reports
            // failure.
            File[] files = aDirectory.listFiles(mFilter);
            for (File file : files) {
                if (fileFilter != null) {
                    // The name filter sees only the entry name, not its path.
                    if (!fileFilter.accept(file.getName())) {
                        continue;
                    }
                }
                if (file.isDirectory()) {
                    dirs.add(file);
                } else {
                    docFiles.add(file);
                }
            }

            // With a CompSizeLocal sorter, folders keep their listing order and only files are
            // sorted.
            if (!(fileSorter instanceof CompSizeLocal)) {
                Collections.sort(dirs, fileSorter);
            }
            Collections.sort(docFiles, fileSorter);
            // Cleared before the conversion below; if that conversion throws, the catch clears the
            // flag again.
            isReceving = false;

            ArrayList<GCPFile> gcpDirs = new ArrayList<GCPFile>();
            ArrayList<GCPFile> gcpFiles = new ArrayList<GCPFile>();
            GCPFile gcpParent = new GCPFile();
            for (File file : dirs) {
                GCPFile gcpDir = new GCPFile();
                gcpDir.setGlobelType(GLOBALFILETYPE.LOCAL_FILE);
                gcpDir.setFileTitle(file.getName());
                gcpDir.setFilePath(file.getAbsolutePath());
                gcpDir.setFileType(TypeToMineType.FOLDER);
                gcpDirs.add(gcpDir);
            }
            for (File file : docFiles) {
                GCPFile gcpFile = new GCPFile();
                gcpFile.setGlobelType(GLOBALFILETYPE.LOCAL_FILE);
                gcpFile.setFileTitle(file.getName());
                gcpFile.setFilePath(file.getAbsolutePath());
                // The MIME type is null for any suffix that TypeToMineType does not map.
                gcpFile.setFileType(TypeToMineType.getMineType(file.getPath()));
                gcpFiles.add(gcpFile);
            }

            // getParentFile is null only at a filesystem root; the ROOT_FOLDER entry, path "/",
            // then stands in as the parent.
            File parent = aDirectory.getParentFile();
            if (parent == null) {
                gcpParent = LocalFile.ROOT_FOLDER();
            } else {
                gcpParent.setFilePath(parent.getAbsolutePath());
                gcpParent.setFileTitle(parent.getName());
            }
            gcpParent.setGlobelType(GLOBALFILETYPE.LOCAL_FILE);
            gcpParent.setFileType(TypeToMineType.FOLDER);

            // call back with data
            if (fileReceiver != null) {
                fileReceiver.onReceive(gcpDirs, gcpFiles, gcpParent);
            }
        } catch (Exception e) {
            // Reset so that a failed listing does not block every later call.
            isReceving = false;
            if (fileReceiver != null) {
                fileReceiver.onReceiveFailed(ERRORS.MSG_ERROR_UNKOWN_ERROR);
            }
        }
    }
}
