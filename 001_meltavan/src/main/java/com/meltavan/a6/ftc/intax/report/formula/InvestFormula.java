/*
 * Report formula that returns an investment-income difference for one year from the query
 * inTaxFormula.getInvestDif. The first quoted argument picks the accounting method: 1 for the
 * equity method text and 2 for anything else. The second is the year, with "0" meaning the
 * income-tax year. The first row's diffrent column comes back as a BigDecimal, or 0 when no row is
 * found.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.common.InTaxParam;
import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p> </p>
 * 描述：获取投资收益差
 * <p> </p>
 */
public class InvestFormula extends SqlFormula {
    
    /**
     * {@inheritDoc}
     * 说明：返回投资收益差
     */
    public Object evaluate(String formula, ReportParams reportParams) throws Exception {
        // Uses the report's account database.
        DbSvr dbSvr = DbSvr.getDbService(reportParams.getAccountId());
        // 去掉所有空白
        String cleanStr = formula.replaceAll("\\s", "");
        // 获取参数内容
        String[] arryParamStr = cleanStr.substring(10, cleanStr.length() - 1).split(",");
        // 取数方式
        String methodeStr = arryParamStr[0].substring(1, arryParamStr[0].length() - 1);
        // 项目年度
        String retYear = arryParamStr[1].substring(1, arryParamStr[1].length() - 1);
        if ("0".equals(retYear)) {
            retYear = String.valueOf(InTaxParam.year());
        }
        else {
            retYear = arryParamStr[1].substring(1, arryParamStr[1].length() - 1);
        }
        // sql所需参数
        Map<String, String> retMap = new HashMap<String, String>();
        retMap.put("iYear", retYear);
        // Any text other than the equity method, a misspelling included, selects method 2 without
        // an error.
        int methodNum = methodeStr.equals("权益法") ? 1 : 2;
        retMap.put("iLenStoInvCouMethod", String.valueOf(methodNum));
        List<Map<String, Object>> retList = dbSvr.executeQuery(SqlInfo.createWithId("inTaxFormula.getInvestDif").getEso(retMap));
        if (retList.isEmpty()) {
            return 0;
        }
        else {
            return NumberUtil.toBigDecimal(retList.get(0).get("diffrent"));
        }
        
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean validate() {
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public String compiler(String arg0, ReportParams arg1) throws ParseException {
        return null;
    }
    
}
