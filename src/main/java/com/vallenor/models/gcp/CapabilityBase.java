/*
 * Holds one printer capability: its name, display name, option values and type string, filled by
 * CapaFormatter when parsing and read back when it builds job settings.
 */
package com.vallenor.models.gcp;

import java.util.ArrayList;

public class CapabilityBase {
    String capaName;
    String capaDisplayName;
    /**
     * Parsed options; when building job settings, CapaFormatter requires exactly one entry here.
     */
    ArrayList<CapaValue> values;
    
    String typeKey;
    /**
     * Compared against ParameterDef when settings are built, which decides between a plain value
     * and an options array.
     */
    String typeVaule;
    
    /**
     * Returns the raw name, not the display name, and null until setCapaName runs.
     */
    @Override
    public String toString() {     
        return capaName;
    }
    public String getCapaName() {
        return capaName;
    }
    public void setCapaName(String capaName) {
        this.capaName = capaName;
    }

    
    
    
    public String getCapaDisplayName() {
        return capaDisplayName;
    }
    public void setCapaDisplayName(String capaDisplayName) {
        this.capaDisplayName = capaDisplayName;
    }
    public ArrayList<CapaValue> getValues() {
        return values;
    }
    public void setValues(ArrayList<CapaValue> values) {
        this.values = values;
    }
    public String getTypeKey() {
        return typeKey;
    }
    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }
    public String getTypeVaule() {
        return typeVaule;
    }    
    
    public void setTypeVaule(String typeVaule) {
        this.typeVaule = typeVaule;
    }
    
}
