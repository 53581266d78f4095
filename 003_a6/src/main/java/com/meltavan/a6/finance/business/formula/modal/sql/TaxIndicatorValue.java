/*
 * Evaluates a tax indicator by looking up the indicator's stored expression and having the report
 * data provider compute it. The call names a tax category and an indicator. evaluate finds the
 * single cFormula row that matches both names and copies the report parameters. It adds the stored
 * expression with nine decimal digits and passes them to the reDataProvider bean on a message bus.
 * The provider's single value comes back as a BigDecimal.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.ReportDataProvider;
import com.meltavan.a6.finance.business.util.FormulaUtils;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 说 明：计税指标
 */
public class TaxIndicatorValue extends SqlFormula {


	/* (non-Javadoc)
	 * @see com.meltavan.a6.finance.business.formula.modal.SqlFormula#evaluate(java.lang.String, com.meltavan.a6.finance.business.report.modal.ReportParams)
	 */
	@Override
	public Object evaluate(String formula, ReportParams params) throws Exception {
		ReportDataProvider provider = (ReportDataProvider)Context.getBean("reDataProvider");
		Map<String,String> param = new HashMap<String,String>();
		DataMsgBus msgBus = new DataMsgBus();
		formula = formula.replaceAll("\\s", "");
		// Whitespace is already removed, so these fixed offsets hold: the leading 13 characters
		// (name and opening bracket) and the final closing bracket are dropped, leaving the
		// comma-separated arguments.
		formula = formula.substring(13,formula.length()-1);
		
		// The first argument is the category name and the second the indicator name; a comma
		// inside either would shift them.
		String[] array = formula.split(",");
		String txName = FormulaUtils.dropContainMark(array[0]);
		String indicatorName = FormulaUtils.dropContainMark(array[1]);
		String sql  = "select cFormula from TX_TaxIndicators tx, TX_TaxCategory ca where tx.cTaxCategoryGUID = ca.cGUID  and ca.cName = {txName} and tx.cName={indicatorName} ";
		param.put("txName", txName);
		param.put("indicatorName", indicatorName);
		DbSvr db =  DbSvr.getDbService(null);
		List<Map>  list = db.executeQuery(new SqlInfo(sql).getEso(param));
		// Exactly one matching row is required: none raises tax.indicator and several raise
		// tax.indicator1, so duplicate indicator names within one category stop the calculation.
		if(list.isEmpty()){
			throw new CodeException("tax.indicator",new String[]{});
		}else if(list.size()>1){
			throw new CodeException("tax.indicator1",new String[]{});
		}
		String indicatorFormula = list.get(0).get("cFormula").toString();
		Map<String,String> indicatorParams = ReportParams.getParamsMap(params);
		// Put after copying the report parameters, so nine decimal digits override whatever
		// precision the report carried.
		indicatorParams.put("iDecimalDigit","9");
		indicatorParams.put("cFormula",indicatorFormula);
		msgBus.put("params", indicatorParams);
		return NumberUtil.toBigDecimal(provider.getOneData(msgBus));
	}

	/* (non-Javadoc)
	 * @see com.meltavan.a6.finance.business.formula.modal.SqlFormula#validate()
	 */
	@Override
	public boolean validate() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.meltavan.a6.finance.business.formula.modal.SqlFormula#compiler(java.lang.String, com.meltavan.a6.finance.business.report.modal.ReportParams)
	 */
	@Override
	public String compiler(String formula, ReportParams params)
			throws ParseException {
		return null;
	}

}
