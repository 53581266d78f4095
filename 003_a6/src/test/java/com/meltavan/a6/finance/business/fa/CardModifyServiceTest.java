/*
 * Walks one asset change through the delete check, adding one obstacle at a time and expecting the
 * returned code to name it: 0 when nothing blocks, then the voucher code, then the period code.
 */
package com.meltavan.a6.finance.business.fa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.meltavan.a6.finance.business.fa.service.CardModifyService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** An asset change may go only in its own period, on the current card, without a voucher (the delete check). */
public class CardModifyServiceTest {

    @Test
    public void aChangeOfTheCurrentPeriodWithoutVoucherMayGoElseTheFirstFailedCheckIsNamed() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into CO_SYSINIT (cSubSysCode, iYear, iMonth, iInitState) values ('FA', 2024, 3, 1)");
        // c1 is the card before the change and c2 the current card after it; both share card id
        // K1.
        db.update("insert into FA_Cards (cGUID, cCardID, cAssetCode, cBarCode, iIsCurrently, iStatus) values"
                + " ('c1', 'K1', 'A001', 'B1', 0, 1), ('c2', 'K1', 'A001', 'B1', 1, 1)");
        // The change is booked in 2024 period 3, FA's current month.
        db.update("insert into FA_CardChange (cGUID, cFBeforeGUID, cFAfterGUID, iYear, iPeriod, cCreatorGUID) values ('ch1', 'c1', 'c2', 2024, 3, '1')");

        assertEquals(0, new CardModifyService().checkDelCardModify("ch1"));
        // Linking the change as a bill to voucher v1 makes the check return the voucher code.
        db.update("insert into FAP_BILL_VOU_REL (cGUID, cVouGUID, cBillGUID) values ('r1', 'v1', 'ch1')");
        assertEquals(CardModifyService.ERROR_HASVOUCHER, new CardModifyService().checkDelCardModify("ch1"));
        // With FA moved to month 4 and the voucher link still present, the period code is
        // returned, so the period check comes before the voucher check.
        db.update("update CO_SysInit set iMonth=4");
        assertEquals(CardModifyService.ERROR_NOTCURRENT_PERIOD, new CardModifyService().checkDelCardModify("ch1"));
    }
}
