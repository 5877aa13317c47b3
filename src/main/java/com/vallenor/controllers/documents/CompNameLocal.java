/*
 * Orders local files by name alone, ignoring case, so a.txt precedes B.pdf.
 */
package com.vallenor.controllers.documents;

import java.io.File;

public class CompNameLocal implements IDocsSorter<File> {
    @Override
    public int compare(File object1, File object2) {
        return object1.getName().compareToIgnoreCase(object2.getName());
    }
}
