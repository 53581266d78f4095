/*
 * Report formula that evaluates a named tax indicator. It reads the indicator's cFormula from
 * TX_TaxIndicators using the quoted name in its argument. It adds that formula to the report's
 * parameter map and passes both to the reDataProvider bean, returning the bean's getOneData
 * result. A name with no row or with more than one row raises BusinessException.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;
import com.meltavan.u3.finance.re.provider.ReportDataProvider;

import java.util.List;
import java.util.Map;

/**
 * 按指标名称取指标公式并计算其值
 */
public class IndicatorFormula extends SqlFormula {
    
    //报表取数接口
    private ReportDataProvider provider = null;
    
    /** {@inheritDoc} */
    @Override
    public Object evaluate(String formula, ReportParams reportParams) throws Exception {
        // 初始化取数接口
        this.provider = (ReportDataProvider) Context.getBean("reDataProvider");
        
        String cleanStr = formula.replaceAll("\\s", "");
        // 去掉函数名及括号
        String paramStr = cleanStr.substring(10, cleanStr.length() - 1);
        // The indicator table is read through the default database service.
        DbSvr syncDsBase = DbSvr.getDbService(null);
        
        String[] arryParamStr = paramStr.split(",");
        DataMsgBus dmb = new DataMsgBus();
        // 指标名称
        dmb.put("cName", arryParamStr[0].substring(1, arryParamStr[0].length() - 1));
        // 取指标公式
        SqlInfo sqlInfo = new SqlInfo("select cFormula from TX_TaxIndicators where cName ={cName}");
        List<Map<String, Object>> retList = syncDsBase.executeQuery(sqlInfo.getEso(dmb));
        if (retList != null && !retList.isEmpty()) {
            // Duplicate names are refused rather than resolved to one row; the message shows the
            // argument with its quotes.
            if(retList.size() > 1){
                throw new BusinessException(arryParamStr[0]+"有多个指标！");
            }
            // The report's parameters go into the bus under params, with the indicator's formula
            // added under cFormula.
            Map<String, Object> params = (Map) ReportParams.getParamsMap(reportParams);
            params.put("cFormula", retList.get(0).get("cFormula"));
            dmb.put("params", params);
            // 调用公共方法获取该指标对应的值
            return provider.getOneData(dmb);
        } else {
            throw new BusinessException("没有设置该指标！");
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean validate() {
        return false;
    }
    
    /** {@inheritDoc} */
    @Override
    public String compiler(String arg0, ReportParams arg1) throws ParseException {
        return null;
    }
}
