/*
 * Holds one detail line of a payment request: the guid of its header, an accounting system guid
 * and an amount, each only stored and returned.
 */
package com.meltavan.a6.finance.business.apr.model;

import com.meltavan.a6.finance.business.model.BaseModel;

import java.math.BigDecimal;

public class PaymentLine extends BaseModel {
    private String cheadguid;           //外键，付款申请表头guid

    private String cacctguid;

    /**
     * BigDecimal keeps the amount in exact decimal form; it stays null until setIpayamt is called.
     */
    private BigDecimal ipayamt;         //报销金额

    public String getCheadguid() {
        return cheadguid;
    }

    public void setCheadguid(String cheadguid) {
        this.cheadguid = cheadguid;
    }

    public String getCacctguid() {
        return cacctguid;
    }

    public void setCacctguid(String cacctguid) {
        this.cacctguid = cacctguid;
    }

    public BigDecimal getIpayamt() {
        return ipayamt;
    }

    public void setIpayamt(BigDecimal ipayamt) {
        this.ipayamt = ipayamt;
    }
}
