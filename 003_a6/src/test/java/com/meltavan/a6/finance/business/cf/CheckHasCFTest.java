/*
 * Checks the step run before cash-flow assignment: given voucher ids, the service names the
 * vouchers that already have cash-flow rows in a confirmation message and returns the
 * de-duplicated ids under newids and the ids without cash flow under dstids.
 */
package com.meltavan.a6.finance.business.cf;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.meltavan.a6.finance.business.cf.service.AutoAddCashflowService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;

/** Vouchers that already carry cash-flow items (the check before assignment). */
public class CheckHasCFTest {

    @Test
    public void vouchersWithCashFlowAreNamedAndLeftOutOfTheTargets() {
        HostDb.openFresh();
        DbSvr db = DbSvr.getDefaultDbService();
        db.update("insert into GL_VoucherType (cGUID,cCode,cName) values ('7','JI','General')");
        db.update("insert into GL_Voucher (cGUID,iYear,iMonth,cCode,dVouDate,cVouTypeGUID) values"
                + " ('101',2024,3,'0001','2024-03-05','7'), ('102',2024,3,'0002','2024-03-06','7')");
        // Only voucher 101 already has a cash-flow row.
        db.update("insert into GL_VoucherLineCashflow (cGUID,cVouGUID,cVouLineGUID,cCashItemGUID,iAMT) values ('1','101','11','9',50)");

        // 101 is passed twice to show that duplicates are dropped and first-seen order is kept.
        Map result = new AutoAddCashflowService().checkHasCF(Arrays.asList("101", "102", "101"));
        assertEquals(Arrays.asList("101", "102"), result.get("newids"));
        assertEquals(Arrays.asList("102"), result.get("dstids"));
        // Each affected voucher is listed as its date in brackets followed by the type code and
        // voucher code, with CRLF between lines, before the question whether to overwrite.
        assertEquals("凭证\r\n【2024-03-05】JI-0001\r\n已录入现金流量,是否覆盖？", result.get("msg"));
    }
}
