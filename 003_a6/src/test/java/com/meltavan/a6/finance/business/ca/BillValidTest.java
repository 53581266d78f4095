/*
 * Seeds payments p1, p2 and p3, a journal line co1 that records p1, and a voucher link from co1 to
 * v1. It then checks that the validation services refuse a payment by throwing a CodeException
 * whose message carries a given code. p1 is refused by both the statement check and the voucher
 * check. p2, referenced nowhere, passes with null. p3, which has an invoice GUID, is refused by
 * the voucher-module check.
 */
package com.meltavan.a6.finance.business.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.ca.service.BilltoStatementValidService;
import com.meltavan.a6.finance.business.ca.service.BilltoVoucherValidService;
import com.meltavan.a6.finance.business.ca.service.VoucherValidModuleService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;

/** Payables bills already in the bank journal or a voucher may not change. */
public class BillValidTest {

    @Before
    public void setUp() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        // Only p3 has an invoice GUID.
        db.update("insert into AP_Payment (cGUID, cInvGUID) values ('p1', null), ('p2', null), ('p3', 'inv')");
        // Journal line co1 records p1 through cVouGuid.
        db.update("insert into CA_CorpStatement (cGUID, cVouGuid) values ('co1', 'p1')");
        // The voucher link goes from journal line co1, not from p1 itself, to voucher v1.
        db.update("insert into FAP_BILL_VOU_REL (cGUID, cBillGuid, cVouGuid) values ('r1', 'co1', 'v1')");
    }

    /**
     * Passes only when check throws a CodeException whose message contains code. A normal return
     * fails the test, and any other exception escapes it.
     */
    private static void assertRefused(Runnable check, String code) {
        try {
            // A check that does not throw reaches fail with 'allowed'.
            check.run();
            fail("allowed");
        } catch (CodeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(code));
        }
    }

    @Test
    public void aBillInTheBankJournalOrItsVoucherIsRefusedAndAFreeOnePasses() {
        assertRefused(new Runnable() {
            public void run() {
                // p1 appears as co1's cVouGuid in the bank journal, so the statement check refuses
                // it.
                new BilltoStatementValidService().doService("p1", "087");
            }
        }, "finance_ca_service_exception_26");
        assertRefused(new Runnable() {
            public void run() {
                // p1 is reached through co1's link to voucher v1 in FAP_BILL_VOU_REL.
                new BilltoVoucherValidService().doService("p1", "082");
            }
        }, "finance_ca_service_exception_27");
        // p2 has no journal line and no voucher link, so both checks return null.
        assertEquals(null, new BilltoStatementValidService().doService("p2", "087"));
        assertEquals(null, new BilltoVoucherValidService().doService("p2", "087"));
    }

    @Test
    public void aBillWithAnInvoiceVoucherIsRefused() {
        assertRefused(new Runnable() {
            public void run() {
                // p3's invoice GUID is the only thing seeded for it, and the module check refuses
                // it.
                new VoucherValidModuleService().billvoucherValid("p3");
            }
        }, "finance_ca_service_exception_39");
    }
}
