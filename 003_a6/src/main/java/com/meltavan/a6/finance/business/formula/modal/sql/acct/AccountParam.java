/*
 * Holds one account code from an ACCT formula with its optional auxiliary-accounting conditions
 * and, for the debit/credit calculators, the account's full code and balance direction. Acct.cacu
 * reads the code and condition list, and JdCaculator.getJDFullCodeSql uses the full code as a LIKE
 * prefix and the code as an exact match.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import java.util.ArrayList;
import java.util.List;

/**
 * ACCT公式参数封装bean
 */
public class AccountParam {

    /**
     * Starts as "0", so the no-argument constructor still yields a code; the other constructors
     * overwrite it, even with null.
     */
    private String code = "0";

    private String cFullCode;
    private String iBalanceDir;

    public AccountParam() {
        super();
    }

    public AccountParam(String code, ArrayList<AssistantParam> assiparam) {
        super();
        this.code = code;
        this.assiparam = assiparam;
    }

    public AccountParam(String code, String cFullCode, String iBalanceDir, ArrayList<AssistantParam> assiparam) {
        super();
        this.code = code;
        this.cFullCode = cFullCode;
        this.iBalanceDir = iBalanceDir;
        this.assiparam = assiparam;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the same list as getAssiparam; null means no conditions, which Acct.cacu prints as a
     * single line of its own.
     */
    public List<AssistantParam> getAssiParamList() {
        return assiparam;
    }

    /**
     * 辅助核算条件
     */
    private List<AssistantParam> assiparam = null;

    public List<AssistantParam> getAssiparam() {
        return assiparam;
    }

    public void setAssiparam(List<AssistantParam> assiparam) {
        this.assiparam = assiparam;
    }

    public String getCFullCode() {
        return cFullCode;
    }

    public void setCFullCode(String fullCode) {
        cFullCode = fullCode;
    }

    public String getIBalanceDir() {
        return iBalanceDir;
    }

    public void setIBalanceDir(String balanceDir) {
        iBalanceDir = balanceDir;
    }


    public void setCode(String code) {
        this.code = code;
    }
}
