package com.meltavan.u3.finance.re.formula.acct;

import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.Caculator;
import com.meltavan.u3.finance.re.ReportParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Amounts that occurred in the periods of the formula (JFS, DFS, QSJFS, SJFS, SDFS): one query per
 * year of the range, the results added up.
 */
public class FsCaculator extends Caculator {

	public FsCaculator(ReportParams params) {
		super(params);
	}

	@Override
	public Object evaluate(Acct acct) throws Exception {
		List<Map> paramList = getAcctParamList(acct, params);
		BigDecimal sum = new BigDecimal("0");
		for (Map map : paramList) {
			sum = sum.add(exeByMap(acct, map));
		}
		return sum;
	}

	private BigDecimal exeByMap(Acct acct, Map paramMap) throws Exception {
		List<Map> list = new ArrayList<Map>();
		list.add(paramMap);
		AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
		acctFormula.setSqlCaculateParam(list);
		Map typeSqls = (Map) type.get(acct.getType());
		String sqlId = getAcctSqlId(acct);
		if (acct.getType().equals("QSJFS")) {
			insertQcQmCodeParam(acct, paramMap);
		} else {
			insertCodeParam(acct, paramMap);
		}
		return execute(typeSqls, sqlId, paramMap);
	}
}
