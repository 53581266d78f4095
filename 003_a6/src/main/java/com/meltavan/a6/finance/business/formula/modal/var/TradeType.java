/*
 * Returns the trade-type name for the company by joining the corporation tax-info table to the
 * trade-type table on the trade GUID.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class TradeType implements IReportVar {
    
    private String id;
    
    @Override
    public String getValue(String rptCode, ReportParams report) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String str ="select t.cName from CO_CorporationInfotaxInfo co,CO_TradeType t where co.cTrade = t.cGUID";
        String industryID = dbSvr.exeEsoForString(new SqlInfo(str).getEso(new HashMap<>()));
        // A blank result returns a fixed message string as the value instead of throwing, as the
        // registered-capital variable does.
        if (StringUtils.isBlank(industryID))
            industryID = "企业行业大类未设置！";
        return String.valueOf(industryID);
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
