/*
 * Returns one of two fixed labels chosen only by the accounting-system code from InTaxParam: code
 * 1 gives the first label and any other code gives the second; the report code and parameters are
 * not read.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.InTaxParam;

public class FinCountCode implements IReportVar {
    
    private String id;

    @Override
    public String getValue(String rptCode,ReportParams report) {
        String str=InTaxParam.accountingSystem()==1? "2010年新企业会计准则":"其他企业制度";
        return String.valueOf(str);
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
}
