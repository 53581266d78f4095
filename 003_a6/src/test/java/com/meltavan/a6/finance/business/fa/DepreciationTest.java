/*
 * Runs the depreciation service for March 2024 over two fixed-asset cards and checks the
 * depreciation lines, department shares, close checks, initialisation and audit that follow from
 * it. setUp writes, for each card, one card row, one account row and its department rows. The
 * tests then alter these rows before calling depr(), the shared entry point that passes the
 * operating date 2024-03-31. Results are read back with plain SQL through the same default DbSvr.
 * Amounts are compared with compareTo, so a stored 190.00 still equals 190.
 */
package com.meltavan.a6.finance.business.fa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.fa.service.CloseAcctService;
import com.meltavan.a6.finance.business.fa.service.DepreciationService;
import com.meltavan.a6.finance.business.fa.service.InitService;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** One month's depreciation run over the period's asset cards; close checks and init. */
public class DepreciationTest {

    /**
     * Default database service shared by setUp, the helpers and the assertions, so each test
     * writes its fixture and reads its results through the same service.
     */
    private final DbSvr db = DbSvr.getDefaultDbService();

    @Before
    public void setUp() {
        // Runs before every insert, so the fixture below is written after HostDb.openFresh() for
        // each test.
        HostDb.openFresh();
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen','2'), ('U3_FA_DeprType','normal')");
        // The FA subsystem sits in 2024 period 3, which is why the close check for month 3 can
        // pass while month 2 is refused as not current.
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitState) values ('FA', 2024, 3, 1)");
        // Status st1 allows depreciation (iIfDepr 1) and st0 does not; a card whose account row
        // points at st0 is skipped by depr().
        db.update("insert into FA_UseStatus (cGUID, cName, iIfDepr) values ('st1','in use',1), ('st0','idle',0)");
        // Cards link to their account rows by cCardID (K1, K2) and to their department rows by
        // cGUID (c1, c2); both cards start with method U3FA00000000000001.
        db.update("insert into FA_Cards (cGUID,cCardID,cAssetCode,iNumber,iInitFlag,cNewYear,cNewPeriod,cDeprMethodGUID) values"
                + " ('c1','K1','A001',1,1,2024,1,'U3FA00000000000001'), ('c2','K2','A002',2,1,2024,1,'U3FA00000000000001')");
        // Worked figures: f1 is 12000 at a 5% residual rate over 60 periods, with 2 used and 380
        // accumulated, and 190 fits both 12000 × 0.95 / 60 and (11400 − 380) / 58. f2 gives 285 in
        // the same two ways, from 36000 over 120 periods with 10 used and 2850 accumulated.
        db.update("insert into FA_FixAccount (cGUID,cCardID,iRelNumber,iYear,iPeriod,cDeprRule,iValueAmt,iLifePeriods,iPeriodsUsed,"
                + "iAccudepr,iResiDueValRate,iAMiuValueRead,cDeprMethodGUID,cInitStatusGUID) values"
                + " ('f1','K1',1,2024,3,'1',12000,60,2,380,5,0,'U3FA00000000000001','st1'),"
                + " ('f2','K2',2,2024,3,'1',36000,120,10,2850,5,0,'U3FA00000000000001','st1')");
        // Card c1 goes wholly to D01, while c2 is split 60/40 between D01 and D02 with different
        // allotment accounts, so c2's 285 yields 171 and 114.
        db.update("insert into FA_CardDept (cGUID,cHeadGUID,cDeptGUID,cAllotAcctGUID,iAllotRate) values"
                + " ('d1','c1','D01','ac1',100), ('d2','c2','D01','ac1',60), ('d3','c2','D02','ac2',40)");
    }

    /**
     * Returns the service's result, which the tests read as the number of cards depreciated: 2
     * normally, and 1 when a card's status stops it.
     */
    private int depr() {
        Map bus = new HashMap();
        bus.put("dOperateDate", "2024-03-31");
        return new DepreciationService().depr(bus);
    }

    /**
     * getStringResult returns the single value as text; a null or non-numeric result makes the
     * BigDecimal constructor throw, which fails the test.
     */
    private BigDecimal amount(String sql) {
        return new BigDecimal(db.getStringResult(sql));
    }

    @Test
    public void straightLineDepreciationOfTwoCardsSplitOverTheirDepartments() {
        assertEquals(2, depr());

        assertEquals(0, amount("select iDeprAMT from FA_DeprLine where cCardGUID='c1'").compareTo(new BigDecimal("190")));
        // The line's accumulated figure is the account's 2850 plus this period's 285.
        assertEquals(0, amount("select iAccudepr from FA_DeprLine where cCardGUID='c2'").compareTo(new BigDecimal("3135")));
        // D02 holds 40% of c2's 285, which is 114.
        assertEquals(0, amount("select d.iDeptVDepr from FA_DeprLineDept d join FA_DeprLine l on l.cGUID=d.cHeadGUID"
                + " where l.cCardGUID='c2' and d.cDeptGUID='D02'").compareTo(new BigDecimal("114")));
        // One depreciation header is written for the period, however many cards it covers.
        assertEquals("1", db.getStringResult("select cast(count(*) as varchar) from FA_Depreciation where iYear=2024 and iPeriod=3"));
    }

    @Test
    public void aWorkLoadCardIsDepreciatedByThePeriodsWorkOverTheWorkLeft() {
        // Method U3FA00000000000003 is charged by workload; the card and its account row are both
        // switched so they agree.
        db.update("update FA_Cards set cDeprMethodGUID='U3FA00000000000003' where cGUID='c2'");
        // Here iLifePeriods and iPeriodsUsed act as total and used work: (36000 − 1800 residual −
        // 2850 accumulated) / (10000 − 2000) × 400 = 31350 / 8000 × 400 = 1567.50.
        db.update("update FA_FixAccount set cDeprMethodGUID='U3FA00000000000003', iLifePeriods=10000, iPeriodsUsed=2000, iResiDueVal=1800 where cGUID='f2'");
        // The period's workload is found through a header for 2024/3 with status 1 and a line that
        // names the card by cCardID K2.
        db.update("insert into FA_WorkLoad (cGUID, iYear, iPeriod, iStatus) values ('w1', 2024, 3, 1)");
        db.update("insert into FA_WorkLoadLine (cGUID, cHeadGUID, cCardID, iWLoadQty) values ('wl1', 'w1', 'K2', 400)");

        assertEquals(2, depr());

        assertEquals(0, amount("select iDeprAMT from FA_DeprLine where cCardGUID='c2'").compareTo(new BigDecimal("1567.50")));
    }

    @Test
    public void aWorkLoadCardDepreciatedPastItsResidualValueIsChargedNothing() {
        db.update("update FA_Cards set cDeprMethodGUID='U3FA00000000000003' where cGUID='c2'");
        // With 35000 already accumulated, 36000 − 1800 − 35000 is −800, so nothing is left to
        // charge and the amount comes out as zero rather than negative.
        db.update("update FA_FixAccount set cDeprMethodGUID='U3FA00000000000003', iLifePeriods=10000, iPeriodsUsed=2000, iAccudepr=35000, iResiDueVal=1800 where cGUID='f2'");
        db.update("insert into FA_WorkLoad (cGUID, iYear, iPeriod, iStatus) values ('w1', 2024, 3, 1)");
        db.update("insert into FA_WorkLoadLine (cGUID, cHeadGUID, cCardID, iWLoadQty) values ('wl1', 'w1', 'K2', 400)");

        assertEquals(2, depr());

        // signum() checks for zero whatever scale the stored value has.
        assertEquals(0, amount("select iDeprAMT from FA_DeprLine where cCardGUID='c2'").signum());
    }

    @Test
    public void aCardWhoseStatusStopsDepreciationIsLeftOutAndARerunReplacesTheLines() {
        // f1's status st0 has iIfDepr 0, so only c2 is depreciated.
        db.update("update FA_FixAccount set cInitStatusGUID='st0' where cGUID='f1'");
        assertEquals(1, depr());
        // A second run for the same period returns 1 again and, going by the counts below,
        // replaces the first run's line and header instead of adding to them.
        assertEquals(1, depr());
        assertEquals("1", db.getStringResult("select cast(count(*) as varchar) from FA_DeprLine"));
        assertEquals("1", db.getStringResult("select cast(count(*) as varchar) from FA_Depreciation"));
    }

    @Test
    public void aRerunKeepingAModifiedLineKeepsEachOfItsDepartmentShares() {
        depr();
        // The amount is changed by hand after the first run; the rerun passes reCalModify, and the
        // assertions expect that line to be kept.
        db.update("update FA_DeprLine set iDeprAMT=300 where cCardGUID='c2'");
        Map bus = new HashMap();
        bus.put("dOperateDate", "2024-03-31");
        bus.put("reCalModify", "true");
        assertEquals(2, new DepreciationService().depr(bus));

        // Both department rows remain, and D01 still takes its 60%: 300 × 0.6 = 180.
        assertEquals("2", db.getStringResult("select cast(count(*) as varchar) from FA_DeprLineDept d join FA_DeprLine l"
                + " on l.cGUID=d.cHeadGUID where l.cCardGUID='c2'"));
        assertEquals(0, amount("select d.iDeptVDepr from FA_DeprLineDept d join FA_DeprLine l on l.cGUID=d.cHeadGUID"
                + " where l.cCardGUID='c2' and d.cDeptGUID='D01'").compareTo(new BigDecimal("180")));
    }

    /**
     * Passes only when checkCloseAcct throws a CodeException whose message contains the given
     * code; a normal return fails the test.
     */
    private void assertCloseRefused(int month, String code) {
        try {
            new CloseAcctService().checkCloseAcct(2024, month);
            fail("close allowed");
        } catch (CodeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(code));
        }
    }

    @Test
    public void theCurrentPeriodClosesOnceItsCardsAreDepreciated() {
        // With all of these preferences set to n, the outcome below turns on whether the period
        // has been depreciated.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('U3_FA_CloseCheckDepr','n'), ('U3_FA_CloseCheckVoucher','n'),"
                + " ('U3_FA_OrgValueControlDepr','n'), ('U3_FA_DeprControlDepr','n'), ('U3_FA_AMiuControlDepr','n'),"
                + " ('U3_FA_ResiDueControlDepr','n'), ('U3_FA_UsePeriodControlDepr','n'), ('U3_FA_UseControlDepr','n'), ('U3_FA_CloseCheckBill','n')");
        // Before depr() runs, month 3 is refused with finance_fa_accountclose_newcardNotdepr.
        assertCloseRefused(3, "finance_fa_accountclose_newcardNotdepr");
        depr();
        assertTrue(new CloseAcctService().checkCloseAcct(2024, 3));
        // Month 2 is behind the FA period 3 set in setUp, so it is refused as not current.
        assertCloseRefused(2, "finance_fa_accountclose_notcurrentPeriod");
    }

    @Test
    public void initFinishesAndCannotBeUndoneOnceTheInitPeriodHasDepreciation() {
        // Initialisation is reopened at 2024 period 3, the same period depr() runs in.
        db.update("update CO_SYSINIT set iInitState=0, iInitYear=2024, iInitMonth=3");
        assertTrue(new InitService().finishFAInit());
        assertEquals("1", db.getStringResult("select cast(iInitState as varchar) from CO_SYSINIT where cSubSysCode='FA'"));
        // An empty string from checkUnInit means nothing blocks undoing the initialisation; after
        // depreciation in the init period, a message is returned instead.
        assertEquals("", new InitService().checkUnInit());
        depr();
        assertTrue(new InitService().checkUnInit().length() > 0);
    }

    @Test
    public void auditPostsTheDepreciationToCardsAndAccountsAndUnauditTakesItBack() {
        depr();
        // Audit posts each line to the account rows: f2 goes from 2850 to 3135 accumulated and
        // from 10 to 11 periods used.
        new DepreciationService().auditDepr();
        assertEquals(0, amount("select iAccudepr from FA_FixAccount where cGUID='f2'").compareTo(new BigDecimal("3135")));
        assertEquals("11", db.getStringResult("select cast(iPeriodsUsed as varchar) from FA_FixAccount where cGUID='f2'"));
        // Card c1 was inserted without an accumulated figure and ends at 190, this period's
        // charge.
        assertEquals(0, amount("select iAccudepr from FA_Cards where cGUID='c1'").compareTo(new BigDecimal("190")));
        assertEquals("1", db.getStringResult("select cast(iAuditStatus as varchar) from FA_Depreciation"));

        // Unaudit restores the account rows to their setUp values and sets the audit flag back to
        // 0.
        new DepreciationService().unAuditDepr();
        assertEquals(0, amount("select iAccudepr from FA_FixAccount where cGUID='f2'").compareTo(new BigDecimal("2850")));
        assertEquals("10", db.getStringResult("select cast(iPeriodsUsed as varchar) from FA_FixAccount where cGUID='f2'"));
        assertEquals("0", db.getStringResult("select cast(iAuditStatus as varchar) from FA_Depreciation"));
    }
}
