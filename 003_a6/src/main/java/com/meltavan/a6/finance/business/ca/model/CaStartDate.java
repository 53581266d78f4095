/*
 * BaseModel bean with direct accessors, returned by each of the three ICaStartDate lookups. Its
 * int and boolean accessors sit over wrapper fields, so those fields must be set before they are
 * read.
 */
package com.meltavan.a6.finance.business.ca.model;

import com.meltavan.a6.finance.business.model.BaseModel;

public class CaStartDate extends BaseModel {
    //对于多表用户-科目guid 
    private String caccountguid;
    /** 期初数记帐方向 */
    private Integer ibalancedir;
    /** 期初数记帐日期 */
    private String dstartdate;
    //对于银行账户guid 	
    private String cbankacctguid;
    //判断是否是银行科目
    private Boolean isbankacct;

    public String getCaccountguid() {
        return caccountguid;
    }

    public void setCaccountguid(String caccountguid) {
        this.caccountguid = caccountguid;
    }

    /**
     * Unboxes the Integer field and throws NullPointerException if ibalancedir was never set.
     */
    public int getIbalancedir() {
        return ibalancedir;
    }

    public void setIbalancedir(int ibalancedir) {
        this.ibalancedir = ibalancedir;
    }

    /**
     * Returns the raw String; no date parsing or format check happens here.
     */
    public String getDstartdate() {
        return dstartdate;
    }

    public void setDstartdate(String dstartdate) {
        this.dstartdate = dstartdate;
    }

    public String getCbankacctguid() {
        return cbankacctguid;
    }

    public void setCbankacctguid(String cbankacctguid) {
        this.cbankacctguid = cbankacctguid;
    }

    /**
     * Unboxes the Boolean field and throws NullPointerException while isbankacct is unset, so make
     * sure it is populated first.
     */
    public boolean isIsbankacct() {
        return isbankacct;
    }

    public void setIsbankacct(boolean isbankacct) {
        this.isbankacct = isbankacct;
    }

}
