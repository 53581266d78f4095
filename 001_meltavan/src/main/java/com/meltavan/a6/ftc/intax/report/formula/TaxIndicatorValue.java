/*
 * Evaluates a tax indicator by looking up the formula stored for it and running that formula
 * through the report data provider. The two arguments name a tax category and an indicator. Their
 * cFormula is read from TX_TaxIndicators joined with TX_TaxCategory. It is passed with the current
 * report parameters to reDataProvider.getOneData, and the result comes back as a BigDecimal.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.a6.utils.FormulaUtils;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;
import com.meltavan.u3.finance.re.provider.ReportDataProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据字段名称TX_TaxIndicators-->cName 如果字段不为空就调用下面的其他公式
 * select cFormula from TX_TaxIndicators where cName = 应纳税所得额
 * 然后拼装到指定的可计算的方法中
 */
public class TaxIndicatorValue extends SqlFormula {

	@SuppressWarnings("unchecked")
	@Override
	public Object evaluate(String expression, ReportParams params)
			throws Exception {
		ReportDataProvider reDataProvider = (ReportDataProvider) Context.getBean("reDataProvider");
		Map<String, String> valueMap = new HashMap<String, String>();
		DataMsgBus data = new DataMsgBus();//调用公式
		
		expression = expression.replaceAll("\\s", "");
		// Keeps only the argument list by dropping the first 13 characters and the closing
		// character. Because the arguments are then split on commas, neither name may contain a
		// comma.
		expression = expression.substring(13, expression.length() - 1);
		
		String[] formulaArgs = expression.split(",");
		String txCategoryCode= FormulaUtils.dropContainMark(formulaArgs[0]);
		String indicatoCode= FormulaUtils.dropContainMark(formulaArgs[1]);
		
		String sql = "select cFormula from TX_TaxIndicators tx, TX_TaxCategory ca "
			+ "where tx.cTaxCategoryGUID = ca.cGUID  and ca.cName = {txName} and tx.cName={indicatorName} ";
		
		valueMap.put("txName", txCategoryCode);
		valueMap.put("indicatorName", indicatoCode);
		SqlInfo sqlInfo = new SqlInfo(sql);
		DbSvr dbSvr = DbSvr.getDbService(null);
		Eso eso = sqlInfo.getEso(valueMap);
		List<Map<String,Object>> result = dbSvr.executeQuery(eso);
		// The category and indicator names must identify exactly one indicator: no match raises
		// the "tax.indicator" code and several matches raise "tax.indicator1".
		if (result.isEmpty()) {
			throw new CodeException("tax.indicator", new String[]{});
		} else if(result.size() > 1){
			throw new CodeException("tax.indicator1", new String[]{});
		} else {
			String formulaText = result.get(0).get("cFormula").toString();
			// The nested formula sees the same report parameters, with iDecimalDigit forced to 9
			// and cFormula set to the stored formula text.
			Map<String, String> paramsMap = ReportParams.getParamsMap(params);
			paramsMap.put("iDecimalDigit", "9");
			paramsMap.put("cFormula", formulaText);
			data.put("params", paramsMap);
			Object oneData = reDataProvider.getOneData(data);
			// The provider's result is converted with NumberUtil, so this path always yields a
			// BigDecimal.
			return NumberUtil.toBigDecimal(oneData);
		}
	}

	@Override
	public String compiler(String expression, ReportParams params)
			throws ParseException {
		return null;
	}

	@Override
	public boolean validate() {
		return false;
	}
	
	
}
