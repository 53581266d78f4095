/*
 * Report variable that gives the name of the accounting system. Code 1 from
 * InTaxParam.accountingSystem() gives the 2007 new enterprise accounting standard text; any other
 * code gives the text for other enterprise systems. The id field is only stored and returned.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.common.InTaxParam;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.var.IReportVar;

/**
 * <p>
 * 描述：会计制度
 * </p>
 */
public class FinCountCode implements IReportVar {
    
    private String id;
    
    /** {@inheritDoc} */
    @Override
    public String getValue(String arg0, ReportParams arg1) {
        // 1：企业新会计准则；其他：其他企业会计制度
        int param = InTaxParam.accountingSystem();
        StringBuffer retStr = new StringBuffer();
        switch (param) {
            case 1:
                retStr.append("2007年新企业会计准则");
                break;
            default:
                retStr.append("其他企业制度");
                break;
        }
        return String.valueOf(retStr);
    }
    
    /**
     * @return id
     */
    public String getId() {
        return id;
    }
    
    /**
     * @param id 要设置的 id
     */
    public void setId(String id) {
        this.id = id;
    }
    
}
