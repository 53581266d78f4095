/*
 * Imports posted general-ledger voucher lines for chosen cash accounts into the cash journal
 * through the CommonVoucherImporter singleton. Each test inserts preferences, CA's current month,
 * periods, a currency, accounts, the cash start date and one two-line voucher with equal debit and
 * credit. It then calls doImport with a date on the bus and the account ids, and checks the
 * returned count and the journal row written. The second test moves the voucher into the month
 * before, to show that the row takes its year and period from the bus date.
 */
package com.meltavan.a6.finance.business.ca;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.meltavan.a6.finance.business.ca.service.CommonVoucherImporter;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.DataMsgBus;

/** A GL voucher's cash line imported into the cash journal, split by its opposite account. */
public class VoucherImportTest {

    @Test
    public void aPostedVouchersCashLineBecomesACashJournalLineAndIsMarkedImported() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        // Sets two currency decimals and three cash-journal options; the second test sets only the
        // first two of these.
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen', '2'), ('U3_CA_CashTallyType', '1'),"
                + " ('U3_CA_CheckINVoucher', 'n'), ('U3_CA_CheckINCashAutoTally', 'n')");
        db.update("insert into CO_SysInit (cSubSysCode, iYear, iMonth) values ('CA', 2026, 12)");
        // CA's current month is 2026-12, and one leaf period covers December, which holds both the
        // voucher date and the bus date.
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 12, '2026-12-01', '2026-12-31', 1)");
        db.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iPrecision) values ('rmb', 'RMB', 'Yuan', 1, 2)");
        // Only a1 is flagged as cash; a2 is the sales account on the other side.
        db.update("insert into GL_Account (cGUID, cCode, cName, iLeaf, iStatus, iCash, iBank) values"
                + " ('a1', '1001', 'Cash', 1, 1, 1, 0), ('a2', '6001', 'Sales', 1, 1, 0, 0)");
        db.update("insert into CA_InitBankBookPara (cGUID, cAccountGUID, dStartDate, iFlag) values ('i1', 'a1', '2026-01-01', 0)");
        db.update("insert into GL_VoucherType (cGUID, cCode, cName) values ('7', 'JI', 'General')");
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, dVouDate, cVouTypeGUID, iStatus, iAuditStatus, cPosterGUID, cSysType, cCreatorGUID)"
                + " values ('101', 2026, 12, '0001', '2026-12-17', '7', 1, 1, '2', 'GL', '1')");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, cCurGUID, iExchRate, iDebitAMT, iCreditAMT, iDebitAMT_F, iCreditAMT_F, cSummary, iCAImport, cOppAcctGUID)"
                + " values ('11', '101', 1, 'a1', 'rmb', 1, 100, 0, 100, 0, 'sale', 0, 'a2'), ('12', '101', 2, 'a2', 'rmb', 1, 0, 100, 0, 100, 'sale', 0, 'a1')");

        DataMsgBus bus = new DataMsgBus();
        // The journal date is passed on the bus under the key ddate.
        bus.put("ddate", "2026-12-17");
        assertEquals(1, CommonVoucherImporter.getInstance().doImport(bus, new String[] { "a1" }));

        // The journal row carries the cash account, the opposite account taken from cOppAcctGUID,
        // and the amount 100.
        assertEquals("a1 a2 100.00", db.getStringResult("select cAccountGUID + ' ' + cToAcctGUID + ' ' + cast(cast(iAmount as decimal(10,2)) as varchar) from CA_CashStatement"));
        // The source line's iCAImport is expected to move from 0 to 1.
        assertEquals("1", db.getStringResult("select cast(iCAImport as varchar) from GL_VoucherLine where cGUID='11'"));
    }

    @Test
    public void aLineOfAnEarlierMonthsVoucherIsFiledInThePeriodOfItsJournalDate() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_CurrDecLen', '2'), ('U3_CA_CashTallyType', '1')");
        db.update("insert into CO_SysInit (cSubSysCode, iYear, iMonth) values ('CA', 2026, 12)");
        // Both November and December periods exist, so the assertion below decides which one the
        // row is filed in.
        db.update("insert into GL_Period (iYear, iMonth, dBeginDate, dEndDate, iLeaf) values (2026, 11, '2026-11-01', '2026-11-30', 1), (2026, 12, '2026-12-01', '2026-12-31', 1)");
        db.update("insert into GL_Currency (cGUID, cCode, cName, iNative, iPrecision) values ('rmb', 'RMB', 'Yuan', 1, 2)");
        db.update("insert into GL_Account (cGUID, cCode, cName, iLeaf, iStatus, iCash, iBank) values ('a1', '1001', 'Cash', 1, 1, 1, 0), ('a2', '6001', 'Sales', 1, 1, 0, 0)");
        db.update("insert into CA_InitBankBookPara (cGUID, cAccountGUID, dStartDate, iFlag) values ('i1', 'a1', '2026-01-01', 0)");
        db.update("insert into GL_VoucherType (cGUID, cCode, cName) values ('7', 'JI', 'General')");
        // The voucher is dated 2026-11-28 in period 11, a month before CA's current month.
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth, cCode, dVouDate, cVouTypeGUID, iStatus, iAuditStatus, cPosterGUID, cSysType) values ('101', 2026, 11, '0001', '2026-11-28', '7', 1, 1, '2', 'GL')");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, iRows, cAcctGUID, cCurGUID, iExchRate, iDebitAMT, iCreditAMT, iDebitAMT_F, iCreditAMT_F, iCAImport, cOppAcctGUID)"
                + " values ('11', '101', 1, 'a1', 'rmb', 1, 100, 0, 100, 0, 0, 'a2'), ('12', '101', 2, 'a2', 'rmb', 1, 0, 100, 0, 100, 0, 'a1')");

        DataMsgBus bus = new DataMsgBus();
        bus.put("ddate", "2026-12-17");
        assertEquals(1, CommonVoucherImporter.getInstance().doImport(bus, new String[] { "a1" }));
        // The row lands in 2026 period 12, the period of the bus date 2026-12-17, not in the
        // voucher's period 11.
        assertEquals("2026 12", db.getStringResult("select cast(iYear as varchar) + ' ' + cast(iPeriod as varchar) from CA_CashStatement"));
    }
}
