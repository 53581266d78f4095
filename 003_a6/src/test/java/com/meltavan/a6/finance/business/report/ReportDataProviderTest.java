/*
 * Gets the reDataProvider bean from the context over the A6GlRows ledger. getData fills cData for
 * each template item from its cFormula, and a later formula may name an earlier item. getOneData
 * evaluates the single cFormula found in the params, and throws CodeException when iEndPeriod is
 * missing. The parameter keys here are mixed-case, unlike the report screen's keys.
 */
package com.meltavan.a6.finance.business.report;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.report.service.ReportDataProvider;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

/** The reDataProvider bean filling template cells and a single cell. */
public class ReportDataProviderTest {

    private ReportDataProvider provider;

    @Before
    public void setUp() {
        A6GlRows.open();
        provider = (ReportDataProvider) Context.getBean("reDataProvider");
    }

    /**
     * Starts from the March 2024 periods and adds the given key-value pairs. Keys must be Strings,
     * and an odd count indexes past the end.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iRptYear", "2024");
        params.put("iStartPeriod", "3");
        params.put("iEndPeriod", "3");
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private static Map<String, Object> item(String name, String formula) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("cItem", name);
        item.put("cFormula", formula);
        return item;
    }

    @Test
    public void templateCellsAndOneCellFromTheBooks() throws Exception {
        List<Map<String, Object>> cells = new ArrayList<Map<String, Object>>();
        cells.add(item("cash", "ACCT(\"1001\",\"QM\",\"\",0,0,0)"));
        cells.add(item("total", "cash+ACCT(\"2202\",\"QM\",\"\",0,0,0)"));
        DataMsgBus bus = new DataMsgBus();
        // pattern is sent along with the items; total's reference to cash resolves to 600, giving
        // 600 + 380 = 980.
        bus.send("params", params("pattern", "[a-z]+"));
        bus.send("cells", cells);
        List<Map> filled = provider.getData(bus);
        assertEquals("600.00", filled.get(0).get("cData"));
        assertEquals("980.00", filled.get(1).get("cData"));
        bus = new DataMsgBus();
        bus.send("params", params("cFormula", "ACCT(\"1002\",\"QM\",\"\",0,0,0)"));
        // 1002's closing from the fixture, 1000 - 250.
        assertEquals("750.00", provider.getOneData(bus));
    }

    @Test(expected = CodeException.class)
    public void periodsAreRequired() throws Exception {
        DataMsgBus bus = new DataMsgBus();
        Map<String, Object> params = params("cFormula", "1+1");
        // Year and start period alone are not enough for a single cell.
        params.remove("iEndPeriod");
        bus.send("params", params);
        provider.getOneData(bus);
    }
}
