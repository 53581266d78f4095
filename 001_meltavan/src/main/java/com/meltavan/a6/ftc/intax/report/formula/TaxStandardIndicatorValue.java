/*
 * Formula that returns the minimum standard value (iStandMinData) for a small-enterprise
 * criterion. evaluate takes four arguments: tax category, trade, trade detail and indicator. The
 * base query comes from the injected sqlMap under "sql", and trade and trade-detail filters are
 * appended to it. A filter matches by name when its argument is given, and by the company's own
 * cTrade or cTradeDdeail GUID when the argument is empty.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.a6.utils.FormulaUtils;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 取小微企业认定标准值
 *
 */
public class TaxStandardIndicatorValue extends SqlFormula {

	
	
	
	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	public Object evaluate(String expression, ReportParams params)	throws Exception {
		Map<String, String> valueMap = new HashMap<String, String>();

		// 1.取参数值
		String[] formulaArgs = FormulaUtils.getParams(expression, 18);
		String taxCategoryCode = FormulaUtils.dropContainMark(formulaArgs[0]);
		// An empty second or third argument is kept as empty text instead of having its marks
		// stripped, which would throw on an empty string.
		String tradeCode = "".equals(formulaArgs[1]) ? "" : FormulaUtils
				.dropContainMark(formulaArgs[1]);
		String tradeDetailCode = "".equals(formulaArgs[2]) ? ""
				: FormulaUtils.dropContainMark(formulaArgs[2]);
		String indicator = FormulaUtils.dropContainMark(formulaArgs[3]);
		valueMap.put("indicator", indicator);
		valueMap.put("taxCategoryCode", taxCategoryCode);
		//2.拼制sql
		DbSvr dbSvr = DbSvr.getDbService(null);
		List result = new ArrayList();
		// sqlMap must be set through setSqlMap before evaluate runs. The stored query has to
		// accept further " and ..." conditions and use the aliases tr and tail.
		String sql = sqlMap.get("sql");
		
		String corporationSql = "select cTradeDdeail,cTrade from CO_CorporationInfotaxInfo";
		// The company record is read even when both trade arguments are given; without it,
		// evaluation stops with "tax.corportion".
		Map<String, Object> oneRecorder = dbSvr.getOneRecorder(corporationSql,new Object[] {});
		if (oneRecorder.isEmpty()) {
			throw new CodeException("tax.corportion", new String[]{});
		}
		// An empty trade argument matches tr.cGUID against the company's cTrade, which must be set
		// or "tax.corportiontradeCode" is raised.
		if (StringUtils.isBlank(tradeCode)) {
			sql = sql + " and tr.cGUID = {tradeCode} ";
			if (oneRecorder.get("cTrade") == null || StringUtils.isBlank(oneRecorder.get("cTrade").toString())) {
				throw new CodeException("tax.corportiontradeCode", new String[]{});
			}
			valueMap.put("tradeCode", oneRecorder.get("cTrade").toString());
		} else {
			sql = sql + " and tr.cName = {tradeCode} ";
			valueMap.put("tradeCode", tradeCode);
		}

		// The same choice applies to the trade detail, against the company's cTradeDdeail; if that
		// is missing, "tax.corportiontradeCodedetail" is raised.
		if(StringUtils.isBlank(tradeDetailCode)) {
			sql = sql + " and tail.cGUID ={cTradeDetailGUID} ";
			if(oneRecorder.get("cTradeDdeail") == null || StringUtils.isBlank(oneRecorder.get("cTradeDdeail").toString())) {
				throw new CodeException("tax.corportiontradeCodedetail", new String[]{});
			}
			valueMap.put("cTradeDetailGUID", oneRecorder.get("cTradeDdeail").toString());
			
		} else {
			sql = sql + " and tail.cName ={cTradeDetailGUID} ";
			valueMap.put("cTradeDetailGUID", tradeDetailCode);
		}
		
		SqlInfo sqlInfo = new SqlInfo(sql);
		Eso eso = sqlInfo.getEso(valueMap);
		result = dbSvr.executeQuery(eso);
		// No standard row gives the integer 0; otherwise the first row's iStandMinData is returned
		// as a BigDecimal.
		if (result.isEmpty()) {
			return 0;
		}
		return NumberUtil.toBigDecimal(((Map) result.get(0))
				.get("iStandMinData"));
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

	/**
	 * Named queries configured for this formula; only the "sql" entry is read.
	 */
	private Map<String, String> sqlMap;

	public Map<String, String> getSqlMap() {
		return sqlMap;
	}

	public void setSqlMap(Map<String, String> sqlMap) {
		this.sqlMap = sqlMap;
	}

}
