/*
 * Builds the shared fixture for the cash and bank tests: a fresh database with the CA subsystem in
 * period 2026-12, a native RMB currency, one bank account and one cash account with opening
 * balances. It also offers a helper that writes hand-entered journal rows and a query shortcut.
 * Call open before row, because row refers to the accounts and currency that open creates.
 */
package com.meltavan.a6.finance.ca;

import java.util.List;
import java.util.Map;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** The rows the cash and bank tests share: CA period 2026-12, one bank account, one cash account. */
public final class CaRows {

    /**
     * One database service is shared by every test and by the helpers below.
     */
    public static final DbSvr DB = DbSvr.getDefaultDbService();

    /**
     * Only static members are used, so no instance is made.
     */
    private CaRows() {
    }

    /** A fresh database: RMB native, bank account ba1 (ledger a1002, opening 1000), cash a1001 (opening 200). */
    public static void open() {
        HostDb.openFresh();
        // Sets the CA preference U3_CA_MakeAccount to 'y' for the tests that depend on it.
        DB.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('U3_CA_MakeAccount', 'y')");
        // The CA subsystem is current in 2026-12 and was started in 2026-01.
        DB.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('CA', 2026, 12, 2026, 1)");
        // November and December are both leaf periods, so dates in either month resolve to a
        // period.
        DB.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 11, '2026-11-01', '2026-11-30', 1), (2026, 12, '2026-12-01', '2026-12-31', 1)");
        DB.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iFix, iPrecision, cOperator) values ('rmb', '01', 'RMB', 1, 0, 4, '*')");
        DB.update("insert into GL_Account (cGUID, cCode, cName, iStatus, iCash, iBank) values"
                + " ('a1002', '1002', 'Bank', 1, 0, 1), ('a1001', '1001', 'Cash', 1, 1, 0)");
        DB.update("insert into CM_Bank (cGUID, cCode, cName) values ('b1', '01', 'North Bank')");
        DB.update("insert into CM_BankLine (cGUID, cHeadGUID, cCode, cAccount, cAcctGUID, cCurGUID, iStatus, iCloseFlag) values ('ba1', 'b1', '01', '6222-01', 'a1002', 'rmb', 1, 1)");
        // p1 is the bank ledger a1002 tied to bank account ba1 with an opening balance of 1000,
        // and p2 is the cash ledger a1001 with no bank account and an opening balance of 200.
        DB.update("insert into CA_InitBankBookPara (cGUID, cAccountGUID, cBankAcctGUID, iBalanceDir, dStartDate, iFlag, iInitAMT)"
                + " values ('p1', 'a1002', 'ba1', 1, '2026-01-01', 1, 1000), ('p2', 'a1001', null, 1, '2026-01-01', 0, 200)");
    }

    /** A journal row of table (CA_CorpStatement / CA_CashStatement) entered by hand. */
    public static void row(String table, String guid, String date, int dir, int amount, int status) {
        // Year and period are cut from the date text, so "2026-12-05" gives iYear 2026 and iPeriod
        // 12. Bank rows get a1002 and ba1, and cash rows get a1001 with no bank account. The
        // amount is written as both native and foreign at rate 1, and the timestamp is "t"
        // followed by the guid.
        DB.update("insert into " + table + " (cGUID, iYear, iPeriod, dDate, cAccountGUID, cBankAcctGUID, iDCDir, cCurGUID,"
                + " iExchRate, iAmount, iAmount_F, iStatus, iDataSource, cTimeStamp) values (?, ?, ?, ?, ?, ?, ?, 'rmb', 1, ?, ?, ?, 1, ?)",
                guid, Integer.valueOf(date.substring(0, 4)), Integer.valueOf(date.substring(5, 7)), date,
                table.equalsIgnoreCase("CA_CorpStatement") ? "a1002" : "a1001",
                table.equalsIgnoreCase("CA_CorpStatement") ? "ba1" : null, dir, amount, amount, status, "t" + guid);
    }

    public static List<Map> rows(String sql, Object... params) {
        return DB.getListResult(sql, params);
    }
}
