package com.meltavan.a6.finance.business.bm;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

/** Job 26 of 003_a6: a bill's budget item with its year's budget and what the budget book has used of it. */
public class GetBudDataTest {

    @Test
    public void aBillsBudgetItemComesWithItsBudgetAndItsUse() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('GL', 2026, 1, 2026, 1)");
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('A6_BM_Bill_ap', 'y')");
        db.update("insert into BM_BudgetItemCnt (cCode, cTableName, cName) values ('cEmpGUID', 'CM_Employee', 'employee')");
        db.update("insert into CM_Employee (cGUID, cCode, cName) values ('e1', '001', 'Ann')");
        db.update("insert into BM_BudgetMethod (cGUID, cCode, cName, iNewYear) values ('m1', '01', 'expenses', 0)");
        db.update("insert into BM_BudgetItem (cGUID, cMethodGUID, cEmpGUID) values ('i1', 'm1', 'e1')");
        db.update("insert into BM_AcctItemBudget (cGUID, cHeadGUID, iYear, iAuditStatus, iHasGotExeFlag, iBugYear)"
                + " values ('a1', 'i1', 2026, '1', 1, 500)");
        db.update("insert into BM_BudgetControl (cGUID, cBudgetGUID, iYear, iControlPeriod, iControlType) values ('c1', 'm1', 2026, '4', '1')");
        db.update("insert into BM_ControlBill (cGUID, cControlGUID, cControlBill, cControlField) values ('cb1', 'c1', 'ap', '-1')");
        db.update("insert into BM_BudgetBook (cGUID, cMethodGUID, cBudgetGUID, cDataSource, cBillGUID, iYear, iMonth, iStatus, iDebit)"
                + " values ('k1', 'm1', 'i1', 'ap', 'b1', '2026', '3', 0, 300)");
        DataMsgBus bus = new DataMsgBus();
        bus.put("cbuscode", "ap");
        bus.put("listname", "lines");
        bus.put("billdate", "2026-05-10");
        bus.put("cempguid", "e1");
        List<List<Map>> list = new GetBudData().getBudList(bus);
        Map row = list.get(0).get(0);
        assertEquals("Ann", row.get("cempguid"));
        assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) row.get("buddata")));
        assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) row.get("budexe")));
    }
}
