/*
 * Tags which source a listed entry came from; the Dropbox and Evernote providers stamp
 * DROPBOX_FILE and EVERNOTE_FILE.
 */
package com.vallenor.controllers.documents;

public enum GLOBALFILETYPE {
    LOCAL_FILE,WRITELY_FILE,WISE_FILE,DROPBOX_FILE,EVERNOTE_FILE,WEBPAGE_FILE;
}
