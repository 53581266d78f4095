package com.meltavan.a6.ftc.tr;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.meltavan.a6.ftc.tr.formula.service.TxFormulaCaculator;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/**
 * The rows the tax-return and custom-formula tests read (src/test/resources/tr.sql): the custom
 * formula FZJE("acct",month) with its category, an account book of 2024, tax rates and input
 * invoices from October 2023 to February 2024.
 */
public final class TrRows {

    private TrRows() {
    }

    public static DbSvr open() throws Exception {
        HostDb.openFresh();
        HostDb.runScript(new File("src/test/resources/tr.sql"));
        return DbSvr.getDefaultDbService();
    }

    /** The formula's value in February 2024, through the formula service (which registers the formulas). */
    public static Object february(String formula) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iRptYear", "2024");
        params.put("iStartPeriod", "2");
        params.put("iEndPeriod", "2");
        return new TxFormulaCaculator().getResult(formula, params);
    }
}
