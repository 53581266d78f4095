/*
 * Returns the tax number from the corporation-info table through the default database service,
 * reading one string and validating it before returning.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class TaxNo implements IReportVar{
    
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getValue(String rptCode, ReportParams report) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String taxNo = (dbSvr.exeEsoForString(new SqlInfo("select cTAXNo from CO_CorporationInfo").getEso(new HashMap<>())));
        // A blank tax number raises the checkTaxNo coded exception instead of returning a
        // placeholder, unlike the registered-capital and trade-type variables.
        if(StringUtils.isBlank(taxNo))
            throw new CodeException("finance_re_formula.checkTaxNo");
        return taxNo;
    }

	@Override
	public String getId() {
		return this.id;
	}

}
