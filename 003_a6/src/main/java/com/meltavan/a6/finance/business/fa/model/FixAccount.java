/*
 * Keeps one card's fixed-asset account for a year and period: values, life and usage, accumulated
 * and yearly depreciation, and opening, debit and credit columns, all in the BaseModel store under
 * keys from defaultFields. Plain setters overwrite a column, while the add and sub helpers read
 * the current BigDecimal and write back the sum or difference, so repeated postings build up in
 * place. A posting and its reversal pair up, such as addAccudepr with subAccudepr and
 * addUsedPeriod with subUsedPeriod. Year and period are kept as strings.
 */
package com.meltavan.a6.finance.business.fa.model;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class FixAccount extends BaseModel
{
    /**
     * Forty-six column keys returned by getDbFields; many, such as iFundRate or cTimeStamp, have
     * no typed accessor in this class.
     */
    public static List<String>  defaultFields = Arrays.asList(new String[] { "cGUID", 
                                                                "iYear", 
                                                                "iPeriod", 
                                                                "cCardID", 
                                                                "cAssetCode", 
                                                                "cStatusGUID", 
                                                                "iValueAMT", 
                                                                "iYAccudeprAMT", 
                                                                "iLifeYears", 
                                                                "iLifePeriods", 
                                                                "iPeriodsUsed", 
                                                                "iAccudepr", 
                                                                "iResiDueValRate", 
                                                                "iResiDueVal", 
                                                                "iAMiuValueRead", 
                                                                "cDeprMethodGUID", 
                                                                "cDeprRule", 
                                                                "cCreatorGUID", 
                                                                "iInitOrgAMT", 
                                                                "iDebitOrgAMT", 
                                                                "iCreditOrgAMT", 
                                                                "iNewdepr", 
                                                                "iInitdepr", 
                                                                "iDebitdepr", 
                                                                "iDepr", 
                                                                "iCreditdepr", 
                                                                "iInitAMiuVR", 
                                                                "iDebitAMiuVR", 
                                                                "iCreditAMiuVR", 
                                                                "iRelNumber", 
                                                                "iInitLifePeriods", 
                                                                "cInitStatusGUID", 
                                                                "iInitResiDueVal", 
                                                                "iYearValueAmt", 
                                                                "iYearAssetQty", 
                                                                "iFundRate", 
                                                                "iInitFund", 
                                                                "cDefine4", 
                                                                "cDefine5", 
                                                                "cDefine6", 
                                                                "cDefine7", 
                                                                "cDefine8", 
                                                                "cDefine9", 
                                                                "cDefine10",
                                                                "iIsUseModifyDepr",
                                                                "cTimeStamp" });
    /**
     * The year is read and written as a String even though its key starts with i; getIperiod and
     * getRelNumber follow the same pattern.
     */
    public String getIyear()
    {
        return this.getString("iYear");
    }

    /**
     * Starts the account from an existing map of column values through BaseModel.
     */
    public FixAccount(Map map)
    {
        super(map);
    }

    public void setIyear(String iYear)
    {
        this.set("iYear", iYear);
    }
    
    public void setRelNumber(String inumber)
    {
        this.set("iRelNumber", inumber);
    }
    public String getRelNumber()
    {
        return this.getString("iRelNumber");
    }

    public void setIperiod(String iPeriod)
    {
        this.set("iPeriod", iPeriod);
    }

    public String getIperiod()
    {
        return this.getString("iPeriod");
    }

    public String getCcardid()
    {
        return this.getString("cCardID");
    }

    public void setCcardid(String ccardid)
    {
        this.set("cCardID", ccardid);
    }

    /**
     * The asset code has a setter but no getter in this class.
     */
    public void setCassetCode(String cAssetCode)
    {
        this.set("cAssetCode", cAssetCode);
    }

    /**
     * Empty account; its columns are filled only through setters or set.
     */
    public FixAccount()
    {
    }

    /**
     * Raw List override of the BaseModel field list; returns the shared static list.
     */
    @Override
    public List getDbFields()
    {
        return defaultFields;
    }

    /**
     * setValueAMT only overwrites iValueAMT; nothing here derives it from the init, debit and
     * credit OrgAMT columns below.
     */
    public BigDecimal getValueAMT()
    { 
        return this.getBigDecimal("iValueAMT");
    }
    public void setValueAMT(BigDecimal iValueAMT)
    {
        this.set("iValueAMT", iValueAMT);
    }
    
    public void setInitOrgAMT(BigDecimal iInitOrgAMT)
    {
        this.set("iInitOrgAMT", iInitOrgAMT);
    }
    public BigDecimal getIinitOrgAMT()
    {
        return this.getBigDecimal("iInitOrgAMT");
    }
    
    public void setDebitOrgAMT(BigDecimal iDebitOrgAMT)
    {
        this.set("iDebitOrgAMT", iDebitOrgAMT);
    }
    public BigDecimal getIdebitOrgAMT()
    { 
        return this.getBigDecimal("iDebitOrgAMT");
    }
    
    public void setCreditOrgAMT(BigDecimal iCreditOrgAMT)
    {
        this.set("iCreditOrgAMT", iCreditOrgAMT);
    }
    public BigDecimal getIcreditOrgAMT()
    { 
        return this.getBigDecimal("iCreditOrgAMT");
    }
    
    /**
     * Opening, debit and credit depreciation columns; only the credit one has add and sub helpers
     * further down.
     */
    public void setInitdepr(BigDecimal iInitdept)
    {
        this.set("iInitdepr", iInitdept);
    }
    public BigDecimal getIinitdepr()
    {
        return this.getBigDecimal("iInitdepr");
    }
    
    public void setDebitdepr(BigDecimal iDebitdepr)
    {
        this.set("iDebitdepr", iDebitdepr);
    }
    
    public BigDecimal getIdebitdepr()
    {
        return this.getBigDecimal("iDebitdepr");
    }
    
    public void setCreditdepr(BigDecimal iCreditdepr)
    {
        this.set("iCreditdepr", iCreditdepr);
    }
    
    public BigDecimal getIcreditdepr()
    {
        return this.getBigDecimal("iCreditdepr");
    }
    
    /**
     * The init, debit and credit AMiuVR columns are set and read whole; no helper here adjusts
     * them.
     */
    public void setInitAMiuVR(BigDecimal iInitAMiuVR)
    {
        this.set("iInitAMiuVR", iInitAMiuVR);
    }
    
    public BigDecimal getIinitAMiuVR()
    {
        return this.getBigDecimal("iInitAMiuVR");
    }
    
    public void setDebitAMiuVR(BigDecimal iDebitAMiuVR)
    {
        this.set("iDebitAMiuVR", iDebitAMiuVR);
    }
    public BigDecimal getIdebitAMiuVR()
    {
        return this.getBigDecimal("iDebitAMiuVR");
    }
    public void setCreditAMiuVR(BigDecimal iCreditAMiuVR)
    {
        this.set("iCreditAMiuVR", iCreditAMiuVR);
    }
    
    public BigDecimal getIcreditAMiuVR()
    {
        return this.getBigDecimal("iCreditAMiuVR");
    }
    
    
    /**
     * Reads iAccudepr and writes back the sum, e.g. 1200 plus 100 leaves 1300; iYAccudeprAMT and
     * iCreditdepr are not touched, so those need their own helpers.
     */
    public void addAccudepr(BigDecimal depr)
    {
        set("iAccudepr", this.getBigDecimal("iAccudepr").add(depr));
    }
    
    /**
     * iNewdepr is a separate column from iDepr and iAccudepr; setting one does not change the
     * others.
     */
    public void setINewdepr(BigDecimal iNewdepr)
    {
        this.set("iNewdepr", iNewdepr);
    }
    
    public BigDecimal getINewdepr(){
        return this.getBigDecimal("iNewdepr");
    }
    
    /**
     * Undoes addAccudepr with the same amount, e.g. 1300 minus 100 returns 1200.
     */
    public void subAccudepr(BigDecimal depr)
    {
        set("iAccudepr", this.getBigDecimal("iAccudepr").subtract(depr));
    }

    /**
     * Overwrites iDepr rather than adding to it, so only the last value set remains.
     */
    public void setDepr(BigDecimal depr)
    {
        set("iDepr", depr);
    }
    
    public BigDecimal getIdepr(){
        return this.getBigDecimal("iDepr");
    }
    
    /**
     * Goes through setCreditdepr, so the sum lands in iCreditdepr exactly as a direct set would.
     */
    public void addCreditDepr(BigDecimal depr)
    {
        this.setCreditdepr(this.getBigDecimal("iCreditdepr").add(depr));
    }
    
    /**
     * Counts one more used period, e.g. iPeriodsUsed 11 becomes 12.
     */
    public void addUsedPeriod()
    {
        this.addUsedPeriod(BigDecimal.ONE);
    }
    
    /**
     * Accepts a fractional or negative count; subUsedPeriod relies on the negative case.
     */
    public void addUsedPeriod(BigDecimal period)
    {
        set("iPeriodsUsed", this.getBigDecimal("iPeriodsUsed").add(period));
    }
    

    /**
     * Reverses addCreditDepr by subtracting the same amount from iCreditdepr.
     */
    public void subCreditDepr(BigDecimal depr)
    {
        this.setCreditdepr(this.getBigDecimal("iCreditdepr").subtract(depr));
    }
    
    /**
     * Adds minus one instead of subtracting, e.g. iPeriodsUsed 12 becomes 11, and 0 becomes -1.
     */
    public void subUsedPeriod()
    {
        this.addUsedPeriod(BigDecimal.ONE.negate());
    }
    
    public void setIYAccudeprAMT(BigDecimal iYAccudeprAMT){
        this.set("iYAccudeprAMT", iYAccudeprAMT);
    }
    
    /**
     * Adds to iYAccudeprAMT only, e.g. 300 plus 100 gives 400; iAccudepr needs its own addAccudepr
     * call.
     */
    public void addYAccudeprAMT(BigDecimal depr){
        this.setIYAccudeprAMT(this.getBigDecimal("iYAccudeprAMT").add(depr));
    }
    
    /**
     * Mirror of addYAccudeprAMT, e.g. 400 minus 100 gives 300.
     */
    public void subYAccudeprAMT(BigDecimal depr){
        this.setIYAccudeprAMT(this.getBigDecimal("iYAccudeprAMT").subtract(depr));
    }
    
    public BigDecimal getIyAccudeprAMT(){
        return this.getBigDecimal("iYAccudeprAMT");
    }
    
    /**
     * Read-only here: no setter exists, so the method GUID comes from the Map constructor or set.
     */
    public String getCDeprMethodGUID()
    {
        return this.getString("cDeprMethodGUID");
    }
    
    public BigDecimal getIaccudepr(){
        return this.getBigDecimal("iAccudepr");
    }

    /**
     * Life, used periods, residual value and rate, and iAMiuValueRead are exposed only as getters,
     * so they come from the source map or set; iPeriodsUsed also changes through addUsedPeriod.
     */
    public BigDecimal getIlifePeriods(){
        return this.getBigDecimal("iLifePeriods");
    }
    public BigDecimal getIperiodsUsed(){
        return this.getBigDecimal("iPeriodsUsed");
    }
    public BigDecimal getIresiDueValRate(){
        return this.getBigDecimal("iResiDueValRate");
    }
    public BigDecimal getIresiDueVal(){
        return this.getBigDecimal("iResiDueVal");
    }
    public BigDecimal getIaMiuValueRead(){
        return this.getBigDecimal("iAMiuValueRead");
    }
}
