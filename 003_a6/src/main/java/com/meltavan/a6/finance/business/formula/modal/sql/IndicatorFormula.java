/*
 * Evaluates a tax indicator by name. Its stored formula is read from TX_TaxIndicators, and exactly
 * one match is required. That formula and the report parameters are passed to the "reDataProvider"
 * bean, whose result is returned.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.ReportDataProvider;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

import java.util.List;
import java.util.Map;

/***
 * 税务指标公式
 */
public class IndicatorFormula extends SqlFormula {
	private ReportDataProvider provider = null;

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String formula, ReportParams params)
			throws ParseException {
		return null;
	}

	@Override
	public Object evaluate(String formula, ReportParams param) throws Exception {
		// Fetched from the context on each call and kept in the field.
		provider = (ReportDataProvider) Context
				.getBean("reDataProvider");
		formula = formula.replaceAll("\\s", "");
		// Drops whitespace, the first ten characters and the closing character; the first
		// argument's quotes are stripped below.
		formula = formula.substring(10, formula.length() - 1);
		DbSvr dbSvr = DbSvr.getDbService(null);
		String[] array = formula.split(",");
		DataMsgBus bus = new DataMsgBus();
		bus.put("cName", array[0].substring(1, array[0].length() - 1));
		SqlInfo sqlInfo=new SqlInfo("select cFormula from TX_TaxIndicators where cName ={cName}");
		List<Map> list=dbSvr.executeQuery(sqlInfo.getEso(bus));
		// No match raises checkIndicatorFormulaItem; several matches raise
		// checkIndicatorFormulaItem2 with the name still in its quotes.
		if(list==null||list.isEmpty()){
			throw new CodeException("finance_re_formula.checkIndicatorFormulaItem", new String[0]);
		}else if(list.size()>1){
			throw new CodeException("finance_re_formula.checkIndicatorFormulaItem2",new String[]{array[0]});
		}else{
			// The provider receives the report parameter map plus cFormula under "params", next to
			// cName.
			Map params=ReportParams.getParamsMap(param);
			params.put("cFormula", list.get(0).get("cFormula"));
			bus.put("params", params);
		}
		return provider.getOneData(bus);
	}

}
