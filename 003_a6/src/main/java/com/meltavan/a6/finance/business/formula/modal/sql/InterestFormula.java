/*
 * Computes an interest amount for related or non-related enterprises in a given year. The result
 * is the smaller of two amounts, countTax and inputTax, read from the first row of a query held in
 * sqlMap. No row, or either amount being zero, gives 0.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.FormulaUtils;
import com.meltavan.a6.finance.business.util.InTaxParam;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 利息公式：最小利息公式
 */
public class InterestFormula extends SqlFormula {
    // 获取对应的sql语句
    private Map<String, String> sqlMap;

    @Override
    public Object evaluate(String formula, ReportParams params) throws Exception {
        Map<String, String> param = new HashMap<String, String>();
        formula = formula.replaceAll("\\s", "");
        // Drops whitespace, the first nine characters and the closing character, leaving the
        // quoted relation and year.
        formula = formula.substring(9, formula.length() - 1);
        String[] array = formula.split(",");
        String relation = FormulaUtils.dropContainMark(array[0]);// 关联 or 非关联
        String sql = "";
        // The relation text picks both the SQL text, "relation" or "NORelation" in sqlMap, and the
        // bound relation flag, "1" or "0"; any other text raises formula.style.
        if ("关联企业".equals(relation)) {
            param.put("relation", "1");
            sql = sqlMap.get("relation");// 关联
        } else if ("非关联企业".equals(relation)) {
            param.put("relation", "0");
            sql = sqlMap.get("NORelation");// 非关联
        } else {
            throw new CodeException("formula.style", new String[0]);
        }
        String year = FormulaUtils.dropContainMark(array[1]);
        // 当为0时，取当年
        if ("0".equals(year)) {
            year = String.valueOf(InTaxParam.year());
        }
        param.put("iYear", year);
        // 计算相应的利息
        DbSvr dbSvr = DbSvr.getDbService(null);
        // The sqlMap value is used as the SQL text itself, with relation and iYear bound from
        // param.
        Eso eso = new SqlInfo(sql).getEso(param);
        List<Map> list = dbSvr.executeQuery(eso);
        if (list.isEmpty()) {
            return 0;// 数据库取不到值时，利息为0
        }
        // Only the first row is read.
        BigDecimal countTax = NumberUtil.toBigDecimal(list.get(0).get("countTax"));
        BigDecimal inputTax = NumberUtil.toBigDecimal(list.get(0).get("inputTax"));
        if ((inputTax.doubleValue() == 0) || (countTax.doubleValue() == 0)) {
            return 0;// 任一值为0时，利息为0
        }
        // 取两者中较小值作为利息
        if (countTax.compareTo(inputTax) > 0) {
            return inputTax;
        } else {
            return countTax;
        }
    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public String compiler(String formula, ReportParams params) throws ParseException {
        return null;
    }

    public Map<String, String> getSqlMap() {
        return sqlMap;
    }

    /**
     * sqlMap must hold "relation" and "NORelation" before evaluate is called.
     */
    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }
}
