/*
 * Runs one path on VoucherRows' ledger from an open January initialisation to a February formula
 * result. A payable on the credit side and cash both open at 1000, and TerminateInitService ends
 * the initialisation. A 100 voucher line moved to the payable is validated, saved, audited and
 * posted. CloseAcctService closes January, and FormulaService then evaluates ACCT for February.
 * tearDown and the reset before the formula clear thread-held caches, which otherwise keep earlier
 * account and period data.
 */
package com.meltavan.a6.finance.business.voucher.service;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.meltavan.a6.finance.business.acctclose.service.CloseAcctService;
import com.meltavan.a6.finance.business.formula.service.FormulaService;
import com.meltavan.a6.finance.business.init.service.TerminateInitService;
import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;

/**
 * In a row: openings kept in each account's balance direction (a payable's credit
 * balance as a positive figure) end the initialisation, a credit to the payable is posted, the month is closed, and
 * the next month opens with the payable's balance, which ACCT reads.
 */
public class OpeningToNextMonthTest {

    @After
    public void tearDown() {
        // Audit and post read the user from session.userId; clearing it keeps later tests from
        // running as that user.
        System.clearProperty("session.userId");
        AcctInfoThread.clear(); // the engine's thread caches hold this ledger's accounts and periods
        ReportUtil.getPeriodMap().remove();
    }

    @Test
    public void aBalancedOpeningWithACreditSideAccountEndsAndTheCloseCarriesItsBalance() {
        DbSvr db = VoucherRows.open();
        // Reopens GL initialisation in January so that the openings below can still be changed.
        db.update("update CO_SysInit set iMonth=1, iInitState=0 where cSubSysCode='GL'");
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_QtyDecLen', '2'), ('GL_Param_PriceDecLen', '2'),"
                + " ('GL_Param_IsIniCheckDetail', 'y')");
        // Two leaf periods, so the close of January has a February to open.
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 1, '2026-01-01', '2026-01-31', 1),"
                + " (2026, 2, '2026-02-01', '2026-02-28', 1)");
        // iBalanceDir -1 puts the payable on the credit side.
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, cFullName, iBalanceDir, iLevel, iLeaf, iStatus,"
                + " iBank, iCash, iContact, iCashFlow, iQuantity) values ('a2202', '2202', '2202', 'Payable', 'Payable', -1, 1, 1, 1, 0, 0, 0, 0, 0)");
        // Both openings are 1000 in each account's own direction: cash debit 1000 against payable
        // credit 1000, a balanced start.
        db.update("insert into GL_AccountBook (cGUID, cAcctGUID, cCurGUID, iYear, iMonth, iInitAMT, iDebitAMT, iCreditAMT, iYearDebitAMT,"
                + " iYearCreditAMT) values ('b1', 'a1001', 'rmb', 2026, 1, 1000, 0, 0, 0, 0), ('b2', 'a2202', 'rmb', 2026, 1, 1000, 0, 0, 0, 0)");
        new TerminateInitService().terminate(0, 2026, 1, db);

        Map vou = VoucherRows.voucher("100");
        vou.put("dVouDate", "2026-01-17");
        vou.put("iMonth", "1");
        ((Map) ((List) vou.get("voucherLine")).get(1)).put("cAcctGUID", "a2202");
        assertEquals(null, new VoucherValidateService().checkVoucher(db, vou, new HashMap()));
        Map p = new HashMap();
        p.put("cGUID", new VouSaveDirectService().saveVoucher(vou).get("cVouGUID"));
        p.put("auditPass", "1");
        // The user is set just before audit, after validate and save have run.
        System.setProperty("session.userId", "2");
        new VouAuditService().auditVoucher(p);
        new VouPostService().postVoucher(p);
        new CloseAcctService(db).close();

        // February's opening for the payable is 1000 + 100 = 1100, positive because it is kept in
        // the credit direction; setScale(2) gives 1100.00.
        assertEquals("1100.00", ((BigDecimal) VoucherRows.row(db,
                "select iInitAMT from GL_AccountBook where cAcctGUID='a2202' and iYear=2026 and iMonth=2").get("iInitAMT")).setScale(2).toPlainString());
        AcctInfoThread.clear(); // the thread caches of a new request
        ReportUtil.getPeriodMap().remove();
        // The formula service takes lower-case parameter keys and a February-only range.
        Map<String, Object> february = new HashMap<String, Object>();
        february.put("irptyear", "2026");
        february.put("istartperiod", "2");
        february.put("iendperiod", "2");
        february.put("cinquiremode", "M");
        february.put("ccurrencyid", "RMB");
        february.put("formula", "ACCT(\"2202\",\"QM\",\"\",0,0,0)");
        // The formula for account 2202 returns February's balance set by the close, formatted with
        // grouping as 1,100.00.
        assertEquals("1,100.00", new FormulaService().getResult(february));
    }
}
