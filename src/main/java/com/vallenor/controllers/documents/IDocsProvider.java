/*
 * Lists the children of a parent folder object and reports them, or a failure, to the given
 * receiver.
 */
package com.vallenor.controllers.documents;

public interface IDocsProvider {
    void getDocs(Object parent, IDocsFilter filter, IDocsSorter sorter, IDocsReceiver receiver);
}
