/*
 * Bean for one payment line: a cheadguid reference, an account GUID and a BigDecimal payment
 * amount, each stored and returned as-is.
 */
package com.meltavan.a6.finance.business.ca.model;

import com.meltavan.a6.finance.business.model.BaseModel;

import java.math.BigDecimal;

/**
 * OtherPaymentLine .
 *				付款单表体
 */
public class OtherPaymentLine extends BaseModel {
    private String cheadguid;
    private String cacctguid;
    private BigDecimal ipayamt;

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

    /**
     * Returns null when unset; no zero default or scale is applied.
     */
    public BigDecimal getIpayamt() {
        return ipayamt;
    }

    /**
     * Keeps the given BigDecimal unchanged, with whatever scale the caller passed.
     */
    public void setIpayamt(BigDecimal ipayamt) {
        this.ipayamt = ipayamt;
    }
}
