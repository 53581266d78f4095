/*
 * Plain mutable bean for one bank statement row. Each of its private fields has a getter and
 * setter that read or write it directly, with no checks, conversion or defaulting. The foreign
 * amount iamount_f, the amount iamount and the rate iexchrate are set independently, and no method
 * here derives one from the others, so any relation between them is up to callers. Numeric flags
 * are Integer, so an unset flag reads back as null, not 0. BankStatement extends this class.
 */
package com.meltavan.a6.finance.business.ca.model;

import com.meltavan.a6.finance.business.model.BaseModel;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Bank .
 *			银行对账单
 */
public class Bank extends BaseModel {
    /**
     * The year is kept as a String, not as a number.
     */
    private String iyear;
    private Date ddate;
    private String caccountguid;
    private Integer idcdir;
    /**
     * Stored and set separately from the two amount fields; no rate is applied to them here.
     */
    private BigDecimal iexchrate;
    private BigDecimal iamount_f;
    private BigDecimal iamount;
    private Integer iinitflag;
    private Integer idatasource;
    private Integer istatus;
    private String ccreatorguid;
    private String ctimestamp;
    private String csettlemodeguid;
    private String csettleno;
    private String cbankacctguid;
    /**
     * BankStatement redeclares this field and overrides both of its accessors, so on a
     * BankStatement this field is not read or written by getIbankcontrast and setIbankcontrast.
     */
    private Integer ibankcontrast;

    public String getIyear() {
        return iyear;
    }

    public void setIyear(String iyear) {
        this.iyear = iyear;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing the returned object changes this
     * bean.
     */
    public Date getDdate() {
        return ddate;
    }

    /**
     * Keeps the caller's Date object without copying; later edits made by the caller show through.
     */
    public void setDdate(Date ddate) {
        this.ddate = ddate;
    }

    public String getCaccountguid() {
        return caccountguid;
    }

    public void setCaccountguid(String caccountguid) {
        this.caccountguid = caccountguid;
    }

    public Integer getIdcdir() {
        return idcdir;
    }

    public void setIdcdir(Integer idcdir) {
        this.idcdir = idcdir;
    }

    public BigDecimal getIamount_f() {
        return iamount_f;
    }

    public void setIamount_f(BigDecimal iamount_f) {
        this.iamount_f = iamount_f;
    }

    public BigDecimal getIamount() {
        return iamount;
    }

    public void setIamount(BigDecimal iamount) {
        this.iamount = iamount;
    }

    public Integer getIinitflag() {
        return iinitflag;
    }

    public void setIinitflag(Integer iinitflag) {
        this.iinitflag = iinitflag;
    }

    public Integer getIdatasource() {
        return idatasource;
    }

    public void setIdatasource(Integer idatasource) {
        this.idatasource = idatasource;
    }

    public Integer getIstatus() {
        return istatus;
    }

    public void setIstatus(Integer istatus) {
        this.istatus = istatus;
    }

    public String getCcreatorguid() {
        return ccreatorguid;
    }

    public void setCcreatorguid(String ccreatorguid) {
        this.ccreatorguid = ccreatorguid;
    }

    public String getCtimestamp() {
        return ctimestamp;
    }

    public void setCtimestamp(String ctimestamp) {
        this.ctimestamp = ctimestamp;
    }

    public String getCsettlemodeguid() {
        return csettlemodeguid;
    }

    public void setCsettlemodeguid(String csettlemodeguid) {
        this.csettlemodeguid = csettlemodeguid;
    }

    public String getCsettleno() {
        return csettleno;
    }

    public void setCsettleno(String csettleno) {
        this.csettleno = csettleno;
    }

    public String getCbankacctguid() {
        return cbankacctguid;
    }

    public void setCbankacctguid(String cbankacctguid) {
        this.cbankacctguid = cbankacctguid;
    }

    public Integer getIbankcontrast() {
        return ibankcontrast;
    }

    public void setIbankcontrast(Integer ibankcontrast) {
        this.ibankcontrast = ibankcontrast;
    }

    /**
     * Returns null until set; no default rate of one is assumed.
     */
    public BigDecimal getIexchrate() {
        return iexchrate;
    }

    public void setIexchrate(BigDecimal iexchrate) {
        this.iexchrate = iexchrate;
    }
}
