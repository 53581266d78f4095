/*
 * Supplies the company name for reports: it reads the account-name column of the corporation-info
 * table and returns it, or an empty string when no name is set.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CompanyVar implements IReportVar {
    private String id;

    @Override
    public String getId(){
        return this.id;
    }
    
    @Override
    public String getValue(String rptCode,ReportParams report) {
        Map eoParams = new HashMap();
        // Unlike the other variables here, which pass null, this one selects the database service
        // by the report's account id.
        DbSvr dbSvr = DbSvr.getDbService(report.getAccountid());
        String company = dbSvr.exeEsoForString(new SqlInfo("select cAccName from co_CorporationInfo").getEso(eoParams));
        // Null, empty or whitespace becomes an empty string, so no coded exception is raised for a
        // missing name.
        company = StringUtils.isBlank(company) ? "" : company;
        return company;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
}
