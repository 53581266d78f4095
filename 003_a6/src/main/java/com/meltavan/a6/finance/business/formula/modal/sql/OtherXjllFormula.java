/*
 * Evaluates a cash-flow formula against another account. The account id is read from the first
 * quoted argument, and a copy of the report parameters is pointed at it. The account's report
 * utilities are prepared, and the account is checked through CheckAcountUtil. The remaining
 * arguments are rewrapped as an XJLL formula and handed to the "xjllFormula" bean from Context.
 * The caller's parameter object itself is not given the new account id.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.a6.finance.business.util.CheckAcountUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * @Description:B公式
 */

public class OtherXjllFormula extends SqlFormula {

    private static final Logger log = Logger.getLogger(OtherXjllFormula.class);

    @Override
    public Object evaluate(String formula, ReportParams params) throws Exception {
        // The copy receives the other account id, so the caller's ReportParams keeps its own
        // account.
        ReportParams paramsCopy = cloneReportParams(params);

        int leftParentheseIndex = formula.indexOf("(");
        int dotIndex = formula.indexOf(",");
        // Takes the text between the character after "(" and the character before the first comma,
        // dropping the quotes. For X("001",rest) this gives 001.
        String accountId = formula.substring(leftParentheseIndex + 2, dotIndex - 1);
        if (StringUtils.isBlank(accountId)) {
            log.debug("该用户没有权限,或者账套已经被删除!");
            // A blank id is rejected before any database or bean lookup happens.
            throw new CodeException("finance_re_formula.checkOtherXjllFormulaAccountID", new String[0]);
        }
        paramsCopy.setAccountid(accountId);
        // Only when checkPeriodMap reports true is a DbSvr for that account created and handed to
        // AcctInfoThread.
        if (AcctInfoThread.checkPeriodMap(accountId)) {
            DbSvr dbSvr = DbSvr.getDbService(accountId);
            AcctInfoThread.setReportUtil(dbSvr);
        }

        CheckAcountUtil.checkAcountUtil(accountId);

        // Everything after the first comma, including the closing bracket, is kept. X("001",a,b)
        // becomes XJLL(a,b).
        String accFormula = "XJLL(" + formula.substring(dotIndex + 1);
        XjllFormula xjllFormula = (XjllFormula) Context.getBean("xjllFormula");
        return xjllFormula.evaluate(accFormula, paramsCopy);
    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public String compiler(String formula, ReportParams params) throws ParseException {
        return null;
    }

    /**
     * Copies fifteen named fields one by one; any field of ReportParams not listed here keeps its
     * default in the copy.
     */
    private ReportParams cloneReportParams(ReportParams params) {
        ReportParams param = new ReportParams();
        param.setAccountid(params.getAccountid());
        param.setBdataconvert(params.getBdataconvert());
        param.setBdecimaldigit(params.getBdecimaldigit());
        param.setBincludevoucher(params.getBincludevoucher());
        param.setCcurrencyid(params.getCcurrencyid());
        param.setCinquiremode(params.getCinquiremode());
        param.setCopersym(params.getCopersym());
        param.setDefinedParam(params.getDefinedParam());
        param.setDenddate(params.getDenddate());
        param.setDstartdate(params.getDstartdate());
        param.setIconvertratio(params.getIconvertratio());
        param.setIdecimaldigit(params.getIdecimaldigit());
        param.setIendperiod(params.getIendperiod());
        param.setIrptyear(params.getIrptyear());
        param.setIstartperiod(params.getIstartperiod());

        return param;
    }

    private List<Map> getPermissionAccounts() {
        return null;
    }

    /**
     * 根据账套名称得到账套ID
     *
     * @param accountName
     * @return
     */
    private String getAccountIdByName(String accountName) {
        List<Map> list = getPermissionAccounts();

        for (Map map : list) {
            String name = map.get("name").toString();
            String id = map.get("code").toString();
            if (name.equalsIgnoreCase(accountName)) {
                return id;
            }
        }
        return null;
    }
}
