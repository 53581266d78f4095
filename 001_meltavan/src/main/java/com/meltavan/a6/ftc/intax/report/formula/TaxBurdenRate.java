/*
 * Formula that returns the overall tax burden rate for a tax category as a fraction. The first
 * argument names the category. The second, if given, names a trade detail; otherwise the company's
 * own trade detail from CO_CorporationInfotaxInfo is used. The rate is read from
 * TX_TradeBurdenRate and divided by 100.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.a6.utils.FormulaUtils;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 综合税负率
 */
public class TaxBurdenRate extends SqlFormula {

	@SuppressWarnings("unchecked")
	@Override
	public Object evaluate(String expression, ReportParams params)
			throws Exception {
		Map<String,String> valueMap = new HashMap<String,String>();
		String[] formulaArgs = FormulaUtils.getParams(expression,14);
		// Both arguments lose their enclosing marks before they are bound as query parameters.
		String taxCategoryCode = FormulaUtils.dropContainMark(formulaArgs[0]);
		String tradeCode = FormulaUtils.dropContainMark(formulaArgs[1]);
		valueMap.put("taxCategoryCode", taxCategoryCode);
		valueMap.put("tradeCode", tradeCode);
		
		String sql = "";
		// A blank trade argument joins through the company record's cTradeDdeail; otherwise the
		// trade detail is matched by name in CO_TRADEDETAIL.
		if (StringUtils.isBlank(tradeCode)) {
			sql = "select tb.iTAXBurdenRate from TX_TradeBurdenRate tb, " 
			+ "  TX_TaxCategory cate, " + "  CO_CorporationInfotaxInfo info " 
			+ "where tb.cTaxCategoryGUID = cate.cGUID and " + "   info.cTradeDdeail = tb.cTradeDetailGUID"
			+ "     and cate.cName={taxCategoryCode}";
		} else {
			sql = "select tb.iTAXBurdenRate from TX_TradeBurdenRate tb, "
			+ "TX_TaxCategory cate, "
			+ "CO_TRADEDETAIL detail "
			+ "where tb.cTaxCategoryGUID = cate.cGUID and "
			+ "detail.cGUID = tb.cTradeDetailGUID   and cate.cName={taxCategoryCode} and detail.cName={tradeCode}";
		}
		

		SqlInfo sqlInfo = new SqlInfo(sql);
		DbSvr dbSvr = DbSvr.getDbService(null);
		List<Map<String, Object>> query = dbSvr.executeQuery(sqlInfo
				.getEso(valueMap));
		// No configured rate gives the integer 0.
		if (query.isEmpty()) {
			return 0;
		} else {
			// Only the first row is used if several match. The stored value is a percentage, so
			// 3.5 becomes 0.035; dividing by 100 always terminates, so no scale is needed.
			BigDecimal burdenRate = NumberUtil.toBigDecimal(query.get(0).get("iTAXBurdenRate"));
			return burdenRate.divide(NumberUtil.toBigDecimal(100));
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
