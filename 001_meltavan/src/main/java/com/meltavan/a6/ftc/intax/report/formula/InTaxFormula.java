/*
 * Report formula that reads an item's amount from the table the item belongs to. It parses three
 * quoted arguments: item code, column name and year. It rejects a column name that is not a plain
 * identifier and looks up the item's table and cGUID through the SQL named tabelFieldSql. It then
 * runs the SQL named amountSql after writing the column and table names into its text. sqlMap
 * starts empty, so setSqlMap must supply both ids before evaluate. A year of "0" means the
 * income-tax year; a null or zero amount comes back as the integer 0.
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
 * 
 * <p>
 * 描述：所得税公式
 * </p>
 */
public class InTaxFormula extends SqlFormula {

    private Map<String, String> sqlMap;

    public InTaxFormula() {
        super();
        sqlMap = new HashMap<String, String>();
    }

    /** {@inheritDoc} */
    public Object evaluate(String formula, ReportParams reportParams) throws Exception {
        String cleanStr = formula.replaceAll("\\s", "");
        // 去掉函数名及括号
        String paramStr = cleanStr.substring(14, cleanStr.length() - 1);
        String[] arryParamStr = paramStr.split(",");
        // 科目编码 去掉首尾引号
        String retCode = dropContainMark(arryParamStr[0]);
        // 表字段名 去掉首尾引号
        String retField = dropContainMark(arryParamStr[1]);
        // The column name is written into the SQL text, so only letters, digits and underscores
        // that do not start with a digit pass: nAmount passes, while n-Amount and 1st fail.
        if (!isIdentifier(retField)) {
            throw new BusinessException("字段名称不正确!");
        }
        // 项目年度 去掉首尾引号
        String retYear = dropContainMark(arryParamStr[2]);
        if ("0".equals(retYear)) {
            retYear = String.valueOf(InTaxParam.year());
        }
        else {
            retYear = dropContainMark(arryParamStr[2]);
        }
        DbSvr dbSvr = DbSvr.getDbService(reportParams.getAccountId());
        // 获取科目所属表以及表中字段的名字
        SqlInfo sqltableFieldSql = SqlInfo.createWithId(sqlMap.get("tabelFieldSql"));
        Map<String, String> retMap = new HashMap<String, String>();
        retMap.put("code", retCode);
        List<Map<String, Object>> ret = dbSvr.executeQuery(sqltableFieldSql.getEso(retMap));
        if (ret.isEmpty()) {
            throw new BusinessException("项目不存在!");
        }

        // Only the first row is used; its tableName and cGUID feed the amount query.
        retMap.put("tableName", ret.get(0).get("tableName").toString());
        retMap.put("fieldName", retField);
        retMap.put("cGUID", ret.get(0).get("cGUID").toString());
        retMap.put("year", retYear);
         // 带表名路径SQL
        String amountSQL = SqlInfo.createWithId(sqlMap.get("amountSql")).getSql().replace("field", retMap.get("fieldName")).replace("tableName", retMap.get("tableName")).toString();
        SqlInfo amountInfo = new SqlInfo(amountSQL); 
        Number retNum = dbSvr.exeEsoForNumber(amountInfo.getEso(retMap));
        if (null == retNum || retNum.doubleValue() == 0) {
            return 0;
        }
        return retNum;
    }

    public String dropContainMark(String cleanStr) {
        // Removes the first and last characters without checking that they are quotes. A string
        // shorter than two characters throws StringIndexOutOfBoundsException.
        return cleanStr.substring(1, cleanStr.length() - 1);
    }

    private static boolean isIdentifier(String name) {
        // Null, empty or digit-first names fail at once. Character.isLetterOrDigit accepts any
        // Unicode letter or digit, not only ASCII ones.
        if (name == null || name.isEmpty() || Character.isDigit(name.charAt(0))) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    /** {@inheritDoc} */
    public boolean validate() {
        return false;
    }

    /** {@inheritDoc} */
    public String compiler(String arg0, ReportParams arg1) throws ParseException {
        return null;
    }

    
    /**
     * @param sqlMap the sqlMap to set
     */
    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }

}
