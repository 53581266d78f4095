/*
 * Report formula that reads one depreciation figure for an item. It strips whitespace and parses
 * three quoted arguments: item code, amount key and year. It then looks up the item's cGUID
 * through the SQL named tabelFieldSql and runs the SQL named getDeprYearSql with the mapped column
 * written into its text. Both SQL ids come from sqlMap and the column names from fieldMap, so both
 * setters must be called before evaluate. A year of "0" means the income-tax year; a null or zero
 * amount comes back as the integer 0.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.common.InTaxParam;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 描述：提取年度折旧额
 * <p>
 */
public class DeprYearFormula extends SqlFormula {
    
    /**
     * Keys tabelFieldSql and getDeprYearSql give ids loaded with SqlInfo.createWithId.
     */
    private Map<String, String> sqlMap;
    /**
     * Maps the amount key from the formula to the column name put into the depreciation SQL.
     */
    private Map<String, String> fieldMap;
    
    @Override
    public Object evaluate(String paramString, ReportParams reportParams) throws Exception {
        String cleanStr = paramString.replaceAll("\\s", "");
        // Drops the first nine characters, the function name and opening parenthesis, and the
        // closing parenthesis. Splitting on commas means no argument may contain a comma. Each
        // argument then loses its first and last character, its quotes. Fewer than three arguments
        // raise ArrayIndexOutOfBoundsException.
        String[] splitStr = cleanStr.substring(9, cleanStr.length() - 1).split(",");
        // 需要提取折旧方式科目
        String retCName = splitStr[0].substring(1, splitStr[0].length() - 1);
        // 需要提取金额科目
        String retFiled = splitStr[1].substring(1, splitStr[1].length() - 1);
        // 需要提取项目年度
        String retYear = splitStr[2].substring(1, splitStr[2].length() - 1);
        if ("0".equals(retYear)) {
            retYear = String.valueOf(InTaxParam.year());
        }
        // Uses the report's account database, unlike the formulas that call getDbService(null).
        DbSvr dbSvr = DbSvr.getDbService(reportParams.getAccountId());
        // 获取科目
        SqlInfo queryCodeSQL = SqlInfo.createWithId(sqlMap.get("tabelFieldSql"));
        Map<String, String> retMap = new HashMap<String, String>();
        retMap.put("code", retCName);
        List<Map<String, Object>> accList = dbSvr.executeQuery(queryCodeSQL.getEso(retMap));
        if (accList.isEmpty()) {
            throw new BusinessException("项目不存在!");
        }
        
        // retFiled is translated through fieldMap. The stored SQL's literal text "fieldName" is
        // then replaced by the mapped column; an unmapped key is refused like an unknown item.
        if (fieldMap.get(retFiled) == null) {
            throw new BusinessException("项目不存在!");
        }
        retMap.put("fieldName", fieldMap.get(retFiled));
        // When the lookup returns several rows, only the first item is used.
        retMap.put("cGUID", accList.get(0).get("cGUID").toString());
        retMap.put("iYear", retYear);
        // 带表名路径SQL
        String amountSQL = SqlInfo.createWithId(sqlMap.get("getDeprYearSql")).getSql()
                .replace("fieldName", retMap.get("fieldName")).toString();
        SqlInfo amountInfo = new SqlInfo(amountSQL);
        Number retNum = dbSvr.exeEsoForNumber(amountInfo.getEso(retMap));
        if (null == retNum || retNum.doubleValue() == 0) {
            // Zero comes back as an Integer 0; other amounts come back as the Number the query
            // returned.
            return 0;
        }
        return retNum;
    }
    
    @Override
    public boolean validate() {
        return false;
    }
    
    @Override
    public String compiler(String arg0, ReportParams arg1) throws ParseException {
        return null;
    }
    
    /**
     * @param sqlMap the sqlMap to set
     */
    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }
    
    /**
     * @param fieldMap the fieldMap to set
     */
    public void setFieldMap(Map<String, String> fieldMap) {
        this.fieldMap = fieldMap;
    }
}
