/*
 * Runs a formula's SQL and returns one number. In normal mode runSql expands the SQL with the
 * platform's SqlInfo and runs it on the database chosen by FormulaUtil.getDbSvr. In debug mode,
 * taken from FormulaCalcModel, it rewrites placeholders through PtSqlTransfer and queries through
 * the JdbcTemplate of the sqlRunner bean. queryForBigDecimal reads the first column of a single
 * row, treating SQL NULL and query failures as zero.
 */
package com.meltavan.a6.ftc.tr.formula;

import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.a6.ftc.tr.util.Context;
import com.meltavan.a6.ftc.tr.util.ContextUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.u3.finance.re.ReportParams;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class SqlRunner {

    private JdbcTemplate jdbcTemplate;
    private Logger log = Logger.getLogger(SqlRunner.class);

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public BigDecimal queryForBigDecimal(String sql) {
        return queryForBigDecimal(sql, new Object[]{});
    }

    public BigDecimal queryForBigDecimal(String sql, Object[] parameters) {
        log.debug(sql);
        Object tmp = null;
        try {
            // queryForObject expects exactly one row; zero or several rows throw, and that is
            // caught below and turned into 0 like any other query error.
            tmp = this.getJdbcTemplate().queryForObject(sql, parameters,
                    new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws
                        SQLException {
                    return rs.getObject(1) == null ? Integer.valueOf(0) : rs.getObject(1);
                }
            });
        } catch (Exception e) {
            log.error("Query failed, using 0: " + sql, e);
            tmp = 0;
        }
        // Conversion goes through the value's string form so that any numeric column type works; a
        // non-numeric first column makes this constructor throw, and that is outside the try.
        return new BigDecimal(String.valueOf(tmp));
    }

    /**
     * Manual check through the Spring context: runs a plain sum, then the same query path with two
     * placeholders rewritten by PtSqlTransfer.
     */
    public static void main(String[] args) {
        SqlRunner runner = (SqlRunner) ContextUtil.getBean("sqlRunner");
        BigDecimal val = runner.queryForBigDecimal(
                "select sum(money) from v_gl_cashflow");
        System.out.println(val);
        Map map = new HashMap();
        map.put("start", "2010-03-30");
        map.put("end", "2010-03-31");
        ITransfer transfer = new PtSqlTransfer(map);
        TransferResult result = new TransferResult();
        try {
            transfer.doTransfer(
                    "select sum(idebittotal) from gl_voucher where dvoudate between {start:dvoudate} and {end:dvoudate}",
                    result);
        } catch (Exception e) {
            System.out.println("\u8bf7\u68c0\u67e5sql\u548c\u53c2\u6570\u662f\u5426\u6b63\u786e");
            return;
        }
        System.out.println(result.toString());
        val = runner.queryForBigDecimal(result.getSql(), result.getArgs().toArray());
        System.out.println(val);
    }

    public Object runSql(ReportParams param, Map map, String sql) {
        // The debug flag was fixed when FormulaCalcModel loaded, so switching modes needs the
        // setting changed before that class loads.
        if (!FormulaCalcModel.isDebug()) {
            return runByPtDbSvr(param, map, sql);
        } else {
            return debugBySqlRunner(sql,map);
        }
    }

    public Object runSql(Map map, String sql) {
        if (!FormulaCalcModel.isDebug()) {
        // Without an accountId entry in the map, the ReportParams has no account id and the
        // default database is used.
        ReportParams param = new ReportParams();
        if (map.get("accountId") != null) {
            param.setAccountId(map.get("accountId").toString());
        }
        return runByPtDbSvr(param, map, sql);
        } else {
            return debugBySqlRunner(sql,map);
        }
    }

    public Object runByPtDbSvr(ReportParams param, Map map, String sql) {
        DbSvr db = FormulaUtil.getDbSvr(param);
        // Map entries fill the SqlInfo statement; when the result converts to null, a Double 0.0
        // is returned, so callers get either a Double or a BigDecimal.
        BigDecimal val = NumberUtil.toBigDecimal(db.exeEsoForString(new SqlInfo(sql).getEso(map)));
        if (null == val) {
            return 0.0;
        }
        return val;
    }

    public Object debugBySqlRunner(String sql, Map map) {
        // Queries through the sqlRunner bean taken from Context, not through this instance, so the
        // bean's JdbcTemplate is the one used.
        SqlRunner runner = (SqlRunner) Context.getBean("sqlRunner");
        ITransfer transfer = new PtSqlTransfer(map);
        TransferResult result = new TransferResult();
        try {
            transfer.doTransfer(sql, result);
        } catch (Exception e) {
            // Any rewrite failure, including a null parameter that has no default, is reported as
            // this BusinessException.
            throw new BusinessException("\u8bf7\u68c0\u67e5sql\u548c\u53c2\u6570\u662f\u5426\u6b63\u786e");

        }
        return runner.queryForBigDecimal(result.getSql(), result.getArgs().toArray());
    }
}
