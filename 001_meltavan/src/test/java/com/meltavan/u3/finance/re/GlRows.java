package com.meltavan.u3.finance.re;

import java.util.HashMap;
import java.util.Map;

import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/**
 * The ledger the report tests read, on a fresh database: the account set in March 2024, accounts
 * 1001 (with its child 100101), 1002 and 2202 (credit side), their books for March and one
 * unposted voucher of 40 on 100101.
 * Closing balances: 1001 is 500 + 120 - 20 = 600 posted (640 with the unposted voucher), 1002 is
 * 1000 - 250 = 750, 2202 is 300 + 80 = 380.
 */
public final class GlRows {

    private GlRows() {
    }

    public static DbSvr open() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.execute("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitYear, iInitMonth) values ('gl', 2024, 3, 2024, 1)");
        db.execute("insert into GL_Currency (cGUID, cCode, iNative) values ('c1', 'RMB', 1)");
        db.execute("insert into GL_Account (cGUID, cCode, cFullCode, iBalanceDir, iLevel) values ('a1', '1001', '1001', 1, 1),"
                + " ('a2', '1002', '1002', 1, 1), ('a3', '100101', '1001100101', 1, 2), ('a4', '2202', '2202', -1, 1)");
        db.execute("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT, iDebitAMT, iCreditAMT,"
                + " iYearDebitAMT, iYearCreditAMT) values ('b1', 'a1', 2024, 3, 500, 120, 20, 300, 60),"
                + " ('b2', 'a2', 2024, 3, 1000, 0, 250, 100, 400), ('b3', 'a3', 2024, 3, 500, 120, 20, 300, 60),"
                + " ('b4', 'a4', 2024, 3, 300, 10, 90, 10, 200)");
        db.execute("insert into GL_Voucher (cGUID, iYear, iMonth, iReverse) values ('v1', 2024, 3, 0)");
        db.execute("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT) values ('l1', 'v1', 'a3', 40, 0)");
        return db;
    }

    /** The report parameters of March 2024 (bIncludeVoucher "0": posted books only). */
    public static Map<String, Object> march2024(String includeVoucher) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iRptYear", "2024");
        params.put("iStartPeriod", "3");
        params.put("iEndPeriod", "3");
        params.put("cInquireMode", "M");
        params.put("bIncludeVoucher", includeVoucher);
        params.put("cCurrencyID", "RMB");
        params.put("cellProperty", new HashMap<String, Object>());
        return params;
    }

    /** The sheet text of a cell with that formula. */
    public static String cell(String formula) {
        return "~formula" + formula + "~formula";
    }
}
