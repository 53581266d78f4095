/*
 * Carries the arguments of one voucher fetch formula as plain strings plus a list of account
 * parameters. VoucherAcctParser.getResult returns an instance, and VoucherAcctFormula.evaluate
 * reads it to fill its SQL parameters. Nothing here checks the values. evaluate later converts the
 * start and end voucher numbers with Integer.parseInt and accepts only "0" or "1" as the reversal
 * status, so malformed strings fail there rather than here.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.voucheracct;

import com.meltavan.a6.finance.business.formula.modal.sql.acct.AccountParam;

import java.util.ArrayList;

public class VoucherAcct {

    /**
     * 科目参数数组
     */
    private ArrayList<AccountParam> accountParam;
    /**
     * 取数类型
     */
    private String fetchType;
    /**
     * 凭证字号
     */
    private String voucherType;
    /**
     * 起始凭证号
     */
    private String voucherStartNum;
    /**
     * 结束凭证号
     */
    private String voucherEndNum;
    /**
     * 审核状态
     */
    private String auditStatus;
    /**
     * 记账状态
     */
    private String postStatus;
    /**
     * 冲销状态 0: 不含红字,  1: 只取红字
     */
    private String redStatus;
    /**
     * 报表期间：年
     */
    private String iRptYear;
    /**
     * 开始期间
     */
    private String iStartPeriod;
    /**
     * 结束期间
     */
    private String iEndPeriod;

    /**
     * Arguments arrive in a different order from the fields: the report year and the start and end
     * periods come before the voucher numbers. Callers must pass accounts, fetch type, voucher
     * type, year, start period, end period, start number, end number, audit, post and reversal
     * status, in that order.
     */
    public VoucherAcct(ArrayList<AccountParam> accountParam, String fetchType,String voucherType, String iRptYear,
            String iStartPeriod, String iEndPeriod, String voucherStartNum, String voucherEndNum, String auditStatus,
            String postStatus, String redStatus) {
        super();
        // Keeps the caller's list itself, so later changes to that list are seen through
        // getAccountParam.
        this.accountParam = accountParam;
        this.fetchType=fetchType;
        this.voucherType = voucherType;
        this.voucherStartNum = voucherStartNum;
        this.voucherEndNum = voucherEndNum;
        this.auditStatus = auditStatus;
        this.postStatus = postStatus;
        this.redStatus = redStatus;
        this.iRptYear = iRptYear;
        this.iStartPeriod = iStartPeriod;
        this.iEndPeriod = iEndPeriod;
    }

    public String getVoucherType() {
        return voucherType;
    }

    public void setVoucherType(String voucherType) {
        this.voucherType = voucherType;
    }

    /**
     * Must hold a decimal integer by the time the formula is evaluated, since evaluate converts it
     * with Integer.parseInt: "12" becomes 12, while "A12" throws.
     */
    public String getVoucherStartNum() {
        return voucherStartNum;
    }

    public void setVoucherStartNum(String voucherStartNum) {
        this.voucherStartNum = voucherStartNum;
    }

    public String getVoucherEndNum() {
        return voucherEndNum;
    }

    public void setVoucherEndNum(String voucherEndNum) {
        this.voucherEndNum = voucherEndNum;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(String postStatus) {
        this.postStatus = postStatus;
    }

    /**
     * The formula accepts only "0", which adds iReverse =0, and "1", which adds iReverse =1. Any
     * other value, null included, makes evaluation throw a CodeException.
     */
    public String getRedStatus() {
        return redStatus;
    }

    public void setRedStatus(String redStatus) {
        this.redStatus = redStatus;
    }

    public String getiRptYear() {
        return iRptYear;
    }

    public void setiRptYear(String iRptYear) {
        this.iRptYear = iRptYear;
    }

    public String getiStartPeriod() {
        return iStartPeriod;
    }

    public void setiStartPeriod(String iStartPeriod) {
        this.iStartPeriod = iStartPeriod;
    }

    public String getiEndPeriod() {
        return iEndPeriod;
    }

    public void setiEndPeriod(String iEndPeriod) {
        this.iEndPeriod = iEndPeriod;
    }

    public ArrayList<AccountParam> getAccountParam() {
        return accountParam;
    }

    public void setAccountParam(ArrayList<AccountParam> accountParam) {
        this.accountParam = accountParam;
    }

    public String getFetchType() {
        return fetchType;
    }

    public void setFetchType(String fetchType) {
        this.fetchType = fetchType;
    }

}
