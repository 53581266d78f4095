/*
 * BaseModel bean for a payment header: voucher code, voucher type GUID, account GUID and voucher
 * date, each with plain accessors. OtherPaymentLine holds a cheadguid string beside its own
 * cacctguid and ipayamt, while this class keeps no list of lines.
 */
package com.meltavan.a6.finance.business.ca.model;

import com.meltavan.a6.finance.business.model.BaseModel;

import java.util.Date;

public class OtherPayment extends BaseModel {

    private String cvoucode; //凭证号
    private String credguid; //凭证本位
    private String cvoutypeguid; //凭证类型Guid
    private String cacctguid; //银行账户Guid
    private Date dvoudate; //凭证日期

    public String getCvoucode() {
        return cvoucode;
    }

    public void setCvoucode(String cvoucode) {
        this.cvoucode = cvoucode;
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

    /**
     * Returns the stored Date itself, not a copy, so edits to it change this bean.
     */
    public Date getDvoudate() {
        return dvoudate;
    }

    public void setDvoudate(Date dvoudate) {
        this.dvoudate = dvoudate;
    }

}
