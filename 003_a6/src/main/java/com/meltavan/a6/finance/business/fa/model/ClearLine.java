/*
 * Carries one line of a clear record: GUID links to the head and to before, after and after-part
 * records, an asset code, a quantity and three amounts. Every accessor reads or writes the
 * BaseModel store under a key from defaultFields, so a getter returns what a setter or the Map
 * constructor put there. getDbFields exposes the same shared list for every instance.
 */
package com.meltavan.a6.finance.business.fa.model;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ClearLine extends BaseModel
{
    /**
     * Twelve column keys in the order of the array literal; cGUID, cDefine1 and cDefine2 have no
     * typed accessor in this class.
     */
    public static List<String> defaultFields = Arrays.asList(new String[] { "cGUID", 
                                                                            "cHeadGUID", 
                                                                            "cBeforeGUID", 
                                                                            "cAfterGUID", 
                                                                            "cAfterPartGUID", 
                                                                            "cAssetCode", 
                                                                            "iClearQTY", 
                                                                            "iClearOrgAMT", 
                                                                            "iClearDeprAMT", 
                                                                            "iCMReadAMT", 
                                                                            "cDefine1", 
                                                                            "cDefine2" });

    /**
     * Returns the static list itself, so reassigning defaultFields changes the result for every
     * instance at once.
     */
    public List<String> getDbFields()
    {
        return defaultFields;
    }

    
    
    public String getCHeadGUID()
    {
        return this.getString("cHeadGUID");
    }

    public void setCHeadGUID(String cHeadGUID)
    {
        this.set("cHeadGUID", cHeadGUID);
    }

    public String getCBeforeGUID()
    {
        return this.getString("cBeforeGUID");
    }

    public void setCBeforeGUID(String cBeforeGUID)
    {
        this.set("cBeforeGUID", cBeforeGUID);
    }

    
    public String getCAfterGUID()
    {
        return this.getString("cAfterGUID");
    }

    public void setCAfterGUID(String cAfterGUID)
    {
        this.set("cAfterGUID", cAfterGUID);
    }

    
    public String getCAfterPartGUID()
    {
        return this.getString("cAfterPartGUID");
    }

    public void setCAfterPartGUID(String cAfterPartGUID)
    {
        this.set("cAfterPartGUID", cAfterPartGUID);
    }

    
    public String getCAssetCode()
    {
        return this.getString("cAssetCode");
    }

    public void setCAssetCode(String cAssetCode)
    {
        this.set("cAssetCode", cAssetCode);
    }

    
    /**
     * The quantity and the three amounts go through getBigDecimal and BigDecimal setters, while
     * the GUID and code fields above go through strings.
     */
    public BigDecimal getIClearQTY()
    {
        return this.getBigDecimal("iClearQTY");
    }

    public void setIClearQTY(BigDecimal iClearQTY)
    {
        this.set("iClearQTY", iClearQTY);
    }

    
    public BigDecimal getIClearOrgAMT()
    {
        return this.getBigDecimal("iClearOrgAMT");
    }

    public void setIClearOrgAMT(BigDecimal iClearOrgAMT)
    {
        this.set("iClearOrgAMT", iClearOrgAMT);
    }

    
    public BigDecimal getIClearDeprAMT()
    {
        return this.getBigDecimal("iClearDeprAMT");
    }

    public void setIClearDeprAMT(BigDecimal iClearDeprAMT)
    {
        this.set("iClearDeprAMT", iClearDeprAMT);
    }

    
    public BigDecimal getICMReadAMT()
    {
        return this.getBigDecimal("iCMReadAMT");
    }

    public void setICMReadAMT(BigDecimal iCMReadAMT)
    {
        this.set("iCMReadAMT", iCMReadAMT);
    }



    /**
     * Empty line; its fields are filled afterwards through the setters.
     */
    public ClearLine()
    {
    }

    /**
     * Starts the line from the given map through BaseModel, so fields not set later keep the map's
     * values.
     */
    public ClearLine(Map map)
    {
        super(map);
    }

}
