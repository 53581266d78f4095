/*
 * Tests GenVAPRVouService, which turns a voucher's tax lines into TX_PaymentVoucher rows, refuses
 * a second import of the same voucher and deletes rows by voucher with delVAPRVou.
 * VoucherRows.open supplies a prepared database, and setUp adds supplier s1, whom the tax line
 * names. importData returns a list of message texts that is empty on success. Marking a row as
 * summarised blocks both import and delete.
 */
package com.meltavan.a6.finance.business.voucher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.platform.db.DbSvr;

/** Input tax vouchers from a voucher's tax lines (import, dedupe, delete). */
public class GenVAPRVouServiceTest {

    private DbSvr db;

    @Before
    public void setUp() {
        db = VoucherRows.open();
        db.update("insert into CM_Supplier (cGUID, cCode, cName, cRegCode) values ('s1', '01', 'Mill', 'R-1')");
    }

    /** One tax line as the tax split hands it over (AOS.FAP.AutoSplitGLVoucher.GL_Service). */
    private static List<Map> taxLine(String guid) {
        // Only cGUID changes between calls, so t1 and t2 describe the same line of voucher v1; the
        // duplicate refusal thus keys on more than the line's own cGUID.
        Map m = new LinkedHashMap();
        m.put("cGUID", guid);
        m.put("iYear", 2026);
        m.put("iMonth", 12);
        m.put("cVouGUID", "v1");
        m.put("cCode", "1");
        m.put("iRows", 2);
        m.put("cAcctGUID", "a6001");
        m.put("dVouDate", "2026-12-17");
        m.put("iStatus", 1);
        m.put("cVouTypeGUID", "vt1");
        m.put("cSupGUID", "s1");
        m.put("cSupTaxNo", "R-1");
        // The tax amount 13 is the value checked after import.
        m.put("iTaxAmount", new BigDecimal("13"));
        m.put("iredvoucher", 0);
        m.put("iDataSource", "2");
        List<Map> l = new ArrayList<Map>();
        l.add(m);
        return l;
    }

    private GenVAPRVouService payments() {
        // The table name selects TX_PaymentVoucher as the target; the no-argument getInstance used
        // for deletes takes no table.
        return GenVAPRVouService.getInstance("TX_PaymentVoucher", "false", db);
    }

    @Test
    public void taxLineIsImportedOnceAndDeletedWithItsVoucher() {
        assertEquals(0, payments().importData(taxLine("t1")).size());
        // The stored amount may come back with a scale such as 13.00; it is read as text and
        // stripTrailingZeros brings it back to 13.
        assertEquals(new BigDecimal("13"), new BigDecimal(VoucherRows.row(db,
                "select iTaxAmount from TX_PaymentVoucher where cVouGUID='v1'").get("iTaxAmount").toString()).stripTrailingZeros());

        List<String> again = payments().importData(taxLine("t2"));
        // Importing v1 again returns a message at index 0 with the duplicate text checked.
        assertTrue(again.toString(), again.get(0).contains("重复"));

        // A successful delete returns an empty map.
        assertEquals(new HashMap(), GenVAPRVouService.getInstance().delVAPRVou("v1"));
        assertEquals(0, db.getListResult("select cGUID from TX_PaymentVoucher").size());
    }

    @Test
    public void summarisedPeriodRefusesImportAndDelete() {
        payments().importData(taxLine("t1"));
        // A cSumOutVATID value marks the row as part of a summary.
        db.update("update TX_PaymentVoucher set cSumOutVATID='sum1'");

        List<String> errors = payments().importData(taxLine("t2"));
        // The summary message is expected at index 1 of the import errors, after a first message.
        // The delete answers with msg, and the one row stays.
        assertTrue(errors.toString(), errors.get(1).contains("汇总"));
        assertTrue(GenVAPRVouService.getInstance().delVAPRVou("v1").get("msg").toString().contains("汇总"));
        assertEquals(1, db.getListResult("select cGUID from TX_PaymentVoucher").size());
    }
}
