/*
 * Runs the automatic cash-flow assignment over a list of voucher ids and inspects the errMsg and
 * msg entries of the returned map, along with the rows written to GL_VoucherLineCashflow. In one
 * test the voucher has a cash-flow account line and a mapping from its opposite account to an
 * item. In the other it has no cash-flow account at all and is expected to be reported by its
 * code.
 */
package com.meltavan.a6.finance.business.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.meltavan.a6.finance.business.cf.service.AutoAddCashflowService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Cash-flow items assigned to a voucher's cash lines from the opposite accounts' settings. */
public class AutoAddCashflowTest {

    @Test
    public void theCashLineGetsTheItemSetForItsOppositeAccount() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into GL_VoucherType (cGUID, cCode, cName) values ('7', 'JI', 'General')");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, dVouDate, cVouTypeGUID) values ('101', 2024, 3, '0001', '2024-03-05', '7')");
        // a1 has iCashFlow 1 and is the line that needs an item; a2 is not a cash-flow account and
        // is its opposite side.
        db.update("insert into GL_Account (cGUID, cCode, cName, cFullName, iLeaf, iStatus, iCashFlow, iCashFlowDir) values"
                + " ('a1', '1001', 'Cash', 'Cash', 1, 1, 1, 1), ('a2', '6001', 'Sales', 'Sales', 1, 1, 0, 0)");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, iDebitAMT, iCreditAMT) values"
                + " ('l1', '101', 1, 'a1', 100, 0), ('l2', '101', 2, 'a2', 0, 100)");
        db.update("insert into GL_CashFlowItem (cGUID, cCode, cName, iLeaf, iStatus, iFlowDirect, iAppend) values ('c1', '01', 'Sales receipts', 1, 1, 1, 0)");
        // Maps opposite account a2 to item c1, marked with iDefault 1.
        db.update("insert into GL_CashflowOppAcctRela (cGUID, cCashFlowItem, cOppAcct, iDirection, iNumber, iDefault) values ('r1', 'c1', 'a2', -1, 1, 1)");

        Map result = new AutoAddCashflowService().autoAddCashflow(Arrays.asList("101"));

        // errMsg must be present and empty, not missing, when the voucher goes through.
        assertEquals("", result.get("errMsg"));
        // Only l1, the cash-flow line, receives item c1, for its full 100 debit; no row is written
        // for l2.
        assertEquals("l1 c1 100.00", db.getStringResult("select cVouLineGUID + ' ' + cCashItemGUID + ' ' + cast(cast(iCashFlowAMT as decimal(10,2)) as varchar) from GL_VoucherLineCashflow"));
    }

    @Test
    public void aVoucherWithoutACashFlowLineIsReportedAndNotCountedAsDone() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into GL_VoucherType (cGUID, cCode, cName) values ('7', 'JI', 'General')");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, dVouDate, cVouTypeGUID) values ('101', 2024, 3, '0001', '2024-03-05', '7')");
        // Neither a2 nor a3 has iCashFlow set, so no line of the voucher can take an item.
        db.update("insert into GL_Account (cGUID, cCode, cName, iLeaf, iStatus, iCashFlow) values ('a2', '6001', 'Sales', 1, 1, 0), ('a3', '1122', 'Receivables', 1, 1, 0)");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, iDebitAMT, iCreditAMT) values ('l1', '101', 1, 'a3', 100, 0), ('l2', '101', 2, 'a2', 0, 100)");

        Map result = new AutoAddCashflowService().autoAddCashflow(Arrays.asList("101"));

        // The error must name the voucher by its code 0001; the message is also passed as the
        // assertion text so that a failure shows it.
        assertTrue(String.valueOf(result.get("errMsg")), String.valueOf(result.get("errMsg")).contains("0001"));
        // The summary message must report zero vouchers done (共有0张).
        assertTrue(String.valueOf(result.get("msg")), String.valueOf(result.get("msg")).contains("共有0张"));
    }
}
