/*
 * Runs printer operations under the current account token. Each method first asks the account
 * manager built in the constructor for a token, then makes a fresh GCPService request and maps the
 * outcome to observer callbacks or to a GCPPRINTERERROR value. getPrinters and getPrinterDetails
 * report only through their observer, and every observer call is guarded by a null check, so
 * passing null still runs the request. deletePrinter returns its status instead. The service calls
 * return their result directly, so each method waits for its request before returning.
 */
package com.vallenor.controllers.printers;

import com.vallenor.controllers.account.AccountFactory;
import com.vallenor.controllers.account.GCPAccountFactory;
import com.vallenor.controllers.account.IAccountManager;
import com.vallenor.models.gcp.GCPCapabilities;
import com.vallenor.models.gcp.GCPPrinter;
import com.vallenor.models.gcp.GCPResult;
import com.vallenor.models.gcp.GCPService;
import com.vallenor.util.ERRORS;
import com.vallenor.view.DocumentPrintingApp;

import java.util.ArrayList;

public class PrinterManager
{
    /**
     * Set once in the constructor; every method reads the token through it.
     */
    private IAccountManager mAccountManage = null;
    
    public PrinterManager()
    {
        DocumentPrintingApp.getContext();
        // The manager comes from the GCP factory, so tokens are those of the GCP account.
        AccountFactory gcpAccountFactory = new GCPAccountFactory();
        mAccountManage = gcpAccountFactory.createAccountManager();
    }
    
    public void getPrinters(IListPrintersObserver observer)
    {
        // A null token ends the call with a failure callback and no service request.
        String aToken = mAccountManage.getCurrentToken();
        if (aToken != null)
        {
            if (observer != null)
            {
                // onListingBegin fires only after a token is found, so the no-token path reports
                // failure with no begin callback before it.
                observer.onListingBegin();
            }
            
            GCPService service = new GCPService();        
            GCPResult result = service.listPrinters(aToken);
            if (result != null)
            {
                if (result.isSuccess())
                {
                    // A successful reply with a null list is reported as an unknown error; an
                    // empty but non-null list still goes to onListingFinish.
                    ArrayList<Object> printers = result.getLists();
                    if (printers != null)
                    {
                        if (observer != null)
                        {
                            observer.onListingFinish(printers);
                        } 
                    }
                    else
                    {
                        if (observer != null)
                        {
                            observer.onListingFailed(ERRORS.MSG_ERROR_UNKOWN_ERROR);
                        }
                    }
                }
                else
                {
                    if (observer != null)
                    {
                        // A failed reply and a null reply both send the network error code, so
                        // observers cannot tell them apart.
                        observer.onListingFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_PRITNERS);
                    } 
                }
               
            }
            else
            {
                //maybe network has been disconnected
                if (observer != null)
                {
                    observer.onListingFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_PRITNERS);
                }
            }
        }
        else
        {
            //maybe token is expired
            if (observer != null)
            {
                // A missing token also maps to the network error code.
                observer.onListingFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_PRITNERS);
            }
        }
    }
    
    public GCPPRINTERERROR deletePrinter(GCPPrinter printer)
    {
        // Starts as ACTIONISOK and is overwritten only by the failure branches below.
        GCPPRINTERERROR errCode = GCPPRINTERERROR.ACTIONISOK;
        
        String aToken = mAccountManage.getCurrentToken();
        if (aToken != null)
        {
            if (printer != null)
            {
                GCPService service = new GCPService();        
                GCPResult result = service.deletePrinter(aToken, printer.getPrinterID());
                if (result != null)
                {
                    // The service answered but refused: reported as UNKOWNERROR, while a null
                    // reply becomes TOKENORNETWORKERROR.
                    if (result.isSuccess() != true)
                    {
                        errCode = GCPPRINTERERROR.UNKOWNERROR;
                    }
                }
                else
                {
                    errCode =  GCPPRINTERERROR.TOKENORNETWORKERROR;
                }
            }
            else
            {
                errCode = GCPPRINTERERROR.PRINTERISNULL;
            }
        }
        else
        {
            errCode =  GCPPRINTERERROR.TOKENEISNULL;
        }
        
        return errCode;
    }
    
    public void getPrinterDetails(GCPPrinter printer, IPrinterCapabilitiesListener observer)
    {
        String aToken = mAccountManage.getCurrentToken();
        if (aToken != null)
        {
            if (printer != null)
            {
                GCPService service = new GCPService();        
                // Here a null reply gives the network error code and a failed reply gives the
                // unknown error code, unlike getPrinters, which sends the network code for both.
                GCPResult result = service.printerCapabilities(aToken, printer.getPrinterID());
                if (result == null)
                {
                    if (observer != null)
                    {
                        observer.getCapabilitiesFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_PRITNERS);
                    }
                }
                else if (result.isSuccess() != true)
                {
                    if (observer != null)
                    {
                        observer.getCapabilitiesFailed(ERRORS.MSG_ERROR_UNKOWN_ERROR);
                    }
                }
                else
                {
                    // new a GCPCapabilities
                    GCPCapabilities capabilities = new GCPCapabilities();
                    // Only the raw JSON is stored; parsing into CapabilityBase items waits until
                    // getAllItems is called.
                    capabilities.setData(result.getCapabilities());
                    if (observer != null)
                    {
                        observer.getCapabilitiesSuccess(capabilities);
                    }
                }
            }
            else
            {
                if (observer != null)
                {
                    // A null printer is reported with the same network error code as a missing
                    // token.
                    observer.getCapabilitiesFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_PRITNERS);
                }
            }
        }
        else
        {
            if (observer != null)
            {
                observer.getCapabilitiesFailed(ERRORS.MSG_NETWORK_ERROR_DURING_GETTING_PRITNERS);
            }
        }
    }
}
