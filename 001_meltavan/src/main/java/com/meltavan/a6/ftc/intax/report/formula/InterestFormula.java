/*
 * Report formula that gives the interest a leasing company may deduct before tax. The first quoted
 * argument, related or unrelated enterprise, picks the SQL text from sqlMap under relation or
 * NORelation and sets the flag 1 or 0. The second argument is the year, with "0" meaning the
 * income-tax year. The first row's countTax and inputTax are compared and the smaller is returned,
 * or 0 when there is no row or either value is zero. Any other first argument raises CodeException
 * with key formula.style.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.common.InTaxParam;
import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.a6.utils.FormulaUtils;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 描述：计算融资租赁企业允许税前扣除的利息费用
 * <p>
 */
public class InterestFormula extends SqlFormula {
    
    /**
     * Holds raw SQL text, not ids, under the keys relation and NORelation; it must be set through
     * setSqlMap before evaluate.
     */
    private Map<String, String> sqlMap;
    
    @Override
    public Object evaluate(String formula, ReportParams reportParams) throws Exception {
        Map<String, String> retMap = new HashMap<String, String>();
        // 去掉所有空白
        String cleanStr = formula.replaceAll("\\s", "");
        // 获取参数内容
        String[] arryParamStr = cleanStr.substring(9, cleanStr.length() - 1).split(",");
        // 公式中关联情况
        String param = FormulaUtils.dropContainMark(arryParamStr[0]);
        String sqlStr = "";
        if ("关联企业".equals(param)) {
            retMap.put("relation", "1");
            sqlStr = sqlMap.get("relation");
        } else if ("非关联企业".equals(param)) {
            retMap.put("relation", "0");
            sqlStr = sqlMap.get("NORelation");
        } else {
            throw new CodeException("formula.style", new String[] {});
        }
        // 获取需要取数的项目年度
        String retYear = FormulaUtils.dropContainMark(arryParamStr[1]);
        if ("0".equals(retYear)) {
            int year = InTaxParam.year();
            retYear = String.valueOf(year);
        }
        retMap.put("iYear", retYear);
        DbSvr dbSvr = DbSvr.getDbService(null);
        // The SQL text is run as given, with iYear and relation bound from retMap, through the
        // default database service.
        List<Map<String, Object>> retList = dbSvr.executeQuery(new SqlInfo(sqlStr).getEso(retMap));
        if (retList.isEmpty()) {
            return 0;
        }
        BigDecimal countTax = NumberUtil.toBigDecimal(retList.get(0).get("countTax"));
        
        BigDecimal inputTax = NumberUtil.toBigDecimal(retList.get(0).get("inputTax"));
        
        // 任一为0时不计入扣除费用
        if (inputTax.doubleValue() == 0 || countTax.doubleValue() == 0) {
            return 0;
        }
        // 取两者中较小者
        if (countTax.compareTo(inputTax) > 0) {
            return inputTax;
        }
        return countTax;
    }
    
    @Override
    public boolean validate() {
        return false;
    }
    
    @Override
    public String compiler(String formula, ReportParams reportParams) throws ParseException {
        return null;
    }
    
    /**
     * @return the sqlMap
     */
    public Map<String, String> getSqlMap() {
        return sqlMap;
    }
    
    /**
     * @param sqlMap the sqlMap to set
     */
    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }
}
