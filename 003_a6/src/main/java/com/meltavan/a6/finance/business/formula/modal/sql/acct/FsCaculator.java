/*
 * Sums the amount of an FS-family ACCT formula over the parameter maps that the inherited
 * getAcctParamList builds, running one SQL query per map and adding the results.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.acct;

import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.util.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FsCaculator extends Caculator {

    public FsCaculator(ReportParams param) {
        super(param);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object evaluate(Acct acct) throws Exception {
        List<Map> paramList = getAcctParamList(acct, params);
        // When checkPeriod reports true for the maps, zero is returned without any query; an empty
        // map list also gives zero.
        if (this.checkPeriod(paramList)) {
            return BigDecimal.ZERO;
        }
        BigDecimal sum = new BigDecimal(0);
        for (Map map : paramList) {
            BigDecimal tempSum = exeByMap(acct, map);
            sum = sum.add(tempSum);
        }
        return sum;
    }

    @SuppressWarnings("unchecked")
    public BigDecimal exeByMap(Acct acct, Map paramMap) throws Exception {
        // Publishes the map as a one-element list on the acctFormula bean, then writes the code
        // conditions into it, with QSJFS using insertQcQmCodeParam and every other type
        // insertCodeParam, before the query runs with the type's entry and SQL id.
        List list = new ArrayList();
        list.add(paramMap);
        ((AcctFormula) Context.getBean("acctFormula")).setSqlCaculateParam(list);
        Map acctType = (Map) type.get(acct.getType());
        String sqlid = getAcctSqlId(acct);
        if (acct.getType().equals("QSJFS"))
            insertQcQmCodeParam(acct, paramMap);
        else
            insertCodeParam(acct, paramMap);
        return this.execute(acctType, sqlid, paramMap);
    }
}
