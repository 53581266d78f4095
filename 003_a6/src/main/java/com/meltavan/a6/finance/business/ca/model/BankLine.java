/*
 * Minimal BaseModel bean pairing a document code with an account reference, each stored and
 * returned as-is by its getter and setter.
 */
package com.meltavan.a6.finance.business.ca.model;

import com.meltavan.a6.finance.business.model.BaseModel;

/**
 * BankLine .
 *			缴款单表体
 */
public class BankLine extends BaseModel {

    private String ccode; //单据号
    private String caccount; //账户银行信息Guid

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public String getCaccount() {
        return caccount;
    }

    public void setCaccount(String caccount) {
        this.caccount = caccount;
    }

}
