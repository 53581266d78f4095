/*
 * Builds the shared fixture for the voucher service tests and drives a voucher through save, audit
 * and post. open() starts a fresh host database and sets session.userId to 1. It then inserts the
 * GL initialisation, the single period 2026/12, the native currency rmb, voucher type vt1, the
 * accounts a1001 and a6001, users 1 and 2, and the preference rows. voucher() and line() build the
 * request map of a two-line voucher, and save(), audited() and posted() each call the one before,
 * so a posted voucher has also been checked, saved and audited. open() must run first, because
 * every other helper works on the default database service it fills, and audited() leaves
 * session.userId at 2 for the caller to clear.
 */
package com.meltavan.a6.finance.business.voucher.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.NoCaseMap;

/** Shared rows of the voucher tests: a ledger in period 2026.12, two accounts, clerk 1 and auditor 2. */
public final class VoucherRows {

    /**
     * Flat list of preference code and value pairs that open() reads two entries at a time. It
     * holds 56 entries, so 28 rows are inserted, and the length must stay even or the loop reads
     * past the end.
     */
    static final String[] PREFS = { "GL_IsSettleTypeNotNull", "1", "GL_IsCheckCodeNotNull", "n",
            "GL_IsCashFItemNotNull", "n", "GL_IsCashFAtItemNotNull", "n", "U3_GL_AutoMark", "y",
            "GL_BreakNumAutoFillUp", "n", "GL_VCVoucherControl", "n", "GL_CanPrintDisabledVou", "n",
            "GL_ChaqueControl", "n", "GL_IsAutoCheckCode", "n", "GL_IsAutoPos", "n", "GL_IsCasherSign", "n",
            "GL_IsCheckCodeEqu", "n", "GL_IsFVAuditPrePost", "n", "GL_IsFVoucherBreakNumber", "y",
            "GL_IsTimeCheck", "n", "GL_IsVoucherAutoPost", "n", "GL_Param_CurrDecLen", "2", "GL_ShowFAcItem", "n",
            "GL_UnAuditOthersVoucher", "y", "GL_UnPostOthersVoucher", "y", "GL_VouCodeLength", "4",
            "GL_VouCodePrefix", "0", "GL_VouCodeTidyRule", "1", "U3_CA_BankVoucherTally", "n",
            "U3_CA_CashVoucherTally", "n", "U3_CA_TallyType", "1", "U3_GL_AltSelfVoucher", "n" };

    private VoucherRows() {
    }

