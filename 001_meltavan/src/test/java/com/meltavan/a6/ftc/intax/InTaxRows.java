package com.meltavan.a6.ftc.intax;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.provider.ReportDataProvider;

/**
 * The income-tax data the tax-report tests read, on a fresh database: the rows of
 * src/test/resources/intax.sql (the income-tax year 2024, the company keeping the 2007 standard).
 */
public final class InTaxRows {

    private InTaxRows() {
    }

    public static DbSvr open() throws Exception {
        HostDb.openFresh();
        HostDb.runScript(new File("src/test/resources/intax.sql"));
        return DbSvr.getDefaultDbService();
    }

    /** The bus that asks reDataProvider for the formula in March 2024 (definedMap: the tax screen's values). */
    public static DataMsgBus march(String formula) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cFormula", formula);
        params.put("iRptYear", "2024");
        params.put("iStartPeriod", "3");
        params.put("iEndPeriod", "3");
        Map<String, Object> defined = new HashMap<String, Object>();
        defined.put("iRptYear", "2024");
        defined.put("iPeriod", "3");
        defined.put("preType", "M");
        params.put("definedMap", defined);
        DataMsgBus bus = new DataMsgBus();
        bus.send("params", params);
        return bus;
    }

    /** The value of the formula in March 2024, unformatted. */
    public static Object value(String formula) {
        return ((ReportDataProvider) Context.getBean("reDataProvider")).getOneOrientData(march(formula));
    }
}
