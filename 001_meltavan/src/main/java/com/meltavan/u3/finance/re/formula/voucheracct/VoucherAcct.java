package com.meltavan.u3.finance.re.formula.voucheracct;

import com.meltavan.u3.finance.re.formula.acct.AccountParam;

import java.util.ArrayList;

/**
 * Holds the parsed arguments of a voucher formula. All values are kept as text, and
 * VoucherAcctFormula interprets them when it builds the query.
 */
public class VoucherAcct
{
    /**
     * Only the first entry's assistant list decides whether assistant conditions apply. In that
     * case only the first entry's code is used.
     */
    private ArrayList<AccountParam> accountParam;
    
    /**
     * 提取类型
     */
    private String fetchType;
    /**
     * 凭证类型
     */
    private String voucherType;
    /**
     * 起始号
     */
    private String voucherStartNum;
    /**
     * 结束号
     */
    private String voucherEndNum;
    /**
     * 审核标志
     */
    private String auditStatus;
    /**
     * 记账标志
     */
    private String postStatus;
    /**
     * 是否冲销
     */
    private String redStatus;
    /**
     * 年度
     */
    private String iRptYear;
    /**
     * 起始期间
     */
    private String iStartPeriod;
    /**
     * 结束期间
     */
    private String iEndPeriod;
    
    /**
     * The argument order differs from the field order: year and the two periods come before the
     * voucher numbers. Year and periods may be "0" or a negative offset. The voucher numbers must
     * parse as int, and redStatus must be "0" or "1", when the formula is evaluated.
     */
    public VoucherAcct(ArrayList<AccountParam> accountParam, String fetchType, String voucherType, String iRptYear, String startPeriod, String endPeriod,
                       String voucherStartNum, String voucherEndNum, String auditStatus, String postStatus, String redStatus)
    {
        this.accountParam = accountParam;
        this.fetchType = fetchType;
        this.voucherType = voucherType;
        this.voucherStartNum = voucherStartNum;
        this.voucherEndNum = voucherEndNum;
        this.auditStatus = auditStatus;
        this.postStatus = postStatus;
        this.redStatus = redStatus;
        this.iRptYear = iRptYear;
        this.iStartPeriod = startPeriod;
        this.iEndPeriod = endPeriod;
    }
    
    /**
     * @return the voucherType
     */
    public String getVoucherType()
    {
        return voucherType;
    }
    
    /**
     * @param voucherType the voucherType to set
     */
    public void setVoucherType(String voucherType)
    {
        this.voucherType = voucherType;
    }
    
    /**
     * @return the voucherStartNum
     */
    public String getVoucherStartNum()
    {
        return voucherStartNum;
    }
    
    /**
     * @param voucherStartNum the voucherStartNum to set
     */
    public void setVoucherStartNum(String voucherStartNum)
    {
        this.voucherStartNum = voucherStartNum;
    }
    
    /**
     * @return the voucherEndNum
     */
    public String getVoucherEndNum()
    {
        return voucherEndNum;
    }
    
    /**
     * @param voucherEndNum the voucherEndNum to set
     */
    public void setVoucherEndNum(String voucherEndNum)
    {
        this.voucherEndNum = voucherEndNum;
    }
    
    /**
     * @return the auditStatus
     */
    public String getAuditStatus()
    {
        return auditStatus;
    }
    
    /**
     * @param auditStatus the auditStatus to set
     */
    public void setAuditStatus(String auditStatus)
    {
        this.auditStatus = auditStatus;
    }
    
    /**
     * @return the postStatus
     */
    public String getPostStatus()
    {
        return postStatus;
    }
    
    /**
     * @param postStatus the postStatus to set
     */
    public void setPostStatus(String postStatus)
    {
        this.postStatus = postStatus;
    }
    
    /**
     * @return the redStatus
     */
    public String getRedStatus()
    {
        return redStatus;
    }
    
    /**
     * @param redStatus the redStatus to set
     */
    public void setRedStatus(String redStatus)
    {
        this.redStatus = redStatus;
    }

    /**
     * @return the iRptYear
     */
    public String getiRptYear()
    {
        return iRptYear;
    }

    /**
     * @param iRptYear the iRptYear to set
     */
    public void setiRptYear(String iRptYear)
    {
        this.iRptYear = iRptYear;
    }

    /**
     * @return the iStartPeriod
     */
    public String getiStartPeriod()
    {
        return iStartPeriod;
    }

    /**
     * @param iStartPeriod the iStartPeriod to set
     */
    public void setiStartPeriod(String iStartPeriod)
    {
        this.iStartPeriod = iStartPeriod;
    }

    /**
     * @return the iEndPeriod
     */
    public String getiEndPeriod()
    {
        return iEndPeriod;
    }

    /**
     * @param iEndPeriod the iEndPeriod to set
     */
    public void setiEndPeriod(String iEndPeriod)
    {
        this.iEndPeriod = iEndPeriod;
    }

    /**
     * @return the accountParam
     */
    public ArrayList<AccountParam> getAccountParam()
    {
        return accountParam;
    }

    /**
     * @param accountParam the accountParam to set
     */
    public void setAccountParam(ArrayList<AccountParam> accountParam)
    {
        // Stores the list given, not a copy.
        this.accountParam = accountParam;
    }

    /**
     * @return the fetchType
     */
    public String getFetchType()
    {
        return fetchType;
    }

    /**
     * @param fetchType the fetchType to set
     */
    public void setFetchType(String fetchType)
    {
        this.fetchType = fetchType;
    }

    
}
