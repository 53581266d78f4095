/*
 * Fetches the standard minimum value (iStandMinData) of a tax indicator for a category, trade,
 * trade detail, year and period. The base query comes from sqlMap under the key sql and is
 * extended with filter clauses. A blank trade or trade-detail argument falls back to the GUID
 * stored in the company tax info, while a given one filters by name. A missing result yields 0.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.FormulaUtils;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TaxStandardIndicatorValue extends SqlFormula {
	private Map<String, String> sqlMap;
	@Override
	public Object evaluate(String formula, ReportParams params)
			throws Exception {
		Map<String, String> sqlParams = new HashMap<String, String>();
		// Argument order is category, trade, trade detail, indicator, year, period; the year and
		// period go through CaculatorPeriod so relative values resolve against the report
		// parameters.
		String[] formulaParams = FormulaUtils.getParams(formula, 18);
		String taxCategoryCode = FormulaUtils.dropContainMark(formulaParams[0]);// 计税类别
		String tradeCode = "".equals(formulaParams[1]) ? "" : FormulaUtils
				.dropContainMark(formulaParams[1]);// 行业
		String cTradeDetailGUID = "".equals(formulaParams[2]) ? "" : FormulaUtils
				.dropContainMark(formulaParams[2]);// 行业细节
		String indicator = FormulaUtils.dropContainMark(formulaParams[3]);// 项目
		sqlParams.put("iRptYear",
				CaculatorPeriod.getYear(formulaParams[4], params));// 起始年
		sqlParams.put("imonth",
				CaculatorPeriod.getStartPeriod(formulaParams[5], params, sqlParams));// 期间
		sqlParams.put("indicator", indicator);
		sqlParams.put("taxCategoryCode", taxCategoryCode);
		DbSvr dbSvr = DbSvr.getDbService(null);
		List<Map> list = new ArrayList<Map>();
        String sql = sqlMap.get("sql");
        // The company tax info row is read and must be non-empty even when both trade arguments
        // are given, so an empty CO_CorporationInfotaxInfo raises tax.corportion for every
        // evaluation.
        Map map = dbSvr.getOneRecorder("select cTradeDdeail,cTrade from CO_CorporationInfotaxInfo", new Object[0]);
        if(map.isEmpty()){
        	throw new CodeException("tax.corportion",new String[]{});
        }
        // Every appended clause starts with and, so the base query must already end inside a where
        // clause. A blank trade matches tr.cGUID to the stored cTrade, which must be present; a
        // named trade matches tr.cName.
        if (StringUtils.isBlank(tradeCode)) {
			sql += " and tr.cGUID = {tradeCode} ";
			 if(map.get("cTrade")==null || StringUtils.isBlank(map.get("cTrade").toString())){
				 throw new CodeException("tax.corportiontradeCode",new String[]{});
			 }
			sqlParams.put("tradeCode", map.get("cTrade").toString());
		} else {
			sql += " and tr.cName = {tradeCode} ";
			sqlParams.put("tradeCode", tradeCode);
		}
		// Same choice for trade detail: the stored cTradeDdeail GUID when blank, otherwise
		// tail.cName.
		if (StringUtils.isBlank(cTradeDetailGUID)) {
			sql += " and tail.cGUID ={cTradeDetailGUID} ";
			 if(map.get("cTradeDdeail")==null || StringUtils.isBlank(map.get("cTradeDdeail").toString())){
				 throw new CodeException("tax.corportiontradeCodedetail",new String[]{});
			 }
			sqlParams.put("cTradeDetailGUID", map.get("cTradeDdeail").toString());
		} else {
			sql += " and tail.cName ={cTradeDetailGUID} ";
			sqlParams.put("cTradeDetailGUID", cTradeDetailGUID);
		}
		sql += " and iyear = {iRptYear} and imonth = {imonth}";
		SqlInfo sqlInfo = new SqlInfo(sql);
		list = dbSvr.executeQuery(sqlInfo.getEso(sqlParams));
		// Only the first row's iStandMinData is used; no rows return Integer 0.
		if(list==null || list.isEmpty()){
			return 0;
		}
		return NumberUtil.toBigDecimal(list.get(0).get("iStandMinData")); 
	}

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String formula, ReportParams params)
			throws ParseException {
		return null;
	}

	public Map<String, String> getSqlMap() {
		return sqlMap;
	}

	public void setSqlMap(Map<String, String> sqlMap) {
		this.sqlMap = sqlMap;
	}

}
