/*
 * Orders local files by last-modified time, oldest first; the long difference is reduced to -1, 0
 * or 1 because casting it to int could flip its sign.
 */
package com.vallenor.controllers.documents;

import java.io.File;

public class CompTimeLocal implements IDocsSorter<File> {
    @Override
    public int compare(File object1, File object2) {
        long result = (object1.lastModified() - object2.lastModified());
        return result == 0 ? 0 : result > 0 ? 1 : -1;
    }
}
