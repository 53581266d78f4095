/*
 * Report variable that returns InTaxParam.year() as text, so the preference InTax_Param_Year, when
 * set, overrides the calendar year; the id field is only stored and returned.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.a6.ftc.intax.common.InTaxParam;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.var.IReportVar;

/**
 * 所得税年度
 */
public class IntaxYear  implements IReportVar {
    
    private String id;

    /** {@inheritDoc} */
    @Override
    public String getValue(String arg0, ReportParams arg1) {
        return String.valueOf(InTaxParam.year());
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
