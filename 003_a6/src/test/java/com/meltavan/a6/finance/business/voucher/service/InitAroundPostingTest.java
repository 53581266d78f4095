/*
 * Tests BeforeWriteAccountService, the step run before posting, on VoucherRows' prepared ledger,
 * whose GL initialisation has ended. beforeWrite answers with init and flag strings. openInJuly
 * reopens the initialisation with a July start so that the balance check, beforeWriteTerminate and
 * beforeCancelWrite can be traced. The last test validates, saves, audits and posts a first-period
 * voucher and then unposts it. initState reads iInitState of the GL row, which the tests show as 1
 * once initialisation ends and 0 while it is open.
 */
package com.meltavan.a6.finance.business.voucher.service;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.voucher.write.service.BeforeWriteAccountService;
import com.meltavan.platform.db.DbSvr;

/** GL initialisation around posting (balance checks, ended before, reopened by unposting in the first period). */
public class InitAroundPostingTest {

    private DbSvr db;

    @Before
    public void setUp() {
        db = VoucherRows.open();
    }

    @After
    public void tearDown() {
        // The unposting test sets session.userId for audit and post; clearing it keeps other tests
        // from running as that user.
        System.clearProperty("session.userId");
    }

    private int initState() {
        return ((Number) VoucherRows.row(db, "select iInitState from CO_SysInit where cSubSysCode='GL'").get("iInitState")).intValue();
    }

    @Test
    public void postingFindsTheInitialisationEnded() {
        // With initialisation already ended, beforeWrite reports init "true" and no balance check
        // is needed.
        assertEquals("true", BeforeWriteAccountService.beforeWrite(db, new HashMap()).get("init"));
    }

    /** A start in July: opening balances of July and the year's figures before it, initialisation open. */
    private void openInJuly() {
        // Both the current and the initial month become 7 with state 0 (open); a TX subsystem row
        // is added with the same start.
        db.update("update CO_SysInit set iMonth=7, iInitMonth=7, iInitState=0 where cSubSysCode='GL'");
        db.update("insert into CO_SysInit (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth, iInitState) values ('TX', 2026, 7, 2026, 7, 0)");
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_QtyDecLen', '2'), ('GL_Param_PriceDecLen', '2'),"
                + " ('GL_Param_IsIniCheckDetail', 'y')");
        // Both accounts open at 500. a1001 has year debit 300 and credit 100, and a6001 the mirror
        // 100 and 300, so the opening balances check.
        db.update("insert into GL_AccountBook (cGUID, cAcctGUID, cCurGUID, iYear, iMonth, iInitAMT, iYearDebitAMT, iYearCreditAMT, iDebitAMT, iCreditAMT)"
                + " values ('b1', 'a1001', 'rmb', 2026, 7, 500, 300, 100, 0, 0), ('b2', 'a6001', 'rmb', 2026, 7, 500, 100, 300, 0, 0)");
    }

    @Test
    public void balanceChecksDecideWhetherTheInitialisationMayEnd() {
        openInJuly();
        // init "false" means initialisation is still open; flag "true" means the checks allow it
        // to end.
        Map ok = BeforeWriteAccountService.beforeWrite(db, new HashMap());
        assertEquals("false", ok.get("init"));
        assertEquals("true", ok.get("flag"));

        // Lowering b2's opening to 400 sets 500 against 400, so flag turns "false" and msg carries
        // the fixed refusal text.
        db.update("update GL_AccountBook set iInitAMT=400 where cGUID='b2'");
        Map refused = BeforeWriteAccountService.beforeWrite(db, new HashMap());
        assertEquals("false", refused.get("flag"));
        assertEquals("初始数据不平衡，系统不允许结束初始化！", refused.get("msg"));
    }

    @Test
    public void aMidYearStartEndsWithTheYearsFirstMonthAndReopensWithoutIt() {
        openInJuly();
        // Ending a July start writes January rows. For a1001 the figures fit 300 opening + 300
        // debit − 100 credit = 500, the July opening.
        BeforeWriteAccountService.beforeWriteTerminate(db);
        assertEquals(1, initState());
        Map january = VoucherRows.row(db, "select iInitAMT, iDebitAMT, iYearCreditAMT from GL_AccountBook where cAcctGUID='a1001' and iYear=2026 and iMonth=1");
        assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) january.get("iInitAMT")));
        assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) january.get("iDebitAMT")));
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) january.get("iYearCreditAMT")));

        // Cancelling reopens the initialisation and deletes the generated January rows; the two
        // July rows stay.
        BeforeWriteAccountService.beforeCancelWrite(db);
        assertEquals(0, initState());
        assertEquals(0, db.getListResult("select cGUID from GL_AccountBook where iMonth=1").size());
        assertEquals(2, db.getListResult("select cGUID from GL_AccountBook where iMonth=7").size());
    }

    @Test
    public void unpostingInTheFirstPeriodReopensTheInitialisation() {
        // Moves GL to month 1 and adds a leaf January period, so the voucher falls in the first
        // period.
        db.update("update CO_SysInit set iMonth=1 where cSubSysCode='GL'");
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 1, '2026-01-01', '2026-01-31', 1)");
        Map vou = VoucherRows.voucher("100");
        vou.put("dVouDate", "2026-01-17");
        vou.put("iMonth", "1");
        // checkVoucher returns null when the voucher passes validation.
        assertEquals(null, new VoucherValidateService().checkVoucher(db, vou, new HashMap()));
        String id = (String) new VouSaveDirectService().saveVoucher(vou).get("cVouGUID");
        // Audit and post read the acting user from this property.
        System.setProperty("session.userId", "2");
        Map p = new HashMap();
        p.put("cGUID", id);
        p.put("auditPass", "1");
        new VouAuditService().auditVoucher(p);
        new VouPostService().postVoucher(p);
        // Posting in the first period ends the initialisation.
        assertEquals(1, initState());

        // unPostVoucher takes the voucher's timestamp, read from GL_Voucher after posting.
        p.put("ctimestamp", VoucherRows.row(db, "select cTimeStamp from GL_Voucher where cGUID=?", id).get("cTimeStamp"));
        new VouPostService().unPostVoucher(p);
        // Unposting in the first period reopens the initialisation.
        assertEquals(0, initState());
    }
}
