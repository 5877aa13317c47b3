package com.vallenor.controllers.printers;

import java.util.ArrayList;

//when ListPrinters ,the callback invoke
public interface IListPrintersObserver
{
    //callback when begin list printers
    public void onListingBegin();
    //callback when list printers failed
    public void onListingFailed(int errorCode);
    //callback when list printers success, ArrayList<GCPPrinter>
    public void onListingFinish(ArrayList<?> sources);
}
