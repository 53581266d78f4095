/*
 * Records one card's depreciation result for a period: asset and card identity, original value
 * depreciation, due and actual amounts, and accumulated depreciation, all held in the BaseModel
 * store under the keys listed in defaultFields. Only a Map constructor exists, so each line starts
 * from a map. The monthly rate has no column of its own and is carried in cDefine1.
 */
package com.meltavan.a6.finance.business.fa.model;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class DeprLine extends BaseModel
{
    /**
     * Built with the backport Arrays.asList; eleven keys, which getDbFields returns unchanged for
     * every instance.
     */
    public static List<String>  defaultFields = Arrays.asList(new String[] { "cGUID", 
                                                                "cHeadGUID", 
                                                                "cAssetCode", 
                                                                "cCardGUID", 
                                                                "cCardID", 
                                                                "iOrgVDepr", 
                                                                "iBehoveDepr", 
                                                                "iDeprAMT", 
                                                                "iAccudepr", 
                                                                "cDefine1", 
                                                                "cDefine2" });
    
    
    public List<String> getDbFields()
    {
        return defaultFields;
    }

    public DeprLine(Map map)
    {
        super(map);
    }

    public void setCHeadGUID(String cHeadGUID)
    {
        this.set("cHeadGUID", cHeadGUID);
    }

    public String getCHeadGUID()
    {
        return  this.getString("cHeadGUID");
    }
    
    public BigDecimal getOrgVDepr()
    {
        return this.getBigDecimal("iOrgVDepr");
    }

    public BigDecimal getBehoveDepr()
    {
        return this.getBigDecimal("iBehoveDepr");
    }

    public BigDecimal getDeprAMT()
    {
        return this.getBigDecimal("iDeprAMT");
    }

    public BigDecimal getAccudepr()
    {
        return this.getBigDecimal("iAccudepr");
    }

    public String getCardGUID()
    {
        return this.getString("cCardGUID");
    }

    public String getCardID()
    {
        return this.getString("cCardID");
    }

    public void setOrgVDepr(BigDecimal orgDepr)
    {
        this.set("iOrgVDepr", orgDepr);
    }

    public void setBehoveDepr(BigDecimal behoveDepr)
    {
        this.set("iBehoveDepr", behoveDepr);
    }

    public void setDeprAMT(BigDecimal deprAMT)
    {
        this.set("iDeprAMT", deprAMT);
    }

    public void setAccudepr(BigDecimal accudepr)
    {
        this.set("iAccudepr", accudepr);
    }

    /**
     * Reuses the cDefine1 column, so anything else writing cDefine1 overwrites the rate;
     * getMonthRate reads it back through getBigDecimal.
     */
    public void setMonthRate(BigDecimal monthRate)
    { 
        this.set("cDefine1",monthRate);
    }

    public BigDecimal getMonthRate()
    { 
        return this.getBigDecimal("cDefine1");
    }

    /**
     * Writes the same amount to iBehoveDepr and iDeprAMT, e.g. setDepr(100) leaves both at 100;
     * set them separately when the due and actual amounts differ.
     */
    public void setDepr(BigDecimal depr){
        setBehoveDepr(depr);
        setDeprAMT(depr);
    }
}
