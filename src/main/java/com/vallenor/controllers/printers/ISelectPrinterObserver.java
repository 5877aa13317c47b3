package com.vallenor.controllers.printers;

import com.vallenor.models.gcp.GCPPrinter;

//when selectPrinter ,the callback invoke
public interface ISelectPrinterObserver
{
    //callback when printer selected
    public void select(GCPPrinter printer);
}
