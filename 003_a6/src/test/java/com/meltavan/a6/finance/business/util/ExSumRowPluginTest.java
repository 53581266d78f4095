/*
 * Tests ExSumRowPlugin, which inserts a subtotal row after each run of rows sharing the group
 * column, summing the sum column into it. plugin fixes sum to iAMT and group to cDept, then
 * applies extra settings. The tests expect a setting such as cName to appear as a fixed value in
 * every subtotal row, and list to name the bus key holding the rows.
 */
package com.meltavan.a6.finance.business.util;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** Subtotal rows after each group of a query's rows. */
public class ExSumRowPluginTest {

    private static List<Map> rows() {
        List<Map> rows = new ArrayList<Map>();
        // Two A rows then one B row give five rows out: A 10, A 5, subtotal 15, B 7, subtotal 7.
        String[][] data = { { "A", "10" }, { "A", "5" }, { "B", "7" } };
        for (String[] d : data) {
            Map row = new HashMap();
            row.put("cDept", d[0]);
            row.put("iAMT", new BigDecimal(d[1]));
            rows.add(row);
        }
        return rows;
    }

    /**
     * settings alternate name and value; an odd count would index past the array.
     */
    private static ExSumRowPlugin plugin(String... settings) {
        ExSumRowPlugin plugin = new ExSumRowPlugin();
        plugin.setValue("sum", "iAMT");
        plugin.setValue("group", "cDept");
        for (int i = 0; i < settings.length; i += 2) {
            plugin.setValue(settings[i], settings[i + 1]);
        }
        return plugin;
    }

    @Test
    public void aSumRowWithTheFixedValuesFollowsEachGroup() {
        List<Map> out = plugin("cName", "Subtotal").doResult(new DataMsgBus(), new SqlInfo("select 1"), rows());
        assertEquals(5, out.size());
        assertEquals("Subtotal", out.get(2).get("cName"));
        // compareTo ignores BigDecimal scale, so a sum such as 15.00 still matches 15.
        assertEquals(0, new BigDecimal("15").compareTo((BigDecimal) out.get(2).get("iAMT")));
        assertEquals(0, new BigDecimal("7").compareTo((BigDecimal) out.get(4).get("iAMT")));
    }

    @Test
    public void theListSettingNamesTheRowsOnTheBus() {
        DataMsgBus bus = new DataMsgBus();
        // The rows travel on the bus under the key that the list setting names.
        bus.send("rows", rows());
        plugin("list", "rows").doSubmitAction(new AbstractForm("f"), bus);
        List<Map> out = (List<Map>) bus.get("rows");
        // Five rows again, and the subtotal row gets no list entry: the setting names the bus key
        // and is not copied into the row like cName.
        assertEquals(5, out.size());
        assertEquals(null, out.get(2).get("list"));
    }
}
