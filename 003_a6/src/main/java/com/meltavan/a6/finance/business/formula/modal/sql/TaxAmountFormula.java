package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @描述 TaxAmount公式,按税种和取数类型查询税率
 */
public class TaxAmountFormula extends SqlFormula {
    private static final Logger log = Logger.getLogger(TaxAmountFormula.class);

    /**
     * SQL text keyed by fetch type; evaluate picks the statement with the unquoted fetch-type
     * argument. Set through setSqlMap.
     */
    private Map<String, String> sqlMap;

    @Override
    public Object evaluate(String formula, ReportParams params)
            throws Exception {

        formula = formula.replaceAll("\\s", "");
        // Drops a 10-character function prefix plus the opening bracket, and the trailing bracket.
        formula = formula.substring(10, formula.length() - 1);// 取中间值
        // Needs at least three parts: tax category code, fetch type and search parameter, each
        // quoted.
        String[] array = formula.split(",");

        Map<String, String> paramMap = new HashMap<String, String>();
        String taxCategoryCode = array[0];
        String fetchType = array[1];
        String searchParam = array[2];
        // All three arguments must be non-empty. Each is quoted, and the substring calls below
        // drop the quote characters, so the check allows for them.
        if (searchParam.length() <= 2 || taxCategoryCode.length() <= 2
                || fetchType.length() <= 2) {
            throw new CodeException("finance_re_formula.checkTaxAmountFormulaParam", new String[0]);
        }
        String sql = this.sqlMap.get(fetchType.substring(1,
                fetchType.length() - 1));
        // A fetch type with no SQL entry is reported with the same parameter error as an empty
        // argument.
        if (sql == null) {
            throw new CodeException("finance_re_formula.checkTaxAmountFormulaParam", new String[0]);
        }
        paramMap.put("taxCategoryCode",
                taxCategoryCode.substring(1, taxCategoryCode.length() - 1));
        paramMap.put("searchParam",
                searchParam.substring(1, searchParam.length() - 1));

        SqlInfo sqlinfo = new SqlInfo(sql);
        List<Map> list = DbSvr.getDbService(null).executeQuery(
                sqlinfo.getEso(paramMap));
        if (list != null && !list.isEmpty()) {
            // The first row's itaxrate is returned as the raw database object, not converted to
            // BigDecimal.
            Object obj = list.get(0).get("itaxrate");
            if (obj == null) {
                // A row with a null rate is an error, unlike an empty result.
                throw new CodeException("finance_re_formula.checkTaxAmountFormulaRate", new String[0]);
            }
            return obj;
        } else {
            // No rows gives the Integer 0.
            return 0;
        }

    }

    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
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
}
