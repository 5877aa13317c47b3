package com.vallenor.controllers.printers;

import com.vallenor.models.gcp.GCPCapabilities;

//when getPrinterDetails(get printer capabilities) , the callback invoke
public interface IPrinterCapabilitiesListener
{
    //callback when get printer capabilities success
    public void getCapabilitiesSuccess(GCPCapabilities capabilities);
    //callback when get printer capabilities failed
    public void getCapabilitiesFailed(int errorCode);
}
