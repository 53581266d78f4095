/*
 * Checks that ProfitVoucher, built from accounts 4103 and 4104, saves a voucher that moves 4103's
 * balance to 4104. The setup gives 4103 a December 2026 opening of 200, a credit line of 300 on
 * posted voucher v1, and a credit line of 1000 on unposted v2. The saved voucher is found by
 * iTranType '104' and read in iRows order. save returns a map, or null when there is nothing to
 * carry.
 */
package com.meltavan.a6.finance.business.acctclose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.meltavan.a6.finance.business.acctclose.dao.close.ProfitVoucher;
import com.meltavan.a6.finance.business.base.service.AccountService;
import com.meltavan.a6.finance.business.voucher.service.VoucherRows;
import com.meltavan.platform.db.DbSvr;

/** The year's profit carried to profit distribution by a saved voucher. */
public class ProfitVoucherTest {

    private DbSvr db;

    @Before
    public void setUp() {
        // VoucherRows.open supplies the database these tests write to, and the price precision row
        // is added on top of it.
        db = VoucherRows.open();
        db.update("insert into AOS_PREF_VALUE (cCode, cValue) values ('GL_Param_PriceDecLen', '2')");
        db.update("insert into GL_Account (cGUID, cCode, cFullCode, cName, cFullName, iBalanceDir, iLevel, iLeaf, iStatus,"
                + " iBank, iCash, iContact, iCashFlow, iQuantity, iAcctItem, cAcctTypeGUID) values"
                + " ('a4103', '4103', '4103', 'Profit', 'Profit', -1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 't4'),"
                + " ('a4104', '4104', '4104', 'Distribution', 'Distribution', -1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 't4')");
        db.update("insert into GL_AccountType (cGUID, cCode, cName) values ('t4', '4', 'Equity')");
        db.update("insert into GL_AccountBook (cGUID, cAcctGUID, iYear, iMonth, iInitAMT, iDebitAMT, iCreditAMT)"
                + " values ('b1', 'a4103', 2026, 12, 200, 0, 0)");
        // v1 has a poster and v2 has none; only v1's line is expected to count.
        db.update("insert into GL_Voucher (cGUID, iYear, iMonth, cPosterGUID) values ('v1', 2026, 12, '2'), ('v2', 2026, 12, null)");
        db.update("insert into GL_VoucherLine (cGUID, cVouGUID, cAcctGUID, iDebitAMT, iCreditAMT) values"
                + " ('l1', 'v1', 'a4103', 0, 300), ('l2', 'v2', 'a4103', 0, 1000)");
    }

    private ProfitVoucher profitVoucher() {
        AccountService accounts = new AccountService();
        // Both accounts are looked up by code, so the GL_Account rows must exist before this is
        // called.
        return new ProfitVoucher(accounts.getAccountByCCode("4103"), accounts.getAccountByCCode("4104"), "vt1");
    }

    @Test
    public void thePostedProfitBalanceIsDebitedAndCreditedToDistribution() {
        // 4103 is credit-direction: 200 opening + 300 posted credit = 500, and the 1000 on
        // unposted v2 is left out. The voucher therefore debits 4103 by 500 and credits 4104 by
        // 500.
        profitVoucher().save();

        List<Map> lines = db.getListResult("select l.cAcctGUID, l.iDebitAMT, l.iCreditAMT from GL_VoucherLine l"
                + " join GL_Voucher v on v.cGUID = l.cVouGUID where v.iTranType = '104' order by l.iRows");
        assertEquals(2, lines.size());
        assertEquals("a4103", lines.get(0).get("cAcctGUID"));
        assertEquals(0, new BigDecimal(String.valueOf(lines.get(0).get("iDebitAMT"))).compareTo(new BigDecimal("500")));
        assertEquals("a4104", lines.get(1).get("cAcctGUID"));
        assertEquals(0, new BigDecimal(String.valueOf(lines.get(1).get("iCreditAMT"))).compareTo(new BigDecimal("500")));
    }

    @Test
    public void accountsWithAUnitAndNoQuantityAreCarriedAtAPriceOfZero() {
        // Every account gets a unit while none has iQuantity set, and save must still succeed with
        // no msg.
        db.update("update GL_Account set cUOMGUID = 'kg'");
        assertNull(profitVoucher().save().get("msg"));
        Map line = (Map) db.getListResult("select cUOMGUID, iUnitPrice from GL_VoucherLine where cAcctGUID = 'a4104'").get(0);
        assertEquals("kg", line.get("cUOMGUID"));
        // iUnitPrice is read as a BigDecimal, and a signum of 0 means zero at any scale.
        assertEquals(0, ((BigDecimal) line.get("iUnitPrice")).signum());
    }

    @Test
    public void aZeroBalanceSavesNoVoucher() {
        // A -300 opening plus the posted 300 credit nets to zero, so no voucher is saved.
        db.update("update GL_AccountBook set iInitAMT = -300");
        assertNull(profitVoucher().save());
    }
}
