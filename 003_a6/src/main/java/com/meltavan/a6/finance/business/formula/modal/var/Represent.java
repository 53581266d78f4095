/*
 * Returns the enterprise manager field from the corporation tax-info table through the default
 * database service, following the same read-then-validate pattern as the tax-number and telephone
 * variables.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class Represent implements IReportVar{

    private String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getValue(String rptCode, ReportParams report) {
    	DbSvr dbSvr = DbSvr.getDbService(null);
		String cEnpMng = dbSvr.exeEsoForString(new SqlInfo("select cEnpMng from CO_CorporationInfotaxInfo").getEso(new HashMap<>()));
		// Blank values are not defaulted: the coded exception with the checkRepresent key goes to
		// the caller evaluating the formula, so this variable yields no value until the field is
		// filled.
		if(StringUtils.isBlank(cEnpMng))
			throw new CodeException("finance_re_formula.checkRepresent");
		return cEnpMng;
    }

}
