/*
 * Shared fixture for the report tests. open resets the database, writes the ledger through the
 * default service and returns that service. march2024 builds a new mutable map on each call, so a
 * test may change its entries without affecting other tests. Tests call open in their setup before
 * any calculation.
 */
package com.meltavan.a6.finance.business.report;

import java.util.HashMap;
import java.util.Map;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/**
 * The ledger the report tests read, on a fresh database: the account set in March 2024 (periods 1-12 of 2024), accounts
 * 1001 (with its child 100101), 1002 and 2202 (credit side) and their books for March.
 * Closing balances: 1001 is 500 + 120 - 20 = 600, 1002 is 1000 - 250 = 750, 2202 is 300 + 80 = 380.
 */
final class A6GlRows {

    private A6GlRows() {
    }

    static DbSvr open() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        // The gl subsystem stands at 2024-3, and its books were set up from January 2024.
        db.execute("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('gl', 2024, 3, 2024, 1)");
        StringBuilder periods = new StringBuilder();
        // Builds twelve value tuples. For m = 2 it appends ", (2024, 2, '2024-02-01', dateadd(day,
        // -1, dateadd(month, 1, '2024-02-01')), 1)", so each end date is the day before the next
        // month begins (29 Feb here). The zero pad keeps months below 10 in two digits.
        for (int m = 1; m <= 12; m++) {
            periods.append(m == 1 ? "" : ", ").append("(2024, ").append(m).append(", '2024-").append(m < 10 ? "0" : "").append(m)
                    .append("-01', dateadd(day, -1, dateadd(month, 1, '2024-").append(m < 10 ? "0" : "").append(m).append("-01')), 1)");
        }
        db.execute("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values " + periods);
        db.execute("insert into GL_Currency (cGUID, cCode, iNative) values ('c1', 'RMB', 1)");
        // The child's cFullCode is its parent's code followed by its own ('1001' + '100101'), and
        // iBalanceDir -1 puts 2202 on the credit side.
        db.execute("insert into GL_Account (cGUID, cCode, cFullCode, iBalanceDir, iLevel) values ('a1', '1001', '1001', 1, 1),"
                + " ('a2', '1002', '1002', 1, 1), ('a3', '100101', '1001100101', 1, 2), ('a4', '2202', '2202', -1, 1)");
        // The columns are opening, month debit, month credit, year debit and year credit; b3
        // repeats b1's figures for the child 100101.
        db.execute("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT, iDebitAMT, iCreditAMT,"
                + " iYearDebitAMT, iYearCreditAMT) values ('b1', 'a1', 2024, 3, 500, 120, 20, 300, 60),"
                + " ('b2', 'a2', 2024, 3, 1000, 0, 250, 100, 400), ('b3', 'a3', 2024, 3, 500, 120, 20, 300, 60),"
                + " ('b4', 'a4', 2024, 3, 300, 10, 90, 10, 200)");
        return db;
    }

    /** The report parameters of March 2024 as the screen sends them. */
    static Map<String, Object> march2024() {
        // Keys are lower-case and values are strings, as the screen sends them; RMB matches the
        // cCode of currency c1.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("irptyear", "2024");
        params.put("istartperiod", "3");
        params.put("iendperiod", "3");
        params.put("cinquiremode", "M");
        params.put("ccurrencyid", "RMB");
        return params;
    }
}
