/*
 * Evaluates account formulas against the A6GlRows ledger in two ways. getResult reads the formula,
 * with its leading =, from the params map on the bus. evaluateFormula takes the bare formula text
 * with parameters built by ReportParams.build.
 */
package com.meltavan.a6.finance.business.report;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.formula.service.FormulaService;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.view.DataMsgBus;

/** One formula evaluated in a one-cell report, from the bus or with report parameters. */
public class FormulaServiceTest {

    @Before
    public void setUp() {
        A6GlRows.open();
    }

    @Test
    public void acctFormulaOverTheBooks() {
        Map<String, Object> params = A6GlRows.march2024();
        params.put("formula", "=ACCT(\"1001\",\"QM\",\"\",0,0,0)+1");
        DataMsgBus bus = new DataMsgBus();
        bus.send("params", params);
        // 1001 closes at 600, plus 1 gives 601; below, 600 × 2 + 380 × 2 = 1960.
        assertEquals("601.00", new FormulaService().getResult(bus));
        assertEquals("1,960.00", new FormulaService().evaluateFormula("ACCT(\"1001\",\"QM\",\"\",0,0,0)*2+ACCT(\"2202\",\"QM\",\"\",0,0,0)*2",
                ReportParams.build(A6GlRows.march2024())));
    }
}
