package com.meltavan.u3.finance.re;

import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.HashMap;
import java.util.Map;

/***
 * 公式参数对象
 */
public class ReportParams {
    /** 年份<br>属性&lt;iRptYear&gt;. */
    String iRptYear;
    /** 开始期间. */
    String iStartPeriod;
    /** 结束期间. */

    String iEndPeriod;
    /** 开始时间. */
    String dStartDate;
    /** 结束时间. */
    String dEndDate;
    /** 币别. */
    String cCurrencyID;
    /** 是否包含未记账凭证. */
    String bIncludeVoucher;
    /** 数量金额折算数据. */
    String bDataConvert;
    /** The c oper sym. */
    String cOperSym;
    /** 折算率. */
    String iConvertRatio;
    /** 小数位数. */
    String iDecimalDigit;
    /** 数值四舍五入. */
    String bDecimalDigit;
    /** 查询方式. */
    String cInquireMode;
    /** The account id. */
    String accountId;

    /**
     * Free-form parameters that build takes from the "definedMap" key; they are not included in
     * getParamsMap.
     */
    Map definedParam;

    /**
     * Gets the params map.
     * 
     * @param params
     *            the params
     * @return the params map
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> getParamsMap(ReportParams params) {
        // Copies the standard fields into a new map under their field names, and unset fields
        // appear with null values. params must not be null.
        Map map = new HashMap();

        map.put("iRptYear", params.iRptYear);
        map.put("iStartPeriod", params.iStartPeriod);

        map.put("iEndPeriod", params.iEndPeriod);
        map.put("dStartDate", params.dStartDate);
        map.put("dEndDate", params.dEndDate);
        map.put("cCurrencyID", params.cCurrencyID);

        map.put("bIncludeVoucher", params.bIncludeVoucher);
        map.put("bDataConvert", params.bDataConvert);
        map.put("cOperSym", params.cOperSym);
        map.put("iConvertRatio", params.iConvertRatio);

        map.put("iDecimalDigit", params.iDecimalDigit);
        map.put("bDecimalDigit", params.bDecimalDigit);
        map.put("cInquireMode", params.cInquireMode);
        map.put("accountId", params.accountId);

        return map;
    }

    /**
     * Builds the.
     * 
     * @param pMap
     *            the map
     * @return the report params
     */
    public static ReportParams build(Map pMap) {
        // pMap must not be null, and every value read from it must be a String or null, or the
        // cast fails.
        ReportParams params = new ReportParams();
        String cInquireMode = (String) pMap.get("cInquireMode");
        String iRptYear = (String) pMap.get("iRptYear");

        String iStartPeriod = (String) pMap.get("iStartPeriod");

        String iEndPeriod = (String) pMap.get("iEndPeriod");

        String dStartDate = (String) pMap.get("dStartDate");
        String dEndDate = (String) pMap.get("dEndDate");

        // Only "M" takes this branch. Any other mode, null included, derives the year and periods
        // from the dates instead.
        if ("M".equals(cInquireMode)) {
            // The dates come from the year and the period numbers, and the period strings are kept
            // unchanged.
            dStartDate = ReportUtil.getPeriodFirstDay(iRptYear, iStartPeriod);
            dEndDate = ReportUtil.getPeriodLastDay(iRptYear, iEndPeriod);
        } else {
            // Date mode expects strings that begin "year-month". For example, dStartDate
            // "2007-09-01" and dEndDate "2007-11-30" give year "2007", start period "09" and end
            // period "11". These periods keep the leading zero, unlike the "9" sent in "M" mode,
            // and the year comes from the start date only.
            iRptYear = dStartDate.split("-")[0];
            iStartPeriod = dStartDate.split("-")[1];
            // Both dates must be non-null and contain a "-", or this line throws.
            iEndPeriod = dEndDate.split("-")[1];
        }
        // Both pairs, dates and periods, are stored whichever mode supplied them.
        params.setCInquireMode(cInquireMode);
        params.setIRptYear(iRptYear);
        params.setIStartPeriod(iStartPeriod);

        params.setIEndPeriod(iEndPeriod);

        params.setDStartDate(dStartDate);
        params.setDEndDate(dEndDate);

        // The remaining fields are copied as given, with no checks or defaults.
        params.setCCurrencyID((String) pMap.get("cCurrencyID"));
        params.setBIncludeVoucher((String) pMap.get("bIncludeVoucher"));
        params.setBDataConvert((String) pMap.get("bDataConvert"));
        params.setCOperSym((String) pMap.get("cOperSym"));

        params.setIConvertRatio((String) pMap.get("iConvertRatio"));
        params.setIDecimalDigit((String) pMap.get("iDecimalDigit"));
        params.setBDecimalDigit((String) pMap.get("bDecimalDigit"));
        params.setAccountId((String) pMap.get("accountId"));

        // The key is "definedMap", and a missing key leaves definedParam null.
        params.setDefinedParam((Map) pMap.get("definedMap"));

        return params;
    }

    /**
     * Gets the b data convert.
     * 
     * @return the b data convert
     */
    public String getBDataConvert() {
        return bDataConvert;
    }

