/*
 * Returns the registered capital from the corporation-info table using the default database
 * service. When it is blank, a fixed message string is returned instead of throwing, so that
 * message itself becomes the variable's value.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class RegisteredCapital implements IReportVar{

    private String id;
    
    @Override
    public String getValue(String rptCode, ReportParams report) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String registeredCapital = (dbSvr.exeEsoForString(new SqlInfo("select cRegistCaptial from CO_CorporationInfo").getEso(new HashMap<>())));
        // Null, empty and whitespace-only results all take the message path.
        if(StringUtils.isBlank(registeredCapital)){
            registeredCapital = "注册资金未设置！";
        }
        return registeredCapital;
    }
    
    
    public void setId(String id) {
        this.id = id;
    }
    
    
    @Override
    public String getId() {
        return this.id;
    }

}
