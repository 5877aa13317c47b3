/*
 * Converts between printer capability JSON and CapabilityBase lists in both directions.
 * format(JSONObject) reads the capabilities array, classifies each entry with getCapabilityType
 * and hands it to the normal, integer or string builder, dropping entries that are unknown or
 * whose builder returns null. format(ArrayList) goes the other way, turning user selections, each
 * holding exactly one value, into a settings object under the same capabilities key. Both return
 * null when an exception reaches their outer catch, so callers get either a full result or none.
 */
package com.vallenor.models.gcp;

import com.vallenor.util.DPLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapaFormatter
{
    private static final String TAG = CapaFormatter.class.getSimpleName();
    
    /**
     * Top-level key of the capability array, both in parsed printer data and in the settings this
     * class produces.
     */
    public static final String CAPA_KEY = "capabilities";
    public static final String OPTIONS_KEY = "options";
    public static final String NAME_KEY = "name";
    public static final String DEFAULT_KEY = "default";
    /**
     * Compared without regard to case against an option's default flag.
     */
    public static final String DEFAULT_VAULE = "true";
    public static final String TYPE_KEY = "type";
    public static final String VALUE_KEY = "value";
    
    /**
     * Display names are looked up under this key first, then under the PPD key.
     */
    public static final String DISPLAYNAME_KEY_XPS = "psk:DisplayName";
    public static final String DISPLAYNAME_KEY_PPD = "displayName";
    
    /**
     * The presence and value of this key decide whether a value-style capability is integer or
     * string.
     */
    public static final String DATATYPE_KEY = "psf:DataType";
    public static final String DEFAULTVALUE_KEY = "psf:DefaultValue";
    public static final String DATATYPE_INTEGER_VALUE = "xsd:integer";
    public static final String DATATYPE_STRING_VALUE = "xsd:string";
    
    
    
    /**
     * Builds {"capabilities":[...]} from selections. Entries whose value list is null are skipped;
     * a null settings list or any entry with zero or several values makes the whole call return
     * null.
     */
    public static JSONObject format(ArrayList<CapabilityBase> settings)
    {
        JSONArray  settingsData = new JSONArray(); 
        JSONObject result = new JSONObject();
        try 
        {
            for (CapabilityBase cb : settings)
            {
                ArrayList<CapaValue> value = cb.getValues();
                if (value != null)
                {
                    if (value.size() == 1)
                    {
                        JSONObject jobSettings = new JSONObject();
                        // A null type string makes the equals call below throw, which also ends in
                        // a null result.
                        String type = cb.getTypeVaule();
                        jobSettings.put(NAME_KEY, cb.getCapaName());
                        jobSettings.put(TYPE_KEY, type);
                        // ParameterDef entries carry their single value directly under "value";
                        // every other type wraps it as one option, so a selection named n with
                        // type t and value v becomes {"name":n,"type":t,"options":[{"name":v}]}.
                        if (type.equals("ParameterDef"))
                        {
                            jobSettings.put(VALUE_KEY, value.get(0).getVauleName());
                        }
                        else
                        {
                            JSONArray  options = new JSONArray();
                            JSONObject option  = new JSONObject();
                            // putOpt leaves the key out when the value name is null, giving an
                            // empty option object instead of failing.
                            option.putOpt(NAME_KEY, value.get(0).getVauleName());
                            options.put(option);
                            jobSettings.put(OPTIONS_KEY, options);
                        }
                        
                        settingsData.put(jobSettings);
                    }
                    else
                    {
                        // Caught by the handler below, which throws away everything built so far.
                        throw new Exception("setting value is not equal 1");
                    } 
                }   
            }
            
            result.put(CAPA_KEY, settingsData);
            DPLog.i(TAG, "new settings:" + result.toString());
        }
        catch (Exception e) 
        {   
            DPLog.e(TAG, "parser failed for:" + result.toString());
            e.printStackTrace();
            result = null;
        }
        
        return result;
    }
    
    /**
     * Reads name, display name, and min, max and default as strings, then parses them as ints. A
     * missing key throws JSONException and yields null; a non-numeric string throws
     * NumberFormatException, which is not caught here and reaches format(JSONObject), making the
     * whole list null.
     */
    private static CapabilityBase formatIntType(JSONObject intCapability)
    {
        CapabilityIntType cb = null;
        try 
        {
            cb = new CapabilityIntType();
            String name = intCapability.getString(NAME_KEY);
            String displayName = getDisplayName(intCapability);
            cb.setCapaName(name);
            cb.setCapaDisplayName(displayName);
            
            String minVaule = intCapability.getString("psf:MinValue");
            String maxVaule = intCapability.getString("psf:MaxValue");
            String defaultVaule = intCapability.getString(DEFAULTVALUE_KEY);
            
            int min = Integer.parseInt(minVaule);
            int max = Integer.parseInt(maxVaule);
            int def = Integer.parseInt(defaultVaule);
            
            cb.setMax(max);
            cb.setMin(min);
            cb.setDef(def);
            
            cb.setTypeVaule(intCapability.getString(TYPE_KEY));
        } 
        catch (JSONException e)
        {
            e.printStackTrace();
            cb = null;
        }
        
        return cb; 
    }
    
    /**
     * An options entry wins outright; otherwise the entry needs a value or default value plus a
     * data type of xsd:integer or xsd:string, and anything else stays unknown. isNull counts both
     * a missing key and a JSON null.
     */
    private static CAPATYPE getCapabilityType(JSONObject capa)
    {
        CAPATYPE type = CAPATYPE.CAPA_UNKOWN_TYPE;
        if (!capa.isNull(OPTIONS_KEY))
        {
            type = CAPATYPE.CAPA_NORMAL_TYPE;
        }
        else
        {
            if (!capa.isNull(VALUE_KEY) || !capa.isNull(DEFAULTVALUE_KEY))
            {
                // The one-pass loop lets a missing data type break out early, leaving the type
                // unknown.
                do 
                {
                    if (capa.isNull(DATATYPE_KEY))
                    {
                        break;
                    }
                    
                    try 
                    {
                        String dataType = capa.getString(DATATYPE_KEY);
                        if (dataType.equals(DATATYPE_INTEGER_VALUE))
                        {
                            type = CAPATYPE.CAPA_INTEGER_TYPE;
                        }
                        else if(dataType.equals(DATATYPE_STRING_VALUE))
                        {
                            type = CAPATYPE.CAPA_STRING_TYPE;
                        }
                        else
                        {
                            type = CAPATYPE.CAPA_UNKOWN_TYPE;
                        }
                    } 
                    catch (JSONException e)
                    {
                        // A read failure leaves the type as it was, which here is unknown.
                        e.printStackTrace();
                    }  
                } while(false);
            }
        }
        
                
        return type;
    }
    
    /**
     * Same pattern as the integer builder but with MinLength and MaxLength; the default is kept as
     * a string, and a non-numeric length throws out to the caller in the same way.
     */
    private static CapabilityBase formatStringType(JSONObject stringCapability)
    {
     
        CapabilityStringType cb = null;
        try 
        {
            cb = new CapabilityStringType();
            String name = stringCapability.getString(NAME_KEY);
            String displayName = getDisplayName(stringCapability);
            cb.setCapaName(name);
            cb.setCapaDisplayName(displayName);
            
            String minVaule = stringCapability.getString("psf:MinLength");
            String maxVaule = stringCapability.getString("psf:MaxLength");
            String defaultVaule = stringCapability.getString(DEFAULTVALUE_KEY);
            
            int min = Integer.parseInt(minVaule);
            int max = Integer.parseInt(maxVaule);
            
            cb.setMaxLength(max);
            cb.setMinLength(min);
            cb.setDef(defaultVaule);
            
            cb.setTypeVaule(stringCapability.getString(TYPE_KEY));
        } 
        catch (JSONException e)
        {
            e.printStackTrace();
            cb = null;
        }
        
        return cb;  
    }
    
    /**
     * Returns null when neither key is present, and callers store that null as the display name.
     */
    private static String getDisplayName(JSONObject capability )
    {
        String displayName = null;
        
        try
        {
            if (!capability.isNull(DISPLAYNAME_KEY_XPS))
            {
                displayName = capability.getString(DISPLAYNAME_KEY_XPS);
            }
            else if (!capability.isNull(DISPLAYNAME_KEY_PPD))
            {
                displayName = capability.getString(DISPLAYNAME_KEY_PPD);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return displayName;
    }
    
    /**
     * Builds one CapaValue per option. Any exception, including a single malformed option, drops
     * the whole capability by returning null.
     */
    private static CapabilityBase formatNormalType(JSONObject capa)
    {  
        try 
        {
            CapabilityBase cb = new CapabilityBase();
            String name = capa.getString(NAME_KEY);
            String displayName = getDisplayName(capa);
            
            cb.setCapaName(name);
            cb.setCapaDisplayName(displayName);
            JSONArray values = capa.getJSONArray(OPTIONS_KEY);
            ArrayList<CapaValue> cvArray = new ArrayList<CapaValue>();
            for (int j = 0; j < values.length(); ++ j)
            {
                CapaValue cv = new CapaValue();
                JSONObject value = values.getJSONObject(j);
                String vauleName = value.getString(NAME_KEY);
                String vauleDisplayName = getDisplayName(value);
                
                // The default flag is optional: when the key is missing getString throws and
                // setbDefault is skipped. Only the text true in any case sets it, so TRUE gives
                // true while false or yes gives false.
                try
                {
                    String bstr = value.getString(DEFAULT_KEY);
                    Boolean bDefault = false;
                    if (bstr.equalsIgnoreCase(DEFAULT_VAULE))
                    {
                        bDefault = true;
                    }
                    cv.setbDefault(bDefault);
                }
                catch (Exception e)
                {
                    //no target default key 
                }
                
                cv.setVauleDisplayName(vauleDisplayName);
                cv.setVauleName(vauleName);               
                cvArray.add(cv);
            }
            
            cb.setValues(cvArray);
            cb.setTypeVaule(capa.getString(TYPE_KEY));
            return cb;
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null; 
    }
    
    public static ArrayList<CapabilityBase> format(JSONObject capa) 
    {
        try 
        {
            ArrayList<CapabilityBase> result = new ArrayList<CapabilityBase>();
            JSONArray  capabilities = capa.getJSONArray(CAPA_KEY);
            for (int i = 0; i < capabilities.length(); ++ i)
            {
                // optJSONObject returns null for an element that is not an object; the toString
                // call then throws and the whole parse returns null.
                JSONObject capability = capabilities.optJSONObject(i);
                DPLog.i(TAG,capability.toString());
                
                CapabilityBase cb = null;
                
                CAPATYPE type = getCapabilityType(capability);
                switch(type)
                {
                case CAPA_NORMAL_TYPE:
                    cb = formatNormalType(capability);
                    break;
                case CAPA_INTEGER_TYPE:
                    cb = formatIntType(capability);
                    break;
                case CAPA_STRING_TYPE:
                    cb = formatStringType(capability);
                    break;
                case CAPA_UNKOWN_TYPE:
                    // Unknown entries are only logged; cb stays null and they are skipped.
                    DPLog.w(TAG,"unkown capability:" + capability.toString());
                    break;
                
                }
                
                // Builders that fail return null and are left out, so the result can be shorter
                // than the input array.
                if (cb != null)
                {
                    result.add(cb);
                } 
            }
            
            DPLog.i(TAG, "format capabilities size is:" + result.size());
            
            return result;
        } 
        catch (Exception e)
        {
            DPLog.e(TAG, "parser failed for:" + capa.toString());
            e.printStackTrace();
        }
        
        return null;
    }

}
