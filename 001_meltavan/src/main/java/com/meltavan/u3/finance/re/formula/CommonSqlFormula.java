/*
 * Evaluates a user-written SQL formula by running its embedded statement as a numeric query. The
 * database is chosen by the account id in ReportParams, and the statement's placeholders are bound
 * from the defined parameters. A null query result becomes 0.0. Any failure is logged and rethrown
 * with the cause attached.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.u3.U3C;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 可以通用的SQL公式
 * 原理和nsql类似通过编写sql 比如select sum(cdebitamt) from gl_voucherentry where cCacl_AC='%?404%' 查出数据
 *
 */
public class CommonSqlFormula extends SqlFormula {

    private static final Logger log = Logger.getLogger(CommonSqlFormula.class);

    @Override
    public Object evaluate(String formula, ReportParams params) throws Exception {
        try {
            // Drops a fixed 7-character leading part and the final character, so only the SQL
            // between them is executed.
            String sql=formula.substring(7,formula.length()-1);
            // A blank account id is turned into null so that the default database service is used
            // instead of an account database.
            String account = StringUtils.isBlank(params.getAccountId()) ? null : params.getAccountId();
            DbSvr dbSvr=null;
            if(account==null){
                dbSvr=DbSvr.getDbService(null);
            }else{
                dbSvr =U3C.getAccountDbSvr(account);
            }
            SqlInfo sqlInfo=new SqlInfo(sql);
            // Placeholders in the SQL are bound from getDefinedParam, not from the other report
            // fields.
            Eso eso = sqlInfo.getEso(params.getDefinedParam());
            Number resNum=dbSvr.exeEsoForNumber(eso);
            if(resNum!=null){
                return resNum;
            }else{
                return 0.0;
            }
        } catch (Exception e) {
            log.error("sql异常,请检查", e);
            throw new Exception("sql异常,请检查", e);
        }
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public String compiler(String formula, ReportParams params) {
        return "";
    }
}
