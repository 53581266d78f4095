/*
 * Report formula that returns the interest expense that may not be deducted. It reads countTax and
 * inputTax from the first result row and returns how far inputTax exceeds countTax. It returns 0
 * when inputTax does not exceed countTax or when no row is found. sqlMap must hold SQL text under
 * relation and NORelation before evaluate is called.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.meltavan.a6.ftc.intax.common.InTaxParam;
import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.a6.utils.FormulaUtils;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

/**
 * <p>
 * 描述：不允许扣除费用
 * <p>
 */
public class NoDeductFormula extends SqlFormula {
    @Override
    public Object evaluate(String formula, ReportParams reportParams) {
        // Uses the report's account database, whereas InterestFormula reads the default one.
        DbSvr dbSrv = DbSvr.getDbService(reportParams.getAccountId());
        String cleanStr = formula.replaceAll("\\s", "");
        // 获取参数内容
        String[] paramSplitArry = cleanStr.substring(10, cleanStr.length() - 1).split(",");
        // 公式中关联情况
        String param = paramSplitArry[0].substring(1, paramSplitArry[0].length() - 1);
        // As InterestFormula: the relation picks the statement, a year "0" is the income-tax year;
        // what is not deductible is the interest paid above the part the law allows.
        Map<String, String> retMap = new HashMap<String, String>();
        String sqlStr = "";
        if ("关联企业".equals(param)) {
            retMap.put("relation", "1");
            sqlStr = sqlMap.get("relation");
        } else if ("非关联企业".equals(param)) {
            retMap.put("relation", "0");
            sqlStr = sqlMap.get("NORelation");
        } else {
            // Any text other than the two relation names raises CodeException with key
            // formula.style.
            throw new CodeException("formula.style", new String[] {});
        }
        String retYear = FormulaUtils.dropContainMark(paramSplitArry[1]);
        if ("0".equals(retYear)) {
            retYear = String.valueOf(InTaxParam.year());
        }
        retMap.put("iYear", retYear);
        List<Map<String, Object>> retList = dbSrv.executeQuery(new SqlInfo(sqlStr).getEso(retMap));
        if (retList.isEmpty()) {
            return 0;
        }
        BigDecimal countTax = NumberUtil.toBigDecimal(retList.get(0).get("countTax"));
        BigDecimal inputTax = NumberUtil.toBigDecimal(retList.get(0).get("inputTax"));
        // Example: inputTax 150 with countTax 100 returns 50, while inputTax 90 returns 0, as does
        // an equal pair.
        if (inputTax.compareTo(countTax) <= 0) {
            return 0;
        }
        return inputTax.subtract(countTax);
    }

    /**
     * SQL text under the keys relation and NORelation, set through setSqlMap before evaluate is
     * called.
     */
    private Map<String, String> sqlMap;

    public Map<String, String> getSqlMap() {
        return sqlMap;
    }

    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }
    
    @Override
    public boolean validate() {
        return false;
    }
    
    @Override
    public String compiler(String arg0, ReportParams arg1) throws ParseException {
        return null;
    }
    
}
