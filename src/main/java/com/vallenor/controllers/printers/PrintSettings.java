/*
 * Keeps one process-wide set of chosen print job settings. updateSettings turns a list of
 * CapabilityBase selections into capability JSON through CapaFormatter and stores it in a fresh
 * GCPCapabilities, which getSettings returns until the next update.
 */
package com.vallenor.controllers.printers;

import com.vallenor.models.gcp.CapaFormatter;
import com.vallenor.models.gcp.CapabilityBase;
import com.vallenor.models.gcp.GCPCapabilities;

import java.util.ArrayList;

public class PrintSettings
{
    /**
     * Null until updateSettings is first called.
     */
    private GCPCapabilities mSettings = null;
    
    private static PrintSettings singleton = null;
    
    private PrintSettings()
    {
        
    }
    
    public static PrintSettings getInstance()
    {
        if (null == singleton)
        {
            singleton = new PrintSettings();
        }        
        
        return singleton;
    }
   
    public void updateSettings(ArrayList<CapabilityBase> settings)
    {
        // Each update replaces the previous settings object rather than merging into it.
        mSettings = new GCPCapabilities();
        mSettings.setData(CapaFormatter.format(settings));
    }
    
    public GCPCapabilities getSettings()
    {
        return mSettings;
    }
}
