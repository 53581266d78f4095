/*
 * Checks the data-provider bean taken from the application context, on the ledger that GlRows
 * opens. march() puts a formula and the March 2024 period in params; items are maps of name and
 * formula, and results come back for each item or as a single value. Items may read one another by
 * name, matched through a pattern given in params. A failing item reports its error in cInfo while
 * the other items still get values.
 */
package com.meltavan.u3.finance.re.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.u3.finance.re.GlRows;

/** The data-provider service (bean reDataProvider) on the ledger of GlRows. */
public class ReportDataProviderTest {

    private ReportDataProvider provider;

    @Before
    public void setUp() {
        GlRows.open();
        provider = (ReportDataProvider) Context.getBean("reDataProvider");
    }

    private static DataMsgBus march(String formula) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cFormula", formula);
        params.put("iRptYear", "2024");
        params.put("iStartPeriod", "3");
        params.put("iEndPeriod", "3");
        DataMsgBus bus = new DataMsgBus();
        bus.send("params", params);
        return bus;
    }

    private static Map<String, Object> item(String name, String formula) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("cItem", name);
        item.put("cFormula", formula);
        return item;
    }

    @Test
    public void getDataWorksOutItemsThatReadEachOther() {
        DataMsgBus bus = march(null);
        ((Map) bus.get("params")).put("pattern", "\\[\\w+\\]");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        items.add(item("[cash]", "ACCT(\"1001\",\"QM\",\"\",0,0,0)"));
        items.add(item("[payable]", "ACCT(\"2202\",\"QM\",\"\",0,0,0)"));
        // Worked out from the two items above in the same call: 600 - 380 = 220.
        items.add(item("[net]", "[cash]-[payable]"));
        items.add(item("[bad]", "ACCT(\"1001\",\"XX\",\"\",0,0,0)"));
        bus.send("cells", items);
        List<Map> result = provider.getData(bus);
        assertEquals("600.00", result.get(0).get("cData"));
        assertEquals("380.00", result.get(1).get("cData"));
        assertEquals("220.00", result.get(2).get("cData"));
        // Results keep the order of the items; XX is not a fetch type, so this item carries an
        // error text while the others still get values.
        assertEquals("不存在XX取数类型", result.get(3).get("cInfo"));
    }

    @Test
    public void oneFormulaFormattedOrRaw() throws Exception {
        // getOneData returns formatted text: 600 + 380 gives 980.00.
        assertEquals("980.00", provider.getOneData(march("ACCT(\"1001\",\"QM\",\"\",0,0,0)+ACCT(\"2202\",\"QM\",\"\",0,0,0)")));
        DataMsgBus bus = march("ACCT(\"1001\",\"JFS\",\"\",0,0,0)");
        ((Map) bus.get("params")).put("bIncludeVoucher", "1");
        // getOneOrientData returns the raw BigDecimal; compareTo ignores scale, which equals would
        // not.
        assertEquals(0, new BigDecimal("160").compareTo((BigDecimal) provider.getOneOrientData(bus)));
    }

    @Test
    public void aFormulaNeedsThePeriods() {
        DataMsgBus bus = march("ACCT(\"1001\",\"QM\",\"\",0,0,0)");
        ((Map) bus.get("params")).remove("iEndPeriod");
        try {
            provider.getOneOrientData(bus);
            fail("a formula without periods was worked out");
        } catch (CodeException e) {
            assertEquals("re.noperiod", e.getCode());
        }
    }
}
