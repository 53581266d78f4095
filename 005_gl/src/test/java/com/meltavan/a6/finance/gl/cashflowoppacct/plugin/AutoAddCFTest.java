/*
 * Runs AutoAddCFPlugin and HasCFPlugin on the vouchers of vouchers.sql, with vouchers-cf1001.sql
 * adding existing cash flow for voucher 1001. AutoAddCFPlugin takes comma-separated voucher guids
 * and writes GL_VoucherLineCashflow rows from the opposite-account settings. It returns a summary
 * msg and an errMsg with one \r\n-ended line per refused voucher.
 */
package com.meltavan.a6.finance.gl.cashflowoppacct.plugin;

import static com.meltavan.a6.finance.gl.Gl.rows;
import static com.meltavan.a6.finance.gl.Gl.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import com.meltavan.a6.finance.gl.Gl;
import com.meltavan.platform.db.DbSvr;

/** Batch automatic cash-flow allocation over the opposite-account settings. */
public class AutoAddCFTest {

    @Test
    public void linesGetTheItemOfTheirOppositeAccountAndUnsetVouchersAreRefused() {
        Gl.open("vouchers.sql");
        // The duplicate 1001 is counted once, so four vouchers are selected.
        Map ret = (Map) submit(new AutoAddCFPlugin(), "ids", "1001,1002,1003,1004,1001").getReturn();

        assertEquals("共选择了4张凭证，共有3张自动分配成功。", ret.get("msg"));
        assertEquals("期间2026年12【PZ-4】号凭证第3行科目还未设置对应的现金流量项目.\r\n", ret.get("errMsg"));
        assertEquals("[{cVouLineGUID=2011, cOppAcctGUID=2-a6001, cCashItemGUID=cf1, iCashflowAmt=100.000000000}, "
                + "{cVouLineGUID=2021, cOppAcctGUID=2-a6001, cCashItemGUID=cf1, iCashflowAmt=100.000000000}, "
                + "{cVouLineGUID=2021, cOppAcctGUID=3-a112201, cCashItemGUID=cf2, iCashflowAmt=50.000000000}, "
                + "{cVouLineGUID=2032, cOppAcctGUID=1-a2202, cCashItemGUID=cf3, iCashflowAmt=80.000000000}]",
                rows("select cVouLineGUID, cOppAcctGUID, cCashItemGUID, iCashflowAmt from GL_VoucherLineCashflow "
                        + "order by cVouLineGUID, cOppAcctGUID").toString());
    }

    @Test
    public void voucherWithoutCashAccountIsRefused() {
        Gl.open("vouchers.sql");
        Map ret = (Map) submit(new AutoAddCFPlugin(), "ids", "1005").getReturn();
        assertEquals("共选择了1张凭证，共有0张自动分配成功。", ret.get("msg"));
        assertEquals("期间2026年12【PZ-5】号凭证中无现金流量科目.\r\n", ret.get("errMsg"));
    }

    @Test
    public void assistSettingIsPassedOverWhenTheLineHoldsAnotherCustomer() {
        Gl.open("vouchers.sql");
        DbSvr.getDefaultDbService().update("update GL_VoucherLine set cCustGUID='c2' where cGUID='2023'");
        Map ret = (Map) submit(new AutoAddCFPlugin(), "ids", "1002").getReturn();
        assertEquals("期间2026年11【PZ-2】号凭证第3行科目(及辅助核算)还未设置【贷方流入】方向的现金流量项目.\r\n", ret.get("errMsg"));
        assertEquals(0, rows("select * from GL_VoucherLineCashflow").size());
    }

    @Test
    public void hasCfListsTheVouchersThatAlreadyHaveCashFlow() {
        Gl.open("vouchers.sql", "vouchers-cf1001.sql");
        Map ret = (Map) submit(new HasCFPlugin(), "ids", "1001,1002,1001").getReturn();
        // newids drops the duplicate, dstids keeps only the vouchers without cash flow, and msg
        // lists the others by date and number for the overwrite question.
        assertEquals(Arrays.asList("1001", "1002"), ret.get("newids"));
        assertEquals(Arrays.asList("1002"), ret.get("dstids"));
        assertEquals("凭证\r\n【2026-11-05】PZ-1\r\n已录入现金流量,是否覆盖？", ret.get("msg"));

        Gl.open("vouchers.sql");
        // When no voucher has cash flow, no msg key is set at all.
        assertFalse(((Map) submit(new HasCFPlugin(), "ids", "1002").getReturn()).containsKey("msg"));
    }
}