    /**
     * Returns the default database service once all fixture rows are in. The literal keys it
     * inserts (vt1, rmb, a1001, a6001, '1', '2') are the ones the helpers and tests refer to by
     * value.
     */
    public static DbSvr open() {
        HostDb.openFresh();
        // The services take the acting user from this system property, and audited() later
        // switches it to 2.
        System.setProperty("session.userId", "1");
        DbSvr db = DbSvr.getDefaultDbService();
        // Marks GL as initialised with current period 2026/12, the same period as the GL_Period
        // row and as the date 2026-12-17 used by voucher().
        db.update("insert into CO_SysInit (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth, iInitState) values ('GL', 2026, 12, 2026, 1, 1)");
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 12, '2026-12-01', '2026-12-31', 1)");
        db.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iPrecision) values ('rmb', 'RMB', 'Yuan', 1, 2)");
        db.update("insert into GL_VoucherType (cGUID, cCode, cName, iStatus, iVoucherLimit, iNumber) values ('vt1', 'J', 'General', 1, 0, 1)");
        // a1001 has balance direction 1 and a6001 has -1, matching the debit row and the credit
        // row that voucher() builds.
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, cFullName, iBalanceDir, iLevel, iLeaf, iStatus,"
                + " iBank, iCash, iContact, iCashFlow, iQuantity) values"
                + " ('a1001', '1001', '1001', 'Cash', 'Cash', 1, 1, 1, 1, 0, 0, 0, 0, 0),"
                + " ('a6001', '6001', '6001', 'Sales', 'Sales', -1, 1, 1, 1, 0, 0, 0, 0, 0)");
        db.update("insert into AOS_RMS_USER (cGUID, cCode, cName, cRealName, iENABLE) values"
                + " ('1', 'u1', 'clerk', 'Clerk', 'Y'), ('2', 'u2', 'auditor', 'Auditor', 'Y')");
        // PREFS[i] is the code and PREFS[i + 1] its value, so i = 0 inserts GL_IsSettleTypeNotNull
        // with "1".
        for (int i = 0; i < PREFS.length; i += 2) {
            db.update("insert into AOS_PREF_VALUE (cCode, cValue) values (?, ?)", PREFS[i], PREFS[i + 1]);
        }
        return db;
    }

    /** A voucher of 2026-12-17 as the editor sends it: debit cash 100, credit sales as given. */
    static Map voucher(String credit) {
        Map vou = new NoCaseMap();
        vou.put("saveWhat", "save");
        vou.put("cSysType", "GL");
        vou.put("cVouTypeGUID", "vt1");
        vou.put("dVouDate", "2026-12-17");
        vou.put("iYear", "2026");
        vou.put("iMonth", "12");
        // The debit total is fixed at 100 and the credit total is the argument, so any value other
        // than "100" gives an unbalanced voucher; save() passes "100".
        vou.put("iDebitTotal", "100");
        vou.put("iCreditTotal", credit);
        vou.put("cCreatorGUID", "1");
        vou.put("iStatus", 1);
        vou.put("iReverse", 0);
        vou.put("iTranType", "0");
        // Row 1 debits a1001 by 100 and row 2 credits a6001 by the same credit figure as the
        // header, so lines and totals agree.
        List<Map> lines = new ArrayList<Map>();
        lines.add(line(1, "a1001", "100", "0"));
        lines.add(line(2, "a6001", "0", credit));
        vou.put("voucherLine", lines);
        return vou;
    }

    /**
     * Row numbers go in as ints and amounts as strings, the same forms voucher() uses for the
     * header.
     */
    private static Map line(int row, String acct, String debit, String credit) {
        Map l = new NoCaseMap();
        l.put("iRows", row);
        l.put("cAcctGUID", acct);
        l.put("cSummary", "sale");
        l.put("cCurGUID", "rmb");
        l.put("iDebitAMT", debit);
        l.put("iCreditAMT", credit);
        l.put("iStatus", 1);
        return l;
    }

    /** Checks (numbering it) and saves a balanced voucher; returns its key. */
    static String save(DbSvr db) {
        Map vou = voucher("100");
        // A non-null message from checkVoucher means the voucher was rejected, and the test fails
        // here instead of saving. The same map is then handed to saveVoucher.
        String msg = new VoucherValidateService().checkVoucher(db, vou, new HashMap());
        if (msg != null) {
            throw new AssertionError(msg);
        }
        // The key of the new voucher comes back under cVouGUID in the save result.
        return (String) new VouSaveDirectService().saveVoucher(vou).get("cVouGUID");
    }

    /** Saves a voucher and audits it as user 2. */
    static String audited(DbSvr db) {
        String id = save(db);
        // Auditing runs as user 2, not the creator 1. The property is not reset, so posting in
        // posted() also runs as user 2.
        System.setProperty("session.userId", "2");
        Map p = new HashMap();
        p.put("cGUID", id);
        p.put("auditPass", "1");
        new VouAuditService().auditVoucher(p);
        return id;
    }

    /** Saves, audits and posts a voucher (user 2). */
    static String posted(DbSvr db) {
        // Posting follows auditing on the same voucher key, reusing the user 2 that audited() left
        // set.
        String id = audited(db);
        Map p = new HashMap();
        p.put("cGUID", id);
        new VouPostService().postVoucher(p);
        return id;
    }

    /**
     * Reads a single record by SQL with positional parameters, used by tests to fetch timestamps
     * and statuses.
     */
    static Map row(DbSvr db, String sql, Object... params) {
        return db.getOneRecorder(sql, params);
    }
}
