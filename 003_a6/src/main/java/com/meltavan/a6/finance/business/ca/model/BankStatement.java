/*
 * Extends Bank with contrast and closing dates, a remark, a period and a check flag. It redeclares
 * ibankcontrast with overriding accessors, so that value lives in this class's own field. All
 * accessors are direct reads and writes.
 */
package com.meltavan.a6.finance.business.ca.model;

import java.util.Date;

public class BankStatement extends Bank {
    private Integer ibankcontrast;

    private Date dcontrastdate;

    private Date dclosingdate;
    private String cremark;
    private Integer iperiod;
    private Integer icheckflag;

    @Override
    public Integer getIbankcontrast() {
        return ibankcontrast;
    }

    @Override
    public void setIbankcontrast(Integer ibankcontrast) {
        this.ibankcontrast = ibankcontrast;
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

    public String getCremark() {
        return cremark;
    }

    public void setCremark(String cremark) {
        this.cremark = cremark;
    }

    /**
     * Unboxes the Integer field, so calling this before setIperiod throws NullPointerException.
     */
    public int getIperiod() {
        return iperiod;
    }

    public void setIperiod(int iperiod) {
        this.iperiod = iperiod;
    }

    /**
     * Unboxes in the same way as getIperiod, so it throws NullPointerException while icheckflag is
     * unset.
     */
    public int getIcheckflag() {
        return icheckflag;
    }

    public void setIcheckflag(int icheckflag) {
        this.icheckflag = icheckflag;
    }

}
