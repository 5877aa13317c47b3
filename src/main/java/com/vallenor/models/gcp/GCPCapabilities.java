/*
 * Wraps a printer's capability JSON. getAllItems reparses it through CapaFormatter on each call,
 * so every call returns a new list built from the stored JSON.
 */
package com.vallenor.models.gcp;

import com.vallenor.util.DPLog;

import java.util.ArrayList;

import org.json.JSONObject;

//Printer Capabilities
public class GCPCapabilities
{
    private static final String TAG = GCPCapabilities.class.getSimpleName();
    
    /**
     * Starts as an empty object so toString and getAllItems have data before setData.
     */
    private JSONObject mCaps = new JSONObject();
    
    public void setData(JSONObject data)
    {
        mCaps = data;  
        DPLog.i(TAG, "caps size:" + mCaps.length());
    }
    
    public ArrayList<CapabilityBase> getAllItems()
    {
        return CapaFormatter.format(mCaps);
    }
    
    public String toString()
    {
        return mCaps.toString();
    }
    
    public JSONObject getData()
    {
        return mCaps;
    }
}
