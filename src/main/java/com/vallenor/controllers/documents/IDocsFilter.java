/*
 * Per-path test a provider may use to decide whether an entry belongs in a listing.
 */
package com.vallenor.controllers.documents;

public interface IDocsFilter {
    boolean accept(String pathname);
}
