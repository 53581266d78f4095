/*
 * Checks three groups of small cash-journal lookups against one shared fixture: start dates read
 * from the cash and bank initialisation rows, an account's kind flags and currency, and payment
 * bills loaded by a key column. setUp reopens a fresh database before every test, so each test
 * sees only the rows inserted there.
 */
package com.meltavan.a6.finance.business.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.ca.service.AccountService;
import com.meltavan.a6.finance.business.ca.service.CaStartDateService;
import com.meltavan.a6.finance.business.ca.service.OtherPaymentService;
import com.meltavan.a6.finance.business.ca.service.PaymentService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Start dates, account kinds and currencies, payment bills. */
public class CaSmallServicesTest {

    @Before
    public void setUp() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        // Yuan is the only row with iNative=1; account a1 stores a null cCurGUID, so
        // currencyByAcct is expected to fall back to it.
        db.update("insert into GL_Currency (cGUID,cCode,cName,iNative) values ('rmb','RMB','Yuan',1), ('usd','USD','Dollar',0)");
        db.update("insert into GL_Account (cGUID,cCode,cName,iStatus,iCash,iBank,iJournal,iAcctItem,cCurGUID) values"
                + " ('a1','1001','Cash',1,1,0,1,0,null), ('a2','1002','Bank USD',1,0,1,1,1,'usd')");
        // Row i1 (iFlag 0, no bank line) belongs to cash account a1 and row i2 (iFlag 1, bank line
        // ba1) to a2; the different dates let each lookup be told apart.
        db.update("insert into CA_InitBankBookPara (cGUID,cAccountGUID,cBankAcctGUID,iBalanceDir,dStartDate,iFlag) values"
                + " ('i1','a1',null,1,'2024-01-01',0), ('i2','a2','ba1',1,'2024-02-01',1)");
        db.update("insert into AP_Payment (cGUID,cInvGUID) values ('p1','i1')");
        db.update("insert into CA_OtherPayment (cGUID,cCode) values ('o1','OP-1')");
    }

    @Test
    public void startDatesComeFromTheCashAndBankInitialisation() {
        // Only the date prefix is compared, so a time part in the returned string does not matter.
        assertTrue(new CaStartDateService().getCash("a1").getDstartdate().startsWith("2024-01-01"));
        assertTrue(new CaStartDateService().getCorp("ba1", "a2").getDstartdate().startsWith("2024-02-01"));
        // Pairing ba1 with a1 matches no row; the call still returns an object, but its start date
        // is null.
        assertEquals(null, new CaStartDateService().getCorp("ba1", "a1").getDstartdate());
    }

    @Test
    public void accountKindsAndTheNativeCurrencyForAnAccountWithoutOne() {
        AccountService accounts = new AccountService();
        // rmb comes from the native currency because a1 has none; a2 returns its own usd.
        assertEquals("rmb", accounts.currencyByAcct("a1"));
        assertEquals("usd", accounts.currencyByAcct("a2"));
        assertTrue(accounts.isCashAccount("a1"));
        assertFalse(accounts.isBankAccount("a1"));
        // a2 is the only account with iAcctItem=1.
        assertTrue(accounts.judgeAcctItem("a2"));
    }

    @Test
    public void paymentBillsLoadByKey() {
        assertEquals("i1", new PaymentService().loadMain("cGUID", "p1").get("cInvGUID"));
        assertEquals("OP-1", new OtherPaymentService().loadMain("cGUID", "o1").get("cCode"));
    }
}
