/*
 * Report formula that sums the deductible commission spending for the year in its argument. Rows
 * of TX_InTAXFinanceYJInfo with iRelating 0 add their whole nYjzc. Other rows add only the part of
 * nYjzc above 5% of nfwje, and nothing when nYjzc does not exceed that limit.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.a6.utils.FormulaUtils;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 描述：融资租赁企业计算手续费及佣金支出
 * <p>
 */
public class CommissionFormula extends SqlFormula {
	@Override
	public Object evaluate(String formula, ReportParams reportParams) throws Exception {
		String sql = "select iRelating,nfwje,nYjzc from TX_InTAXFinanceYJInfo where iYear = ?";
		// 获取公式括号中的年度参数
		String year = formula.substring(11, formula.length() - 1);
		// 根据条件获取并格式化正确的年度
		year = FormulaUtils.getYear(year, reportParams);
		// Reads through the default database service, not the report's account.
		DbSvr dbSrv = DbSvr.getDbService(null);
		List<Map<String, Object>> result = dbSrv.getListResult(sql, new Object[] { year });
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, Object> map : result) {
			BigDecimal nYjzc = NumberUtil.toBigDecimal(map.get("nYjzc"));
			// 非关联公司 iRelating = 0
			if (NumberUtil.toBigDecimal(map.get("iRelating")).compareTo(BigDecimal.ZERO) == 0) {
				// 非关联公司直接计入手续费和佣金支出
				sum = sum.add(nYjzc);
				// Unrelated rows skip the 5% limit below.
				continue;
			}
			// Example: nfwje 1000 gives a limit of 50; nYjzc 80 then adds 30, while nYjzc 40 adds
			// nothing.
			BigDecimal nfwje = NumberUtil.toBigDecimal(map.get("nfwje"))
					.multiply(NumberUtil.toBigDecimal("0.05"));
			if (nfwje.compareTo(nYjzc) < 0) {
				sum = sum.add(nYjzc.subtract(nfwje));
			}
			// 如果计算之后小于零，则不计入手续费及佣金支出
		}
		// An empty result gives zero.
		return sum;
	}

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String formula, ReportParams reportParams) throws ParseException {
		return null;
	}
}
