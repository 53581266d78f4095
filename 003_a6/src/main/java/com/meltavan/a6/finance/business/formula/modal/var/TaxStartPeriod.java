/*
 * Computes the first day of the taxable period from the company's opening date and the tax year in
 * InTaxParam. A company opened before the tax year starts on January 1; one opened within it
 * starts on the first of its opening month. A missing opening date, or one in a later year, raises
 * a coded exception.
 */
package com.meltavan.a6.finance.business.formula.modal.var;

import com.meltavan.a6.finance.business.formula.modal.IReportVar;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.InTaxParam;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class TaxStartPeriod implements IReportVar {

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
        String dOpenDate = dbSvr.exeEsoForString(new SqlInfo("select dOpenDate from CO_CorporationInfo").getEso(new HashMap<>()));
        if (StringUtils.isBlank(dOpenDate)) {
            throw new CodeException("re.openDate1");
        }
        // The stored date is expected to begin with a four-digit year and then a month, as in
        // yyyy-MM-dd; e.g. "2023-05-17" gives year 2023.
        int year = Integer.parseInt(dOpenDate.substring(0, 4));
        int taxYear = InTaxParam.year();
        if (year > taxYear) {
            throw new CodeException("re.openDate");
        }
        // opened during the tax year: start from the first day of the opening month
        if (year == taxYear) {
            // Tax year 2023 with opening date "2023-05-17" gives "2023-05-01".
            return dOpenDate.substring(0, 7) + "-01";
        }
        // Tax year 2023 with an opening year of 2019 gives "2023-01-01".
        return taxYear + "-01-01";
    }
}
