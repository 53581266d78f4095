/*
 * Exercises month-end close and reopen over a ledger seeded at 2024-03. The ledger holds a cash
 * account, a bank parent with one child, a credit-direction sales account, their March books, and
 * one posted voucher whose lines match the books. CloseAcctService.close is expected to carry each
 * book into the next period and to advance the GL row in CO_SysInit, and
 * BackCloseAcctService.backClose undoes both. Each refusal test alters one seeded value so that a
 * check fails, then uses assertCloseRefused to confirm that neither the period nor the April books
 * changed.
 */
package com.meltavan.a6.finance.business.acctclose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.acctclose.service.BackCloseAcctService;
import com.meltavan.a6.finance.business.acctclose.service.CloseAcctService;
import com.meltavan.a6.finance.business.report.modal.ReportFactory;
import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.util.Context;
import com.meltavan.platform.view.DataMsgBus;

/** Month-end close with its checks, and reopening. */
public class CloseAcctTest {

    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        HostDb.openFresh();
        // Both decimal preferences are 2, and the report test's expected 150.00 shows two places.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen','2'), ('GL_Param_QtyDecLen','2')");
        // A TX row at the same period lets the first test check that the close writes a
        // CO_SysClosing row for another subsystem too.
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitState) values ('GL', 2024, 3, 1), ('TX', 2024, 3, 1)");
        // a2 is a non-leaf parent of a21, and its book is compared with its child's. a3 has
        // iBalanceDir -1, so its balance grows on the credit side.
        db.update("insert into GL_Account (cGUID, cCode, cName, iLeaf, cParentID, iBalanceDir) values ('a1','1001','Cash',1,null,1),"
                + " ('a2','1002','Bank',0,null,1), ('a21','100201','Bank A',1,'a2',1), ('a3','6001','Sales',1,null,-1)");
        // As seeded the data is consistent: a1's debit 50 and a3's credit 50 match the two voucher
        // lines, and b2's 1000 equals b21's 1000. The refusal tests break one of these equalities.
        db.update("insert into GL_AccountBook (cGUID,cAcctGUID,iYear,iMonth,iInitAMT,iDebitAMT,iCreditAMT,iYearDebitAMT,iYearCreditAMT)"
                + " values ('b1','a1',2024,3,100,50,0,250,0), ('b2','a2',2024,3,1000,0,0,0,0), ('b21','a21',2024,3,1000,0,0,0,0),"
                + " ('b3','a3',2024,3,0,0,50,0,150)");
        db.update("insert into GL_Voucher (cGUID,iYear,iMonth,dPostDate) values ('v1',2024,3,'2024-03-31')");
        db.update("insert into GL_VoucherLine (cGUID,cVouGUID,cAcctGUID,iDebitAMT,iCreditAMT) values ('l1','v1','a1',50,0), ('l2','v1','a3',0,50)");
    }

    /**
     * Returns the value as a BigDecimal, so callers compare with compareTo and ignore scale.
     */
    private BigDecimal opening(String acct, int month) {
        return new BigDecimal(db.getStringResult("select iInitAMT from GL_AccountBook where cAcctGUID=? and iMonth=?", acct, month));
    }

    /**
     * Encodes the GL period as year*100+month; for example, 2024 and 3 give "202403".
     */
    private String glPeriod() {
        return db.getStringResult("select cast(iYear*100+iMonth as varchar) from CO_SysInit where cSubSysCode='GL'");
    }

    @Test
    public void closeCarriesTheBooksAndMovesThePeriodThenReopenTakesItBack() {
        new CloseAcctService(db).close();

        // a1 is debit-direction, so 100 opening + 50 debit - 0 credit = 150. a3 is
        // credit-direction, so 0 + 50 credit - 0 debit = 50.
        assertEquals(0, opening("a1", 4).compareTo(new BigDecimal("150")));
        assertEquals(0, opening("a3", 4).compareTo(new BigDecimal("50")));
        assertEquals("202404", glPeriod());
        assertTrue(db.isHasResult("select 1 from CO_SysClosing where cSubSysCode='TX' and iYear=2024 and iMonth=3"));

        // Reopen must drop April's books and every closing row, and put the GL row back to 202403.
        new BackCloseAcctService(db).backClose();

        assertEquals("202403", glPeriod());
        assertTrue(!db.isHasResult("select 1 from GL_AccountBook where iMonth=4"));
        assertTrue(!db.isHasResult("select 1 from CO_SysClosing"));
    }

    /** The close moves the ledger's row as 'GL'; the report engine reads it as 'gl' (SQL Server's collation finds one row). */
    @Test
    public void theReportOfTheNextMonthReadsThePeriodThatTheCloseMoved() {
        // These fields and periods are set only for the report test. GL_Period has rows for months
        // 1, 3 and 4, but none for 2 or 5.
        db.update("update CO_SysInit set iInitYear=2024, iInitMonth=3");
        db.update("update GL_Account set cFullCode=cCode, iLevel=1");
        db.update("insert into GL_Period (iYear,iMonth,dBeginDate,dEndDate,iLeaf) values (2024,1,'2024-01-01','2024-01-31',1),"
                + " (2024,3,'2024-03-01','2024-03-31',1), (2024,4,'2024-04-01','2024-04-30',1)");
        new CloseAcctService(db).close();

        AcctInfoThread.clear(); // the thread caches of a new request
        // The period map's value is removed as well, so periods cached before the close are not
        // reused.
        ReportUtil.getPeriodMap().remove();
        Map<String, Object> april = new HashMap<String, Object>();
        april.put("irptyear", "2024");
        april.put("istartperiod", "4");
        april.put("iendperiod", "4");
        april.put("cinquiremode", "M");
        DataMsgBus bus = new DataMsgBus();
        // The cell key _0_1_1_ holds a formula over account 1001. With April as both start and end
        // period, the expected value is a1's carried 150, written with two decimals.
        bus.send("cells", new HashMap<String, Object>(Collections.singletonMap("_0_1_1_", "~formulaACCT(\"1001\",\"QM\",\"\",0,0,0)~formula")));
        bus.send("labels", new HashMap<String, Object>(Collections.singletonMap("0", "Sheet1")));
        bus.send("params", april);
        assertEquals("150.00", ((ReportFactory) Context.getBean("reportFactory")).reportCalculateData(bus).get("_0_1_1_"));
        // GL_Period has no May row, and the expected answer is still April's first day.
        assertEquals("2024-04-01", ReportUtil.getIncludePeriodFirstDay("2024", "5"));
    }

    /** The next month's rows keep their currency, foreign opening and year figures, and each project item its own row. */
    @Test
    public void theCloseCarriesEachBookWithItsCurrencyForeignFiguresAndAssistItems() {
        // b1 gets foreign figures: an opening of 20 + debit 10 - credit 0 should give an April
        // foreign opening of 30, and the year foreign debit of 40 should carry over unchanged.
        db.update("update GL_AccountBook set cCurGUID='cy2', iInitAMT_F=20, iDebitAMT_F=10, iCreditAMT_F=0, iYearDebitAMT_F=40 where cGUID='b1'");
        db.update("update GL_Account set iAcctItem=1 where cGUID='a1'");
        // a1 is flagged with iAcctItem, and its assist rows are split by project: p1 is 60 + 50 -
        // 0 = 110, while p2 stays at 40.
        db.update("insert into GL_AssistBook (cGUID,cAcctGUID,cCurGUID,iYear,iMonth,cProjectGUID,iInitAMT,iDebitAMT,iCreditAMT) values"
                + " ('s1','a1','cy2',2024,3,'p1',60,50,0), ('s2','a1','cy2',2024,3,'p2',40,0,0)");
        new CloseAcctService(db).close();

        // The + operator joins the strings, so currency, opening, foreign opening and year foreign
        // debit come back as one space-separated value.
        assertEquals("cy2 150 30 40", db.getStringResult("select cCurGUID+' '+cast(cast(iInitAMT as int) as varchar)+' '"
                + "+cast(cast(iInitAMT_F as int) as varchar)+' '+cast(cast(iYearDebitAMT_F as int) as varchar) from GL_AccountBook where cAcctGUID='a1' and iMonth=4"));
        assertEquals("110", db.getStringResult("select cast(cast(iInitAMT as int) as varchar) from GL_AssistBook where iMonth=4 and cCurGUID='cy2' and cProjectGUID='p1'"));
        assertEquals("40", db.getStringResult("select cast(cast(iInitAMT as int) as varchar) from GL_AssistBook where iMonth=4 and cCurGUID='cy2' and cProjectGUID='p2'"));
    }

    @Test
    public void anUnpostedVoucherOrABookThatDiffersFromTheVouchersBlocksTheClose() {
        // The first refusal is for a voucher with no post date. The second is for b1's debit of 40
        // no longer matching the voucher line's 50.
        db.update("update GL_Voucher set dPostDate=null");
        assertCloseRefused();
        db.update("update GL_Voucher set dPostDate='2024-03-31'");
        db.update("update GL_AccountBook set iDebitAMT=40 where cGUID='b1'");
        assertCloseRefused();
    }

    @Test
    public void aParentBookThatDiffersFromItsChildrenBlocksTheClose() {
        // b2 at 900 now differs from its only child b21 at 1000.
        db.update("update GL_AccountBook set iInitAMT=900 where cGUID='b2'");
        assertCloseRefused();
    }

    /**
     * Only a BusinessException counts as a refusal; any other exception type fails the test.
     * Nothing must have moved: the period stays 202403 and there are no April books.
     */
    private void assertCloseRefused() {
        try {
            new CloseAcctService(db).close();
            fail("closed");
        } catch (BusinessException e) {
            assertEquals("202403", glPeriod());
            assertTrue(!db.isHasResult("select 1 from GL_AccountBook where iMonth=4"));
        }
    }

    @Test
    public void decemberCarriesTheBalancesIntoJanuaryWithTheYearsAmountsStartingAgain() {
        // Every seeded period is moved to December, so the close rolls over into 2025-01.
        db.update("update CO_SysInit set iMonth=12");
        db.update("update GL_AccountBook set iMonth=12");
        db.update("update GL_Voucher set iMonth=12");
        db.update("update GL_Account set iAcctItem=1 where cGUID='a1'");
        // This assist row is keyed by customer rather than project and carries a year debit of
        // 250.
        db.update("insert into GL_AssistBook (cGUID,cAcctGUID,iYear,iMonth,cCustGUID,iInitAMT,iDebitAMT,iCreditAMT,iYearDebitAMT) values"
                + " ('s1','a1',2024,12,'cu1',100,50,0,250)");
        new CloseAcctService(db).close();

        assertEquals(0, new BigDecimal(db.getStringResult("select iInitAMT from GL_AccountBook where cAcctGUID='a1' and iYear=2025 and iMonth=1"))
                .compareTo(new BigDecimal("150")));
        // A signum of zero means b1's year debit of 250 is not carried into January: the year
        // amounts start again.
        assertEquals(0, new BigDecimal(db.getStringResult("select iYearDebitAMT from GL_AccountBook where cAcctGUID='a1' and iYear=2025"))
                .signum());
        // The customer assist row carries into the new year as 100 + 50 - 0 = 150.
        assertEquals("150", db.getStringResult("select cast(cast(iInitAMT as int) as varchar) from GL_AssistBook where iYear=2025 and cCustGUID='cu1'"));
        assertEquals("202501", glPeriod());
    }
}
