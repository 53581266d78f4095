package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.platform.db.DbSvr;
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
        DbSvr dbSrv = DbSvr.getDbService(reportParams.getAccountId());
        // After whitespace removal, the formula must be longer than ten characters, or the
        // substring call below throws StringIndexOutOfBoundsException.
        String cleanStr = formula.replaceAll("\\s", "");
        // 获取参数内容
        String[] paramSplitArry = cleanStr.substring(10, cleanStr.length() - 1).split(",");
        // 公式中关联情况
        String param = paramSplitArry[0].substring(1, paramSplitArry[0].length() - 1);
        return null;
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
