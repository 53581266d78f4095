/*
 * Extends Statement for a corporate statement row with transaction, contrast and closing dates,
 * bank-account and currency GUIDs, and a bill type and bill code. ICorpStatement saves, updates,
 * loads and deletes these rows, and ICheque.convertToCorp produces one from a Cheque. Accessors
 * read and write fields directly, and the Date getters hand back the stored objects themselves.
 */
package com.meltavan.a6.finance.business.ca.model;

import java.util.Date;

/**
 * CorpStatement .
 *			对公对账单
 */
public class CorpStatement extends Statement {

    private Date dtrandate; //交易日期
    private Date dcontrastdate; // 对账日期
    private Date dclosingdate; // 结账日期
    private String cbankacctguid; //银行账户ID
    private String ccurguid; //币种Guid
    private String cbilltype; //单据类型
    private String cbillcode; //单据号

    public Date getDtrandate() {
        return dtrandate;
    }

    public void setDtrandate(Date dtrandate) {
        this.dtrandate = dtrandate;
    }

    public Date getDcontrastdate() {
        return dcontrastdate;
    }

    public void setDcontrastdate(Date dcontrastdate) {
        this.dcontrastdate = dcontrastdate;
    }

    public Date getDclosingdate() {
        return dclosingdate;
    }

    public void setDclosingdate(Date dclosingdate) {
        this.dclosingdate = dclosingdate;
    }

    /**
     * Overrides the inherited accessor so the value comes from the cbankacctguid field declared in
     * this class.
     */
    @Override
    public String getCbankacctguid() {
        return cbankacctguid;
    }

    /**
     * Writes only this class's own field, matching the overriding getter above so the two stay
     * paired.
     */
    @Override
    public void setCbankacctguid(String cbankacctguid) {
        this.cbankacctguid = cbankacctguid;
    }

    public String getCcurguid() {
        return ccurguid;
    }

    public void setCcurguid(String ccurguid) {
        this.ccurguid = ccurguid;
    }

    public String getCbilltype() {
        return cbilltype;
    }

    public void setCbilltype(String cbilltype) {
        this.cbilltype = cbilltype;
    }

    public String getCbillcode() {
        return cbillcode;
    }

    public void setCbillcode(String cbillcode) {
        this.cbillcode = cbillcode;
    }

}
