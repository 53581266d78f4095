/*
 * Reads one field for an item code and year from the table that ReferTableFetcher maps the code
 * to. evaluate strips the quoted arguments and rejects a field name that is not a plain
 * identifier. It pastes the field and table names into the "amountSql" text before binding code
 * and year. When the report's defined parameters carry flag "1", the table is swapped for a
 * derived table that getDataFromReportParams builds from the report's item values. The result is
 * the queried number, or 0 for null or zero.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.ReferTableFetcher;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.InTaxParam;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 按项目编码从对应表取数
 */
public class InTaxFormula extends SqlFormula {
    /**
     * Starts empty; setSqlMap must supply the "amountSql" key before evaluate.
     */
    private Map<String, String> sqlMap = new HashMap<String, String>();

    @Override
    public Object evaluate(String formula, ReportParams reportparams) throws Exception {
        formula = formula.replaceAll("\\s", "");
        // Drops whitespace, the first fourteen characters and the closing character, leaving three
        // quoted arguments: item code, field name and year.
        formula = formula.substring(14, formula.length() - 1);
        String[] array = formula.split(",");
        String item = dropContainMark(array[0]);// 项目编码
        String fieldName = dropContainMark(array[1]);// 字段名
        // The field name is pasted into the SQL text below, so only letters, digits and
        // underscores are accepted.
        if (!isIdentifier(fieldName)) {
            throw new CodeException("formula.style", new String[0]);
        }
        // A year of "0" means the current year from InTaxParam.
        String year = "0".equals(dropContainMark(array[2])) ? String.valueOf(InTaxParam.year()) : dropContainMark(array[2]);
        DbSvr dbSvr = DbSvr.getDbService(reportparams.getAccountid());
        Map<String, String> param = new HashMap<String, String>();
        param.put("code", item);
        param.put("year", year);
        Map<String,String> map = ReferTableFetcher.getInstance().getMap();
        // ObjectUtils.toString turns a missing mapping into an empty string, which the blank check
        // then rejects.
        String tablename = ObjectUtils.toString(map.get(item));
        if(StringUtils.isBlank(tablename)){
            throw new CodeException("finance_re_formula.checkInTaxFormulaItem", new String[0]);
        }
        param.put("tableName", tablename);
        param.put("fieldName", fieldName);
        Map definedMap = reportparams.getDefinedParam();
        if(definedMap !=null){
            String flag = ObjectUtils.toString(definedMap.get("flag"));
            // Flag "1", in any letter case, replaces the table name with the inline derived table.
            if("1".equalsIgnoreCase(flag)){
                String table = getDataFromReportParams(reportparams);
                param.put("tableName", table);
            }
        }
        String sql = dbSvr.getSQLInfo(sqlMap.get("amountSql")).getSql();
        // Plain text replacement of every occurrence of "field" and "tableName". The remaining
        // placeholders, such as code and year, are bound from param by getEso.
        sql = sql.replace("field", param.get("fieldName")).replace("tableName", param.get("tableName"));
        SqlInfo amountSqlInfo = new SqlInfo(sql);        
        Number i =  dbSvr.exeEsoForNumber(amountSqlInfo.getEso(param));
        // Zero and null both give Integer 0.
        if (i == null || i.doubleValue() == 0) {
            return 0;
        }
        return i;
    }
        
    /**
     * Expects definedParam to hold an "items" map with at least one entry, whose values are
     * column-to-value maps. Each item becomes one select row, and the rows are joined by union
     * inside "( select * from ( ... ) a ) b". For an item {ccode: "01", amount: "5", cname: "x"}
     * the row is roughly select '01' ccode , 5 amount, with column order following map iteration.
     */
    public String getDataFromReportParams(ReportParams reportparams){
        Map definedMap = reportparams.getDefinedParam();
        Map items = (Map) definedMap.get("items");
        StringBuffer sql = new StringBuffer();
        sql = sql.append("( select * from (");
        Iterator iter = items.keySet().iterator();
        int length = 0;
        while (iter.hasNext()) {
            StringBuffer dataSql = new StringBuffer();
            dataSql.append(" select ");
            String id = ObjectUtils.toString(iter.next());
            Map datamap = (Map) items.get(id);
            Iterator it = datamap.keySet().iterator();
            while (it.hasNext()) {
                String key = ObjectUtils.toString(it.next());
                // Keys become column aliases in the SQL text, so a non-identifier key aborts with
                // IllegalArgumentException.
                if (!isIdentifier(key)) {
                    throw new IllegalArgumentException(key);
                }
                // Name columns are left out of the derived table.
                if(!"cname".equalsIgnoreCase(key) &&
                        !"cintaxitemname".equalsIgnoreCase(key)
                        && !"iitemname".equalsIgnoreCase(key) 
                        && !"cintangibleassetname".equalsIgnoreCase(key) 
                        && !"cfixedassetname".equalsIgnoreCase(key)){
                    String value = ObjectUtils.toString(datamap.get(key));
                    if(StringUtils.isBlank(value)){
                        value = "0";
                    }
                    // Code and id columns are always quoted, so a value such as "01" stays text.
                    // Other values are inserted bare when numeric, otherwise quoted with single
                    // quotes doubled.
                    if("cintaxitemguid".equalsIgnoreCase(key) || "ccode".equalsIgnoreCase(key) || "cguid".equalsIgnoreCase(key)){
                        dataSql.append("'").append(value.replace("'", "''")).append("'").append("  ").append(key).append(" , ");
                    }else if(isNumeric(value)){
                        dataSql.append(value).append("  ").append(key).append(" , ");
                    }else{
                        dataSql.append("'").append(value.replace("'", "''")).append("'").append("  ").append(key).append(" , ");
                    }
                }
            }
            String data =dataSql.toString();
            length = data.length();
            // Cuts the trailing ", " left by the last column.
            String dataString = data.substring(0, length-2);
            sql.append(dataString).append(" union ");
        }
        String temTable = sql.toString();
        length = temTable.length();
        // Cuts the trailing "union " left after the last row.
        temTable = temTable.substring(0, length-6);
        temTable = temTable + " ) a ) b";
        return temTable;
    }
    
    /**
     * Removes the first and last character, normally the surrounding quotes; the string needs at
     * least two characters.
     */
    public String dropContainMark(String str) {
        int length = str.length();
        return str.substring(1, length - 1);
    }

    private static boolean isIdentifier(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * A value counts as numeric when BigDecimal can parse it after trimming, so "1e3" and "-0.5"
     * both qualify.
     */
    private static boolean isNumeric(String str) {
        try {
            new BigDecimal(str.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public String compiler(String formula, ReportParams reportparams) throws ParseException {
        return null;
    }

    public void setSqlMap(Map<String, String> sqlMap) {
        this.sqlMap = sqlMap;
    }

}
