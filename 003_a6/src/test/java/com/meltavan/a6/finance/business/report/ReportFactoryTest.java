/*
 * Calculates three cells with reportCalculate, which returns one row per cell carrying id and
 * data. The first call returns values: 600, 380 and their sum 980. After model 1 is sent on the
 * same bus, data holds each cell's formula with a leading = in place of its value.
 */
package com.meltavan.a6.finance.business.report;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.report.modal.ReportFactory;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

/** The reportFactory bean calculating a sheet. */
public class ReportFactoryTest {

    @Before
    public void setUp() {
        A6GlRows.open();
    }

    @Test
    public void sheetOfAccountBalancesAndTheirSum() {
        Map<String, Object> cells = new HashMap<String, Object>();
        cells.put("_0_1_1_", "~formulaACCT(\"1001\",\"QM\",\"\",0,0,0)~formula");
        cells.put("_0_1_2_", "~formulaACCT(\"2202\",\"QM\",\"\",0,0,0)~formula");
        cells.put("_0_1_3_", "~formulaSUM(A1:A2)~formula");
        Map<String, Object> labels = new HashMap<String, Object>();
        labels.put("0", "Sheet1");
        DataMsgBus bus = new DataMsgBus();
        bus.send("cells", cells);
        bus.send("labels", labels);
        bus.send("params", A6GlRows.march2024());
        ReportFactory factory = (ReportFactory) Context.getBean("reportFactory");
        Map<String, String> data = new HashMap<String, String>();
        // Rows are keyed into a map so the asserts do not depend on row order.
        for (Map<String, String> row : factory.reportCalculate(bus)) {
            data.put(row.get("id"), row.get("data"));
        }
        assertEquals("600.00", data.get("_0_1_1_"));
        assertEquals("380.00", data.get("_0_1_2_"));
        assertEquals("980.00", data.get("_0_1_3_"));
        // Same bus and cells; model 1 makes data the formula text.
        bus.send("model", "1");
        List<Map<String, String>> rows = factory.reportCalculate(bus);
        for (Map<String, String> row : rows) {
            if ("_0_1_3_".equals(row.get("id"))) {
                assertEquals("=SUM(A1:A2)", row.get("data"));
            }
        }
        // Three rows either way, one per cell.
        assertEquals(3, rows.size());
    }
}
