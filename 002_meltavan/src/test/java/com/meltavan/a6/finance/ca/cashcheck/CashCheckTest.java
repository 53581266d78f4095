/*
 * Tests the cash count form for account a1001. It covers loading the book amount and count grid,
 * and saving a count made of denomination rows by unit columns. It also checks that duplicate or
 * back-dated counts are refused and that only the newest count may be deleted. The load plugin
 * takes SQL ids, while the save plugin and delete check take the SQL text returned by text(). The
 * order of saves within a test decides which count is the newest.
 */
package com.meltavan.a6.finance.ca.cashcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** 1k of 002: the cash count of cash account a1001 (opening 200, +300, -50: book 450 in December). */
public class CashCheckTest {

    private static final String K = "finance_ca_cashcheck.";

    private final AbstractForm form = new AbstractForm("ca_cashcheck");

    @Before
    public void setUp() {
        CaRows.open();
        // +300 and -50 on top of the opening 200 give the December book amount of 450.
        CaRows.row("CA_CashStatement", "k1", "2026-12-02", 1, 300, 1);
        CaRows.row("CA_CashStatement", "k2", "2026-12-05", -1, 50, 1);
        // Denomination rows 100 and 10 and unit columns piece (1) and bundle (100); grid cells are
        // keyed by these GUIDs.
        CaRows.DB.update("insert into CA_CashCheckRow (cGUID, iOrder, cUnit, iConversion) values ('r100', 1, '100', 100), ('r10', 2, '10', 10)");
        CaRows.DB.update("insert into CA_CashCheckCol (cGUID, iOrder, cColUnit, iColConversion) values ('piece', 1, 'piece', 1), ('bundle', 2, 'bundle', 100)");
    }

    /**
     * Resolves a SQL id to its statement text for the plugins that take SQL directly.
     */
    private static String text(String id) {
        return SqlInfo.getPureSql(K + id);
    }

    private DataMsgBus bus(String date) {
        DataMsgBus bus = new DataMsgBus();
        bus.send("cAccountGUID", "a1001");
        bus.send("dDate", date);
        return bus;
    }

    /**
     * Load plugin wired with the SQL ids for rows, columns, stored cells and book amount.
     */
    private NewFormLoadPlugin load() {
        NewFormLoadPlugin load = new NewFormLoadPlugin();
        load.setValue("rowsql", K + "rows");
        load.setValue("colsql", K + "cols");
        load.setValue("dbDataSql", K + "data");
        load.setValue("amountsql", K + "amount");
        return load;
    }

    /** Saves a count of the date: four 100s and four 10s; returns its cguid. */
    private String save(String date) {
        NewFormSavePlugin save = new NewFormSavePlugin();
        for (String[] s : new String[][] { { "insMainSql", "insMain" }, { "insDetailSql", "insDetail" }, { "updMainSql", "updMain" },
                { "updDetailSql", "updDetail" }, { "selectSql", "sameDate" } }) {
            save.setValue(s[0], text(s[1]));
        }
        DataMsgBus bus = bus(date);
        // Book 450, counted 440 (4 × 100 + 4 × 10), difference 440 - 450 = -10.
        bus.send("amount", "450");
        bus.send("checkamount", "440");
        bus.send("diffamount", "-10");
        // Each grid row names its denomination in cguid and holds one cell per column GUID.
        Map<String, Object> r100 = new HashMap<String, Object>();
        r100.put("cguid", "r100");
        r100.put("piece", "4");
        r100.put("bundle", "");
        Map<String, Object> r10 = new HashMap<String, Object>();
        r10.put("cguid", "r10");
        r10.put("piece", "4");
        bus.send("grid", Arrays.asList(r100, r10));
        save.doSubmitAction(form, bus);
        // The new count's key is read back from the form for later loads and deletes.
        return form.getWidgetValues().get("cguid").toString();
    }

    @Test
    public void countIsSavedAndLoadedBack() {
        // On a date with no saved count, the form shows the book amount 450 and a three-row grid.
        load().doSubmitAction(form, bus("2026-12-10"));
        assertEquals(0, new BigDecimal(450).compareTo((BigDecimal) form.getWidgetValues().get("amount")));
        assertEquals(3, ((List) form.getWidgetValues().get("grid")).size());

        String guid = save("2026-12-10");
        DataMsgBus again = bus("2026-12-10");
        again.send("cguid", guid);
        // With the saved cguid and the cancel action, the load returns the stored count:
        // difference -10 and four pieces in the 100 row.
        again.setNewAction("cancel");
        load().doSubmitAction(form, again);
        assertEquals(0, new BigDecimal(-10).compareTo((BigDecimal) form.getWidgetValues().get("diffamount")));
        List<Map> grid = (List<Map>) form.getWidgetValues().get("grid");
        assertEquals("r100 4 ", grid.get(0).get("cguid") + " " + ((BigDecimal) grid.get(0).get("piece")).intValue() + " "
                + grid.get(0).get("bundle"));
    }

    @Test
    public void saveRefusesASecondCountOfTheDayAndEarlierDates() {
        save("2026-12-10");
        // A second count on December 10, and counts dated before it, must each throw a
        // BusinessException.
        for (String date : new String[] { "2026-12-10", "2026-12-09", "2026-11-30" }) {
            try {
                save(date);
                fail(date);
            } catch (BusinessException e) {
                // refused
            }
        }
        // Only the first count was written.
        assertEquals(1, CaRows.rows("select cGUID from CA_CashCheck").size());
    }

    @Test
    public void onlyTheLastCountMayBeDeleted() {
        String first = save("2026-12-10");
        String second = save("2026-12-12");
        DeleteValidator check = new DeleteValidator();
        // The check takes SQL text and throws a CodeException with the notLast code for a count
        // older than the newest.
        check.setValue("sql", text("current"));
        DataMsgBus bus = new DataMsgBus();
        bus.send("cguid", first);
        try {
            check.doSubmitAction(form, bus);
            fail();
        } catch (CodeException e) {
            assertEquals("finance_ca_cashcheck.notLast", e.getCode());
        }
        // The December 12 count is the newest, so its check passes without throwing.
        bus.send("cguid", second);
        check.doSubmitAction(form, bus);
    }
}
