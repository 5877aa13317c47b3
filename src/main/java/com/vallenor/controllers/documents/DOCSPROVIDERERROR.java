/*
 * Two error kinds for document providers: an invalid file path and a file permission error.
 */
package com.vallenor.controllers.documents;

public enum DOCSPROVIDERERROR {
    INVALIDFILEPATH,
    FILEPREMISSIONERROR;
}
