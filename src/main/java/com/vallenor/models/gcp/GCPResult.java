/*
 * Carries one service reply: a success flag plus a printer list or a capabilities object,
 * depending on the request. PrinterManager reads the list after listing and the capabilities after
 * a capability query.
 */
package com.vallenor.models.gcp;

import java.util.ArrayList;

import org.json.JSONObject;

public class GCPResult {
    /**
     * Defaults to false, so a result never marked successful counts as failed.
     */
    boolean bSuccess;
    int reserved;
    JSONObject capabilities;
    int resultType;
    ArrayList<Object> lists;
    
    
    public JSONObject getCapabilities() {
        return capabilities;
    }
    public void setCapabilities(JSONObject capabilities) {
        this.capabilities = capabilities;
    }
    public boolean isSuccess() {
        return bSuccess;
    }
    public void setSuccess(boolean bSuccess) {
        this.bSuccess = bSuccess;
    }
    public int getResultType() {
        return resultType;
    }
    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
    public ArrayList<Object> getLists() {
        return lists;
    }
    public void setLists(ArrayList<Object> lists) {
        this.lists = lists;
    }
}
