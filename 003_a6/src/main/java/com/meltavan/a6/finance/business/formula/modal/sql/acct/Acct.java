/*
 * Carries one parsed ACCT formula: the fetch type, the account parameters, the report year, the
 * start and end periods and the currency. AcctFormula gets it from AcctParser, picks a calculator
 * by its type and hands it over, while cacu only renders the same contents as text.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import java.util.ArrayList;
import java.util.List;

/**
 * ACCT 公式封装bean类
 */
public class Acct {

    /**
     * 公式类型
     */
    private String type;
    /**
     * 科目参数
     */
    private ArrayList<AccountParam> accountParam;// 多个科目
    /**
     * 会计年度
     */
    private String iRptYear;
    /**
     * 开始会计月份
     */
    private String iStartPeriod;
    /**
     * 结束会计月份
     */
    private String iEndPeriod;
    /**
     * 币种
     */
    private String cCurrencyId;

    /**
     * Arguments come in a different order from the fields: accounts, type, currency, year, start
     * period, end period, so swapping two of the string arguments still compiles.
     */
    public Acct(ArrayList<AccountParam> accountParam, String type, String cCurrencyId, String iRptYear,
            String iStartPeriod,
            String iEndPeriod) {
        super();
        this.accountParam = accountParam;
        this.type = type;
        this.iRptYear = iRptYear;
        this.iStartPeriod = iStartPeriod;
        this.iEndPeriod = iEndPeriod;
        this.cCurrencyId = cCurrencyId;
    }

    /**
     * Builds one line per condition, or one line for an account whose condition list is null; an
     * account with an empty, non-null list adds nothing. Each call also prints a header to
     * standard output, and accountParam must not be null. Example: account 1001 with two
     * conditions plus account 1002 with none gives three lines, each ending in a newline and a
     * tab.
     */
    public String cacu() {
        String result = "";
        System.out.println("ACCT 参数：");
        for (int i = 0; i < accountParam.size(); i++) {
            AccountParam account = accountParam.get(i);
            String accountcode = account.getCode();// 科目代码
            // The condition list may be any List type.
            List arr = (List) account.getAssiParamList();
            if (arr != null) {
                for (int j = 0; j < arr.size(); j++) {
                    AssistantParam assi = (AssistantParam) arr.get(j);
                    String name = assi.getName();
                    String start = assi.getStart();
                    String end = assi.getEnd();
                    // The formula-wide type, currency, year and periods are repeated on every line
                    // rather than written once.
                    result +=
                            "my param: 科目代码" + accountcode + " 辅助核算 " + name + " " + start + " " + end + " " + type
                                    + " " + cCurrencyId + " " + iRptYear +
                                    " " + iStartPeriod + " " + iEndPeriod + "\n\t";
                }
            } else {
                result += "my param: 科目代码" + accountcode + " " + type + " " + cCurrencyId + " " + iRptYear +
                        " " + iStartPeriod + " " + iEndPeriod + "\n\t";
            }
        }
        return result;
    }

    public ArrayList<AccountParam> getAccountParam() {
        return accountParam;
    }

    public void setAccountParam(ArrayList<AccountParam> accountParam) {
        this.accountParam = accountParam;
    }

    public String getCCurrencyId() {
        return cCurrencyId;
    }

    public void setCCurrencyId(String currencyId) {
        cCurrencyId = currencyId;
    }

    public String getIEndPeriod() {
        return iEndPeriod;
    }

    public void setIEndPeriod(String endPeriod) {
        iEndPeriod = endPeriod;
    }

    public String getIRptYear() {
        return iRptYear;
    }

    public void setIRptYear(String rptYear) {
        iRptYear = rptYear;
    }

    public String getIStartPeriod() {
        return iStartPeriod;
    }

    public void setIStartPeriod(String startPeriod) {
        iStartPeriod = startPeriod;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
