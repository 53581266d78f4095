/*
 * Reads the industry id from the corporation tax-info table and turns it into one of two fixed
 * labels, raising a coded exception when no id is set.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class IndustryID implements IReportVar {

    private String id;

    @Override
    public String getValue(String rptCode,ReportParams report) {
        DbSvr dbSvr = DbSvr.getDbService(null);
        String industryID = (dbSvr.exeEsoForString(new SqlInfo(
                "select iIndustryId from CO_CorporationInfotaxInfo")
                .getEso(new HashMap())));
        // Null, empty or whitespace ids are not defaulted; evaluation stops with the
        // checkIndustryID message key.
        if (StringUtils.isBlank(industryID))
            throw new CodeException("finance_re_formula.checkIndustryID");

        // Only the exact string "1" selects the first label; for example "01" or " 1" both fall to
        // the second.
        return String.valueOf("1".equals(industryID) ? "工业企业" : "其他企业");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
