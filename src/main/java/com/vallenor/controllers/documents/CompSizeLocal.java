/*
 * Orders local files by byte length, shortest first, reducing the long difference to -1, 0 or 1.
 */
package com.vallenor.controllers.documents;

import java.io.File;

public class CompSizeLocal implements IDocsSorter<File> {
    @Override
    public int compare(File object1, File object2) {
        long result = (object1.length() - object2.length());
        return result == 0 ? 0 : result > 0 ? 1 : -1;
    }
}
