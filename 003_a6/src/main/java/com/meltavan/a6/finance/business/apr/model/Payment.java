/*
 * Holds one payment request: its bill code, applicant, voucher type, accounting system guid and
 * payment date, plus the detail lines of that request as PaymentLine objects. It only stores and
 * returns these values through getters and setters, with no checks or conversion.
 */
package com.meltavan.a6.finance.business.apr.model;

import com.meltavan.a6.finance.business.model.BaseModel;

import java.util.Date;
import java.util.List;

public class Payment extends BaseModel {

    private String cbillcode;           //申请单号

    private String credguid;            //申请人

    private String cvoutypeguid;        //凭证类型

    private String cacctguid;           //核算体系

    private Date dvoudate;              //付款日期

    private List<PaymentLine> lines;    //付款申请表分录

    public String getCbillcode() {
        return cbillcode;
    }

    public void setCbillcode(String cbillcode) {
        this.cbillcode = cbillcode;
    }

    public String getCredguid() {
        return credguid;
    }

    public void setCredguid(String credguid) {
        this.credguid = credguid;
    }

    public String getCvoutypeguid() {
        return cvoutypeguid;
    }

    public void setCvoutypeguid(String cvoutypeguid) {
        this.cvoutypeguid = cvoutypeguid;
    }

    public String getCacctguid() {
        return cacctguid;
    }

    public void setCacctguid(String cacctguid) {
        this.cacctguid = cacctguid;
    }

    public Date getDvoudate() {
        return dvoudate;
    }

    public void setDvoudate(Date dvoudate) {
        this.dvoudate = dvoudate;
    }

    public List<PaymentLine> getLines() {
        return lines;
    }

    /**
     * The caller's list is kept by reference, not copied, so later changes to it show through
     * getLines; lines stays null until set.
     */
    public void setLines(List<PaymentLine> lines) {
        this.lines = lines;
    }
}
