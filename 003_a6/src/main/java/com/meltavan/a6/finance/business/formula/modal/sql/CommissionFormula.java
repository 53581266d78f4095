/*
 * Sums one year of rows from TX_InTAXFinanceYJInfo. A row whose iRelating is zero adds its whole
 * nYjzc. Any other row adds only the part of nYjzc that exceeds 5% of nfwje. For example, nfwje
 * 1000 and nYjzc 80 give a limit of 50 and add 30, while nYjzc 40 adds nothing. The result is a
 * BigDecimal, which is zero when there are no rows.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.FormulaUtils;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class CommissionFormula extends SqlFormula {

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public Object evaluate(String formula, ReportParams params) throws Exception {
		String sql = "select iRelating,nfwje,nYjzc from TX_InTAXFinanceYJInfo where iYear = ?";
        // The year argument is everything after the first eleven characters, minus the trailing
        // character. It is then resolved against the report parameters.
        String year = formula.substring(11, formula.length()-1);
        year = FormulaUtils.getYear(year, params);
        List<Map> result = DbSvr.getDbService(null).getListResult(sql, new Object[]{year});
        BigDecimal value = BigDecimal.ZERO;
        for (Map map : result) {
        	BigDecimal yjzc = NumberUtil.toBigDecimal(map.get("nYjzc"));
        	BigDecimal iRelating = NumberUtil.toBigDecimal(map.get("iRelating"));
        	if(iRelating.compareTo(BigDecimal.ZERO) == 0){
        		value = value.add(yjzc);
        	} else {
        		BigDecimal fwxe = NumberUtil.toBigDecimal(map.get("nfwje")).multiply(NumberUtil.toBigDecimal("0.05"));
        		// When the limit is equal to or above nYjzc, the row adds nothing.
        		if(fwxe.compareTo(yjzc) < 0){
        			value = value.add(yjzc.subtract(fwxe));
        		}
        	}
		}
        return value;
	}

	@Override
	public String compiler(String formula, ReportParams params)
			throws ParseException {
		return null;
	}
}
