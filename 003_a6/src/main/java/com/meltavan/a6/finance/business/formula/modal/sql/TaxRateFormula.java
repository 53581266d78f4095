/*
 * Looks up a tax rate for a tax category and returns it as a fraction. The three arguments give
 * the category code, a fetch type that selects the query text from the injected sqlMap, and a
 * search value bound into that query. setSqlMap must run before evaluate. The first row's itaxrate
 * is scaled by 0.01, and an empty result yields 0.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.FormulaUtil;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 【税率】公式
 */
public class TaxRateFormula extends SqlFormula {
    private final static Logger log = Logger.getLogger(TaxRateFormula.class);
    /**
     * sql语句
     */
    private Map<String, String> sqlMap;

    @Override
    public Object evaluate(String formula, ReportParams params) throws Exception {
        formula = formula.replaceAll("\\s", "");
        // Drops the eight-character head and the closing bracket; because all whitespace was
        // removed first, spaces inside a search value are lost as well.
        formula = formula.substring(8, formula.length() - 1);
        String[] array = formula.split(",");
        Map<String, String> paramMap = new HashMap<String, String>();
        String taxCategoryCode = FormulaUtil.dropContainMark(array[0]);
        /** 取数方式，对应sqlMap中的键 */
        String fetchType = FormulaUtil.dropContainMark(array[1]);
        String searchParam = FormulaUtil.dropContainMark(array[2]);
        // All three arguments must be non-empty and the fetch type must be a key in sqlMap; both
        // failures raise the same checkTaxRateFormulaParam code.
        if ("".equals(searchParam) || "".equals(taxCategoryCode) || "".equals(fetchType)) {
            throw new CodeException("finance_re_formula.checkTaxRateFormulaParam", new String[]{});
        }
        String sql = sqlMap.get(fetchType);
        if (sql == null) {
            throw new CodeException("finance_re_formula.checkTaxRateFormulaParam", new String[]{});
        }
        paramMap.put("taxCategoryCode", taxCategoryCode);
        paramMap.put("searchParam", searchParam);
        SqlInfo sqlinfo = new SqlInfo(sql);
        List<Map> list = DbSvr.getDbService(null).executeQuery(sqlinfo.getEso(paramMap));
        if (list != null && !list.isEmpty()) {
            // Only the first row counts, and its itaxrate must be non-null or
            // checkTaxRateFormulaRate is raised.
            Object obj = list.get(0).get("itaxrate");
            if (obj == null) {
                throw new CodeException("finance_re_formula.checkTaxRateFormulaRate", new String[]{});
            }
            Number num = (Number) obj;
            // Percentage to fraction: an itaxrate of 13 becomes about 0.13 as a double.
            obj = num.doubleValue() * 0.01;
            return obj;
        } else {
            // No matching row gives Integer 0 rather than a double, so callers can receive either
            // numeric type.
            return 0;
        }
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

    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }

}
