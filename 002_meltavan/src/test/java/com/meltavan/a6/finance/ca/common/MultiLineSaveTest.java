/*
 * Checks that MultiLineSave.doBeforeEach accepts one journal row, given the header values on a
 * DataMsgBus, and writes a counter entry into CA_CashStatement. That cash row must point back at
 * the journal row through cToAccountRelation and carry the opposite direction.
 */
package com.meltavan.a6.finance.ca.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.ca.CaRows;
import com.meltavan.platform.util.NoCaseMap;
import com.meltavan.platform.view.DataMsgBus;

/** 1a of 002: the multi-line journal save with its counter entry. */
public class MultiLineSaveTest {

    @Before
    public void setUp() {
        CaRows.open();
    }

    @Test
    public void rowIsKeptAndTheCounterCashRowPointsAtIt() {
        DataMsgBus bus = new DataMsgBus();
        bus.send("cBankAcctGUID", "ba1");
        bus.send("cAccountGUID", "a1002");
        bus.send("currency", "rmb");
        bus.send("iStatus", "0");
        Map<String, Object> row = new NoCaseMap<String, Object>();
        row.put("dDate", "2026-12-06");
        // An outflow of 80 with counter account a1001, so the mirror asserted below has to come
        // out as an inflow with direction 1.
        row.put("iDCDir", "-1");
        row.put("iAmount", "80");
        row.put("iAmount_F", "80");
        row.put("iExchRate", "1");
        row.put("cToAcctGUID", "a1001");

        assertTrue(new MultiLineSave().doBeforeEach(bus, row));
        Map cash = CaRows.rows("select * from CA_CashStatement").get(0);
        assertEquals(row.get("cGUID"), cash.get("cToAccountRelation"));
        assertEquals(1, ((Number) cash.get("iDCDir")).intValue());
    }
}
