/*
 * Executes one SQL for an account. It uses the last map from getAcctParamList plus curYear,
 * curMonth, initYear and initMonth, and registers that single map on the acctFormula bean first.
 */
package com.meltavan.u3.finance.re.formula.acct;

import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.Caculator;
import com.meltavan.u3.finance.re.ReportParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LfsCaculator extends Caculator {

	public LfsCaculator(ReportParams params) {
		super(params);
	}

	@Override
	public Object evaluate(Acct acct) throws Exception {
		List<Map<String, String>> acctParamList = (List) this.getAcctParamList(acct, this.params);
		Map<String, String> acctParam = acctParamList.get(acctParamList.size()-1);
		// The four keys are put into the map object taken from the list; an empty list throws
		// IndexOutOfBoundsException.
		acctParam.put("iCurYear", curYear +"");
		acctParam.put("iCurMonth", curMonth +"");
		acctParam.put("iInitYear", initYear +"");
		acctParam.put("iInitMonth", initMonth +"");
		List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
		paramList.add(acctParam);
		AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
		acctFormula.setSqlCaculateParam((List) paramList);
		
		Map<String, String> typeSqls = (Map) type.get(acct.getType());
		String sqlId =getAcctSqlId(acct);
		// Type NSJFS fills codes through insertQcQmCodeParam, and every other type uses
		// insertCodeParam; a null type throws here.
		if(acct.getType().equals("NSJFS")){
			this.insertQcQmCodeParam(acct, acctParam);
		}else{
			this.insertCodeParam(acct, acctParam);
		}
		return this.execute(typeSqls, sqlId, acctParam);
	}

}
