/*
 * Callbacks for a listing: onReceive with folders, files and the parent, onReceiveFailed with a
 * reason code, and onReceiveEnd when done.
 */
package com.vallenor.controllers.documents;

import java.util.ArrayList;

public  interface IDocsReceiver {

    void onReceive(ArrayList dirs, ArrayList files, Object parent);

    void onReceiveFailed(int nReasonCode);

    void onReceiveEnd();
}
