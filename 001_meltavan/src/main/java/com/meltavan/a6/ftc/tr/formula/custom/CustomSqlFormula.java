/*
 * Custom formula backed by a stored SQL statement. evaluate parses the formula's arguments into a
 * map keyed by the parameter English names. It then adds the report's defined parameters on top
 * and passes the stored SQL to the sqlRunner bean, which runs it in normal or debug mode.
 */
package com.meltavan.a6.ftc.tr.formula.custom;

import com.meltavan.a6.ftc.tr.formula.FormulaUtil;
import com.meltavan.a6.ftc.tr.formula.SqlRunner;
import com.meltavan.a6.ftc.tr.util.Context;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomSqlFormula extends CustomFormula {

    // sql语句的通用格式定义为：select * from table where column={parmId}……
    private String sql;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    @Override
    public Object evaluate(String formula, ReportParams param) throws
            Exception {
        Map inputParam = FormulaUtil.getInputFormulaParamMap(formula);
        Map definedParam = param.getDefinedParam();
        if (null != definedParam && !definedParam.isEmpty()) {
            // putAll lets report-defined parameters replace formula arguments that have the same
            // key.
            inputParam.putAll(definedParam);
        }
        SqlRunner runner = (SqlRunner) Context.getBean("sqlRunner");
        // The result may be a BigDecimal or a Double 0.0, depending on the path SqlRunner takes.
        return runner.runSql(param, inputParam, this.sql);
    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public String compiler(String origin, ReportParams param) throws
            ParseException {
        return null;
    }

    /**
     * 替换sql语句中的参数
     *
     * @param sql
     * @param m
     * @return
     */
    private String replaceParam(String sql, Map m) {
        String result = sql;
        for (Object key : m.keySet()) {
            Matcher matcher = Pattern.compile("\\{" + key + "\\}").matcher(
                    result);
            StringBuffer buffer = new StringBuffer();
            Object obj = m.get(key);
            while (matcher.find()) {
                matcher.appendReplacement(buffer, obj.toString());
            }
            matcher.appendTail(buffer);
            result = buffer.toString();
        }
        return result;
    }

    /**
     * Demonstrates replaceParam: both {cguid} become 123 and both {iyear} become 2010.
     */
    public static void main(String[] args) {
        CustomSqlFormula csf = new CustomSqlFormula();
        String sql =
                "select * from gl_voucher where cguid={cguid} and iyear={iyear} and cguid={cguid} and iyear={iyear}";
        Map m = new HashMap();
        m.put("cguid", "123");
        m.put("iyear", 2010);
        sql = csf.replaceParam(sql, m);
        System.out.println(sql);
    }

}
