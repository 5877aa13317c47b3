/*
 * Filters directory listings for the local document browser. Hidden or unreadable entries are
 * rejected and readable directories are accepted. A file is accepted only when its suffix after
 * the last dot, compared case-insensitively, is one of a fixed set of PDF, image, text, Office and
 * HTML extensions.
 */
package com.vallenor.controllers.documents.local;

import java.io.File;
import java.io.FileFilter;

public final class LocalDocsAcceptTypes implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        boolean accept = false;
        
        if (pathname.isHidden() || !pathname.canRead()) {
            accept = false;
        } else if (pathname.isDirectory()) {
            accept = true;
        } else {
            String fileName = pathname.getName();
            String fileSuffix;
            try {
                // lastIndexOf returns -1 when there is no dot, so the whole name becomes the
                // suffix: "Report.PDF" gives "PDF" and is accepted, while a name that is exactly
                // "pdf" is accepted too.
                fileSuffix = fileName.substring(fileName.lastIndexOf('.')+1);
            } catch (Exception e) {
                return accept;
            }
            if (fileSuffix.equalsIgnoreCase("pdf") || 
                    fileSuffix.equalsIgnoreCase("jpeg") ||
                    fileSuffix.equalsIgnoreCase("jpg")||
                    fileSuffix.equalsIgnoreCase("png") || 
                    fileSuffix.equalsIgnoreCase("txt") ||
                    fileSuffix.equalsIgnoreCase("doc") ||
                    fileSuffix.equalsIgnoreCase("docx") ||
                    fileSuffix.equalsIgnoreCase("xls") ||
                    fileSuffix.equalsIgnoreCase("xlsx") ||
                    fileSuffix.equalsIgnoreCase("htm") ||
                    fileSuffix.equalsIgnoreCase("html") ||
                    fileSuffix.equalsIgnoreCase("ppt") ||
                    fileSuffix.equalsIgnoreCase("pptx")) {
                accept = true;
            } else {
                accept = false;
            }
        }
        return accept;
    }
}
