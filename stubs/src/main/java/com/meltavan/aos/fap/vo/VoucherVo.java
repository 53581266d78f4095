/*
 * Stand-in for the platform's voucher value object that the bill-voucher relation service
 * (MS "AOS.FAP.SaveBillVouRelation") receives: the voucher, its source system, its bill type, its
 * bills and whether it was saved automatically.
 */
package com.meltavan.aos.fap.vo;

import java.util.List;

public class VoucherVo {

    private String cGuid;
    private String cSysCode;
    private String cBillTypeGuid;
    private List<String> cBillList;
    private boolean autoSave;

    public void setcGuid(String cGuid) {
        this.cGuid = cGuid;
    }

    public void setcSysCode(String cSysCode) {
        this.cSysCode = cSysCode;
    }

    public void setcBillTypeGuid(String cBillTypeGuid) {
        this.cBillTypeGuid = cBillTypeGuid;
    }

    public void setcBillList(List<String> cBillList) {
        this.cBillList = cBillList;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public String getcGuid() {
        return cGuid;
    }

    public String getcSysCode() {
        return cSysCode;
    }

    public String getcBillTypeGuid() {
        return cBillTypeGuid;
    }

    public List<String> getcBillList() {
        return cBillList;
    }
}