    /**
     * Sets the b data convert.
     * 
     * @param dataConvert
     *            the new b data convert
     */
    public void setBDataConvert(String dataConvert) {
        bDataConvert = dataConvert;
    }

    /**
     * Gets the b decimal digit.
     * 
     * @return the b decimal digit
     */
    public String getBDecimalDigit() {
        return bDecimalDigit;
    }

    /**
     * Sets the b decimal digit.
     * 
     * @param decimalDigit
     *            the new b decimal digit
     */
    public void setBDecimalDigit(String decimalDigit) {
        bDecimalDigit = decimalDigit;
    }

    /**
     * Gets the b include voucher.
     * 
     * @return the b include voucher
     */
    public String getBIncludeVoucher() {
        return bIncludeVoucher;
    }

    /**
     * Sets the b include voucher.
     * 
     * @param includeVoucher
     *            the new b include voucher
     */
    public void setBIncludeVoucher(String includeVoucher) {
        bIncludeVoucher = includeVoucher;
    }

    /**
     * Gets the c currency id.
     * 
     * @return the c currency id
     */
    public String getCCurrencyID() {
        return cCurrencyID;
    }

    /**
     * Sets the c currency id.
     * 
     * @param currencyID
     *            the new c currency id
     */
    public void setCCurrencyID(String currencyID) {
        cCurrencyID = currencyID;
    }

    /**
     * Gets the c inquire mode.
     * 
     * @return the c inquire mode
     */
    public String getCInquireMode() {
        return cInquireMode;
    }

    /**
     * Sets the c inquire mode.
     * 
     * @param inquireMode
     *            the new c inquire mode
     */
    public void setCInquireMode(String inquireMode) {
        cInquireMode = inquireMode;
    }

    /**
     * Gets the c oper sym.
     * 
     * @return the c oper sym
     */
    public String getCOperSym() {
        return cOperSym;
    }

    /**
     * Sets the c oper sym.
     * 
     * @param operSym
     *            the new c oper sym
     */
    public void setCOperSym(String operSym) {
        cOperSym = operSym;
    }

    /**
     * Gets the d end date.
     * 
     * @return the d end date
     */
    public String getDEndDate() {
        return dEndDate;
    }

    /**
     * Sets the d end date.
     * 
     * @param endDate
     *            the new d end date
     */
    public void setDEndDate(String endDate) {
        dEndDate = endDate;
    }

    /**
     * Gets the d start date.
     * 
     * @return the d start date
     */
    public String getDStartDate() {
        return dStartDate;
    }

    /**
     * Sets the d start date.
     * 
     * @param startDate
     *            the new d start date
     */
    public void setDStartDate(String startDate) {
        dStartDate = startDate;
    }

    /**
     * Gets the i convert ratio.
     * 
     * @return the i convert ratio
     */
    public String getIConvertRatio() {
        return iConvertRatio;
    }

    /**
     * Sets the i convert ratio.
     * 
     * @param convertRatio
     *            the new i convert ratio
     */
    public void setIConvertRatio(String convertRatio) {
        iConvertRatio = convertRatio;
    }

    /**
     * Gets the i decimal digit.
     * 
     * @return the i decimal digit
     */
    public String getIDecimalDigit() {
        return iDecimalDigit;
    }

    /**
     * Sets the i decimal digit.
     * 
     * @param decimalDigit
     *            the new i decimal digit
     */
    public void setIDecimalDigit(String decimalDigit) {
        iDecimalDigit = decimalDigit;
    }

    /**
     * Gets the i end period.
     * 
     * @return the i end period
     */
    public String getIEndPeriod() {
        return iEndPeriod;
    }

    /**
     * Sets the i end period.
     * 
     * @param endPeriod
     *            the new i end period
     */
    public void setIEndPeriod(String endPeriod) {
        iEndPeriod = endPeriod;
    }

    /**
     * Gets the i rpt year.
     * 
     * @return the i rpt year
     */
    public String getIRptYear() {
        return iRptYear;
    }

    /**
     * Sets the i rpt year.
     * 
     * @param rptYear
     *            the new i rpt year
     */
    public void setIRptYear(String rptYear) {
        iRptYear = rptYear;
    }

    /**
     * Gets the i start period.
     * 
     * @return the i start period
     */
    public String getIStartPeriod() {
        return iStartPeriod;
    }

    /**
     * Sets the i start period.
     * 
     * @param startPeriod
     *            the new i start period
     */
    public void setIStartPeriod(String startPeriod) {
        iStartPeriod = startPeriod;
    }

    /**
     * Gets the defined param.
     * 
     * @return the defined param
     */
    public Map getDefinedParam() {
        return definedParam;
    }

    /**
     * Sets the defined param.
     * 
     * @param definedParam
     *            the new defined param
     */
    public void setDefinedParam(Map definedParam) {
        this.definedParam = definedParam;
    }

    /**
     * Gets the account id.
     * 
     * @return the account id
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * Sets the account id.
     * 
     * @param accountId
     *            the new account id
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

}
